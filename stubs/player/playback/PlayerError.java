/*
 * Stand-in for the media player library (no registry serves it): a playback failure handed to PlayerListener.onPlaybackError, with the code that says what failed.
 */
package playback;

public class PlayerError extends Exception {
    public final int code;

    public PlayerError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
