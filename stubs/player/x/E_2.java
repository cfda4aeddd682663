/*
 * Stand-in for the media player library (no registry serves it): message 17's payload for the internal player: the new entries, the shuffle order, the start index and position.
 */
package x;

import E.d0_2;

import java.util.ArrayList;

public final class E_2 {
    public final ArrayList<V_2> a;
    public final d0_2 b;
    public final int c;
    public final long d;

    public E_2(ArrayList<V_2> entries, d0_2 order, int startIndex, long startPositionMs) {
        a = entries;
        b = order;
        c = startIndex;
        d = startPositionMs;
    }
}
