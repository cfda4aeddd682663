/*
 * Stand-in for the media player library (no registry serves it): the audio focus manager. c(state, playWhenReady) asks Android's AudioManager for focus when playback should run and returns the command: 1 play, 0 wait, -1 don't. b records the focus state (0 none, 1 lost, 2 held, 3 lost for a while, 4 ducking), a() gives focus back, c is the player to tell.
 */
package x;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

public final class d_2 {
    public z_2 c;
    public final AudioManager manager;
    public final c_2 listener;
    public int state;

    public d_2(Context context, Handler handler, z_2 player) {
        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        listener = new c_2(this, handler);
        c = player;
    }

    public int c(int playbackState, boolean playWhenReady) {
        if (!playWhenReady) {
            a();
            b(0);
            return -1;
        }
        if (state == 3) {
            return 0;
        }
        if (state != 2) {
            int result = manager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return -1;
            }
            b(2);
        }
        return 1;
    }

    public void a() {
        if (state != 0) {
            manager.abandonAudioFocus(listener);
        }
    }

    public void b(int focusState) {
        state = focusState;
    }
}
