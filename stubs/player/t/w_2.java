/*
 * Stand-in for the media player library (no registry serves it): device facts and time units: a the SDK level, e the device description, G microseconds to milliseconds.
 */
package t;

import android.os.Build;

public final class w_2 {
    public static final long TIME_UNSET = -9223372036854775807L;
    public static final int a = Build.VERSION.SDK_INT;
    public static final String e = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + a;

    public static long G(long timeUs) {
        return timeUs == TIME_UNSET ? timeUs : timeUs / 1000L;
    }
}
