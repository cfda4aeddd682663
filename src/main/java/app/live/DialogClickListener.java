/*
 * Dialog button handler whose mode picks the action: mode 0 reloads the catalogue and any other
 * mode finishes the activity. The button argument is ignored, so every button it is attached to
 * acts the same.
 */
package app.live;

import android.content.DialogInterface;

import com.elvonex.xtream.LiveActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LiveActivity activity;
    public DialogClickListener(LiveActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override public final void onClick(DialogInterface dialog, int button) {
        switch (mode) {
            case 0:
                activity.loadCatalogue();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
