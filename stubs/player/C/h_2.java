/*
 * Stand-in for the media player library (no registry serves it): a Runnable with roles picked by kind; role 6 releases the analytics collector y.e_2 on its handler.
 */
package C;

public final class h_2 implements Runnable {
    public final int kind;
    public final Object target;

    public h_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void run() {
        if (kind == 6) {
            ((y.e_2) target).released = true;
        }
    }
}
