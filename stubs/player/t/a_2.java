/*
 * Stand-in for the media player library (no registry serves it): its checks and log: h checks a state, i checks for null, p logs.
 */
package t;

import android.util.Log;

public final class a_2 {
    public static void h(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    public static <T> T i(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static void p(String tag, String message) {
        Log.i(tag, message);
    }
}
