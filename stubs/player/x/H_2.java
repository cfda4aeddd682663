/*
 * Stand-in for the media player library (no registry serves it): the internal player, on its own thread o with handler m. Message 0 prepares, 17 takes new playlist entries (x.E_2), 7 releases: E_3 then tells that it stopped. It does no decoding: it opens the current entry's Uri over HTTP and reads it only to report the states to the player, the first bytes as ready, the end of the body as ended, a failure as an error. A new entry replaces the one being read, and release stops it. j0 waits, with this monitor held, for a condition up to z ms.
 */
package x;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import E.n_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import t.s_2;

public final class H_2 implements Handler.Callback {
    public final long z = 500L;
    public final Looper o;
    public final s_2 m;
    public boolean E_3;

    final C_2 player;
    ArrayList<V_2> entries = new ArrayList<>();
    int index;
    volatile boolean prepared;
    volatile int generation;
    volatile HttpURLConnection connection;

    public H_2(C_2 player) {
        this.player = player;
        HandlerThread thread = new HandlerThread("player-internal");
        thread.start();
        o = thread.getLooper();
        m = new s_2(new Handler(o, this));
    }

    @Override public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                prepared = true;
                open();
                break;
            case 17:
                E_2 update = (E_2) message.obj;
                entries = update.a;
                index = Math.max(0, update.c);
                if (prepared) {
                    open();
                }
                break;
            case 7:
                stop();
                o.quit();
                synchronized (this) {
                    E_3 = true;
                    notifyAll();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public void j0(n_2 condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        try {
            for (long left = timeoutMs; !condition.getAsBoolean() && left > 0;
                    left = (end - System.nanoTime()) / 1000000L) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void open() {
        stop();
        if (index >= entries.size()) {
            return;
        }
        Uri uri = entries.get(index).a.a.localConfiguration.uri;
        int current = generation;
        Thread reader = new Thread(() -> read(uri.toString(), current), "player-reader");
        reader.setDaemon(true);
        reader.start();
    }

    void stop() {
        generation++;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    void read(String url, int current) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            connection = http;
            if (current != generation) {
                http.disconnect();
                return;
            }
            http.setConnectTimeout(8000);
            http.setReadTimeout(8000);
            byte[] buffer = new byte[188 * 64];
            boolean first = true;
            try (InputStream in = http.getInputStream()) {
                while (in.read(buffer) != -1 && current == generation) {
                    if (first) {
                        player.report(this, current, 3, null);
                        first = false;
                    }
                }
            }
            player.report(this, current, 4, null);
        } catch (IOException e) {
            if (current == generation) {
                prepared = false;
            }
            player.report(this, current, 1, new B.b_2(1, e));
        }
    }
}
