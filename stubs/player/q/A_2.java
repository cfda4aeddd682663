/*
 * Stand-in for the media player library (no registry serves it): a media item; the player reads the stream Uri from its local configuration.
 */
package q;

public final class A_2 {
    public final x_2 localConfiguration;

    public A_2(String mediaId, u_2 clipping, x_2 localConfiguration, w_2 live, D_2 metadata,
            y_2 requestMetadata) {
        this.localConfiguration = localConfiguration;
    }
}
