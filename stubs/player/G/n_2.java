/*
 * Stand-in for the media player library (no registry serves it): the wrapper that ties the track selector's m_2 to Android's Spatializer: b the spatializer, c the handler, d the listener; release clears c and d.
 */
package G;

public final class n_2 {
    public final Object b;
    public Object c;
    public Object d;

    public n_2(Object spatializer, Object handler, Object listener) {
        b = spatializer;
        c = handler;
        d = listener;
    }
}
