/*
 * Stand-in for the media player library (no registry serves it): the shuffle order over the playlist: b holds the shuffled indices, a its random source.
 */
package E;

import java.util.Arrays;
import java.util.Random;

public final class d0_2 {
    public final int[] b;
    public final Random a;

    public d0_2(int[] order, Random random) {
        b = order;
        a = random;
    }

    /** A copy with count new indices, one past the old ones each, inserted at random places. */
    public d0_2 a(int count) {
        int[] order = Arrays.copyOf(b, b.length + count);
        for (int added = 0; added < count; added++) {
            int length = b.length + added;
            int at = a.nextInt(length + 1);
            System.arraycopy(order, at, order, at + 1, length - at);
            order[at] = length;
        }
        return new d0_2(order, new Random(a.nextLong()));
    }
}
