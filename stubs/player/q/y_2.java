/*
 * Stand-in for the media player library (no registry serves it): a media item's request metadata; a is the empty one.
 */
package q;

public final class y_2 {
    public static final y_2 a = new y_2();
}
