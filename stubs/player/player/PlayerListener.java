/*
 * Stand-in for the media player library (no registry serves it): the listener the app registers with the player's listener set. onStateChanged gets 1 idle, 2 buffering, 3 ready or 4 ended; both calls come on the main thread.
 */
package player;

import playback.PlayerError;

public interface PlayerListener {
    void onStateChanged(int state);

    void onPlaybackError(PlayerError error);
}
