/*
 * Sends focus into the channel grid on D-pad right and consumes the key; with no channel views,
 * the key passes through.
 */
package app.live;

import android.view.KeyEvent;
import android.view.View;

import com.elvonex.xtream.LiveActivity;

public final class ChannelRightKeyListener implements View.OnKeyListener {
    public final LiveActivity activity;
    public ChannelRightKeyListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !activity.channelViews.isEmpty()) {
            // selectedIndex is clamped to the last view, so 12 with 10 views focuses view 9; the
            // isEmpty check keeps size() - 1 from being -1.
            activity.channelViews.get(Math.min(activity.selectedIndex, activity.channelViews.size() - 1)).requestFocus();
            return true;
        }
        return false;
    }
}
