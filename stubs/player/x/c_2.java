/*
 * Stand-in for the media player library (no registry serves it): the audio focus listener. Each focus change goes to the player's handler as app.live.LoadTask(change, 2, this), whose default branch drives the focus manager b.
 */
package x;

import android.media.AudioManager;
import android.os.Handler;

import app.live.LoadTask;

public final class c_2 implements AudioManager.OnAudioFocusChangeListener {
    public final d_2 b;
    public final Handler handler;

    public c_2(d_2 focus, Handler handler) {
        b = focus;
        this.handler = handler;
    }

    @Override public void onAudioFocusChange(int focusChange) {
        handler.post(new LoadTask(focusChange, 2, this));
    }
}
