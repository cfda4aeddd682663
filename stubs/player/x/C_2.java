/*
 * Stand-in for the media player library (no registry serves it): the player. It keeps the playlist entries o, shuffle order L and playback state i0, tells its listeners l of state changes through P, prepares with F, records play or pause through O and hands the stream to its internal player k. Members named by the app's release sequence (A, P, R, H(), c0, r, t_3, h, i) hold the parts it releases. Nothing is decoded or rendered.
 */
package x;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;

import E.a_2;
import E.d0_2;

import G.s_2;

import H.g_2;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import player.PlayerListener;

import playback.PlayerError;

public final class C_2 {
    public static final int EVENT_STATE_CHANGED = 4;
    public static final int EVENT_PLAYER_ERROR = 10;

    public final Listeners l;
    public final t.s_2 i;
    public final H_2 k;
    public final a_2.Factory q_3 = new a_2.Factory();
    public final ArrayList<B_2> o = new ArrayList<>();
    public final boolean p = true;
    public final d_2 B;
    public final Noisy A = new Noisy();
    public final g_2 t_3 = new g_2();
    public final y.e_2 r;
    public final s_2 h;
    public d0_2 L = new d0_2(new int[0], new Random());
    public X_2 i0;
    public int H;
    public boolean G;
    public AudioTrack P;
    public Surface R;
    public Object c0;
    public boolean playWhenReady;
    public int playCommand = -1;

    public C_2(o_2 builder) {
        Context context = builder.a;
        Handler main = new Handler(Looper.getMainLooper());
        i = new t.s_2(main);
        l = new Listeners(main);
        r = new y.e_2(new t.s_2(main));
        t_3.b.f.add(new H.c_2(main, r));
        h = new s_2(context, main, this, t_3);
        B = new d_2(context, main, new z_2(this));
        k = new H_2(this);
        i0 = new X_2(new b0_2(o, L), new X_2.Id(new Object()), 1, false, 0L);
    }

    /** Checks the calling thread; the stand-in is driven from the main thread alone. */
    public void R() {
    }

    public int y() {
        return i0.e;
    }

    public boolean x() {
        return playWhenReady;
    }

    public long s() {
        return i0.s;
    }

    public long t(X_2 info) {
        return info.s;
    }

    public int w(X_2 info) {
        for (int index = 0; index < o.size(); index++) {
            if (o.get(index).uid == info.b.a) {
                return index;
            }
        }
        return 0;
    }

    public Pair<Object, Long> D(b0_2 timeline, int windowIndex, long positionMs) {
        if (timeline.p() || windowIndex < 0 || windowIndex >= timeline.d) {
            return null;
        }
        return Pair.create(timeline.entries.get(windowIndex).uid, positionMs);
    }

    public X_2 C(X_2 info, b0_2 timeline, Pair<Object, Long> position) {
        if (position == null) {
            return new X_2(timeline, info.b, info.e, info.p, info.s);
        }
        long positionMs = position.second == t.w_2.TIME_UNSET ? 0L : position.second;
        return new X_2(timeline, new X_2.Id(position.first), info.e, info.p, positionMs);
    }

    public void P(X_2 info, int discontinuityReason, boolean periodChanged, int changeReason,
            long positionMs, int oldWindowIndex, boolean repeat) {
        int oldState = i0.e;
        i0 = info;
        if (oldState != info.e) {
            l.e(EVENT_STATE_CHANGED, info.e);
        }
    }

    /** Prepares the player: idle becomes buffering (ended for an empty playlist). */
    public void F() {
        if (i0.e != 1) {
            return;
        }
        P(i0.g(i0.a.p() ? 4 : 2), 0, false, 5, i0.s, -1, false);
        k.m.e(0);
    }

    public void O(int command, int reason, boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        playCommand = command;
    }

    /** Stops listening to the surface; the stand-in registers no surface callbacks. */
    public void H() {
    }

    /** Called from the internal player's reader: a state, or an error with state 1. */
    void report(H_2 internal, int reader, int state, PlayerError error) {
        i.c(() -> {
            if (reader != internal.generation || internal.E_3) {
                return;
            }
            P(i0.g(state), 0, false, 5, i0.s, -1, false);
            if (error != null) {
                l.e(EVENT_PLAYER_ERROR, error);
            }
        });
    }

    /** The listener set: listeners get events on the main thread until it is released. */
    public static final class Listeners {
        final Handler main;
        final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();
        boolean released;

        Listeners(Handler main) {
            this.main = main;
        }

        public void a(PlayerListener listener) {
            if (!released) {
                listeners.add(listener);
            }
        }

        public void d() {
            released = true;
            listeners.clear();
        }

        public void e(int event, Object value) {
            if (Looper.myLooper() != main.getLooper()) {
                main.post(() -> e(event, value));
                return;
            }
            for (PlayerListener listener : listeners) {
                if (event == EVENT_PLAYER_ERROR) {
                    listener.onPlaybackError((PlayerError) value);
                } else {
                    listener.onStateChanged((Integer) value);
                }
            }
        }
    }

    /** The receiver that would pause when audio turns noisy; a() turns it off on release. */
    public static final class Noisy {
        public boolean enabled = true;

        public void a() {
            enabled = false;
        }
    }
}
