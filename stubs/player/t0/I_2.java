/*
 * Stand-in for the media player library (no registry serves it): the player's view. It draws nothing: it holds the player it shows and the controller setting.
 */
package t0;

import android.content.Context;
import android.widget.FrameLayout;

import x.C_2;

public final class I_2 extends FrameLayout {
    public C_2 player;
    public boolean useController = true;

    public I_2(Context context) {
        super(context);
    }

    public void setPlayer(C_2 player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }
}
