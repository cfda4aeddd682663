/*
 * Stand-in for the media player library (no registry serves it): the playback state: a the timeline, b the playing period's id (its uid a), e the state (1 idle, 2 buffering, 3 ready, 4 ended), p whether it is loading, s the position, q_3 the buffered position, r the buffered duration. g, b and a make changed copies.
 */
package x;

public final class X_2 {
    public final b0_2 a;
    public final Id b;
    public final int e;
    public final boolean p;
    public long s;
    public long q_3;
    public long r;

    public X_2(b0_2 timeline, Id period, int state, boolean loading, long positionMs) {
        a = timeline;
        b = period;
        e = state;
        p = loading;
        s = positionMs;
        q_3 = positionMs;
    }

    public X_2 g(int state) {
        return new X_2(a, b, state, p, s);
    }

    public X_2 b(Id period) {
        return new X_2(a, period, e, p, s);
    }

    public X_2 a() {
        return new X_2(a, b, e, false, s);
    }

    public static final class Id {
        public final Object a;

        public Id(Object uid) {
            a = uid;
        }
    }
}
