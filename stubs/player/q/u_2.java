/*
 * Stand-in for the media player library (no registry serves it): a media item's clipping settings, made from its builder.
 */
package q;

public final class u_2 {
    public u_2(K.s_2 builder) {
    }
}
