/*
 * Stand-in for the media player library (no registry serves it): the playlist timeline: d its window count, p() whether it is empty, a(shuffled) its first window.
 */
package x;

import E.d0_2;

import java.util.List;

public final class b0_2 {
    public final List<B_2> entries;
    public final d0_2 order;
    public final int d;

    public b0_2(List<B_2> entries, d0_2 order) {
        this.entries = entries;
        this.order = order;
        d = entries.size();
    }

    public boolean p() {
        return d == 0;
    }

    public int a(boolean shuffled) {
        if (p()) {
            return -1;
        }
        return shuffled ? order.b[0] : 0;
    }
}
