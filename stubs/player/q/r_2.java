/*
 * Stand-in for the media player library (no registry serves it): the error for a start position outside the playlist.
 */
package q;

public final class r_2 extends IllegalStateException {
}
