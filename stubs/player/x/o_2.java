/*
 * Stand-in for the media player library (no registry serves it): the player's builder; t_3 is set once it has built a player.
 */
package x;

import android.content.Context;

public final class o_2 {
    public final Context a;
    public boolean t_3;

    public o_2(Context context) {
        a = context;
    }
}
