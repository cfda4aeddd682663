/*
 * Turns player state and error callbacks into changes on the activity's loading bar, message view
 * and overlay auto-hide. Ready hides both indicators and, if the overlay is closed, schedules
 * infoHider after 5 s. Buffering shows the bar and refreshes the info bar. Ending or an
 * error shows a message saying what OK will do, and other states change nothing.
 */
package app.live;

import android.view.View;

import com.elvonex.xtream.LiveActivity;

import player.PlayerListener;
import playback.PlayerError;

public final class PlayerStateListener implements PlayerListener {
    public final LiveActivity activity;
    public PlayerStateListener(LiveActivity activity) {
        this.activity = activity;
    }

    // State codes: 3 = ready, 2 = buffering, 4 = ended.
    @Override
    public final void onStateChanged(int state) {
        if (state == 3)
        {
            // Any queued statusCheck run is dropped before the hide is rescheduled.
            activity.mainHandler.removeCallbacks(activity.statusCheck);
            activity.loadingBar.setVisibility(View.GONE);
            activity.messageView.setVisibility(View.GONE);
            if (!activity.overlayVisible) activity.mainHandler.postDelayed(activity.infoHider, 5000L);
        } else {
            if (state == 2) {
                activity.messageView.setVisibility(View.GONE);
                activity.loadingBar.setVisibility(View.VISIBLE);
                activity.updateInfoBar();
            } else if (state == 4) {
                activity.showMessage("Stream ended \u2014 press OK to choose a channel");
            }
        }
    }

    @Override public final void onPlaybackError(PlayerError error) {
        // The queued statusCheck is cancelled before the error message is shown.
        activity.mainHandler.removeCallbacks(activity.statusCheck);
        activity.showMessage("Unable to play this channel \u2014 press OK to retry or choose another");
    }
}
