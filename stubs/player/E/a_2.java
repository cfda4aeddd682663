/*
 * Stand-in for the media player library (no registry serves it): a media source: the media item it plays, made by its Factory (the player's q_3).
 */
package E;

import q.A_2;

public final class a_2 {
    public final A_2 a;

    public a_2(A_2 item) {
        a = item;
    }

    public static final class Factory {
        public a_2 c(A_2 item) {
            return new a_2(item);
        }
    }
}
