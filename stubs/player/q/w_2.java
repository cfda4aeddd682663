/*
 * Stand-in for the media player library (no registry serves it): a media item's live settings, made from their builder.
 */
package q;

public final class w_2 {
    public w_2(v_2 builder) {
    }
}
