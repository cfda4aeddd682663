/*
 * Stand-in for the media player library (no registry serves it): a media item's metadata; y is the empty one.
 */
package q;

public final class D_2 {
    public static final D_2 y = new D_2();
}
