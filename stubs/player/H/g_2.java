/*
 * Stand-in for the media player library (no registry serves it): the bandwidth meter, whose dispatcher b keeps its listeners in f.
 */
package H;

import java.util.concurrent.CopyOnWriteArrayList;

public final class g_2 implements d_2 {
    public final Dispatcher b = new Dispatcher();

    public static final class Dispatcher {
        public final CopyOnWriteArrayList<c_2> f = new CopyOnWriteArrayList<>();
    }
}
