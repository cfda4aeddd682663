/*
 * Stand-in for the media player library (no registry serves it): a handler wrapper: a the Handler, c posts a Runnable, a(what, obj) makes a message that b() sends, e(what) sends an empty one.
 */
package t;

import android.os.Handler;

public final class s_2 {
    public final Handler a;

    public s_2(Handler handler) {
        a = handler;
    }

    public boolean c(Runnable runnable) {
        return a.post(runnable);
    }

    public Message a(int what, Object obj) {
        return new Message(what, obj);
    }

    public boolean e(int what) {
        return a.sendEmptyMessage(what);
    }

    public final class Message {
        final int what;
        final Object obj;

        Message(int what, Object obj) {
            this.what = what;
            this.obj = obj;
        }

        public void b() {
            a.obtainMessage(what, obj).sendToTarget();
        }
    }
}
