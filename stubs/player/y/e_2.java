/*
 * Stand-in for the media player library (no registry serves it): the analytics collector, with its handler m; it is released through C.h_2 role 6.
 */
package y;

import t.s_2;

public final class e_2 {
    public final s_2 m;
    public boolean released;

    public e_2(s_2 handler) {
        m = handler;
    }
}
