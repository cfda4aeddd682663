/*
 * Stand-in for the media player library (no registry serves it): one entry of the bandwidth meter's listener list: a the handler, b the listener, c set once it is released.
 */
package H;

import android.os.Handler;

public final class c_2 {
    public final Handler a;
    public final Object b;
    public boolean c;

    public c_2(Handler handler, Object listener) {
        a = handler;
        b = listener;
    }
}
