/*
 * Stand-in for the media player library (no registry serves it): the builder of a media item's live settings.
 */
package q;

public final class v_2 {
}
