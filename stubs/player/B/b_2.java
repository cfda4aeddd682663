/*
 * Stand-in for the media player library (no registry serves it): the player's own error type; code 26 is the internal player failing to stop in time, code 1 a stream that could not be read.
 */
package B;

import playback.PlayerError;

public final class b_2 extends PlayerError {
    public b_2(int code) {
        this(code, null);
    }

    public b_2(int code, Throwable cause) {
        super(code, "Player error " + code, cause);
    }
}
