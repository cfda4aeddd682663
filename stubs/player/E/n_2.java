/*
 * Stand-in for the media player library (no registry serves it): a condition with roles picked by kind; role 1 tells that the internal player x.H_2 has stopped.
 */
package E;

import java.util.function.BooleanSupplier;

public final class n_2 implements BooleanSupplier {
    public final int kind;
    public final Object target;

    public n_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public boolean getAsBoolean() {
        return kind == 1 && ((x.H_2) target).E_3;
    }
}
