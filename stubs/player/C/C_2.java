/*
 * Stand-in for the media player library (no registry serves it): its log helper for an unexpected value.
 */
package C;

import android.util.Log;

public final class C_2 {
    public static void c(int value, String message, String tag) {
        Log.w(tag, message + value);
    }
}
