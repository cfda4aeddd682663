/*
 * Stand-in for the media player library (no registry serves it): the immutable collection helpers: n a list of one.
 */
package z0;

public final class G_2 {
    public static Y_2 n(Object element) {
        return new Y_2(new Object[] {element});
    }
}
