/*
 * Stand-in for the media player library (no registry serves it): a media item's local configuration, holding the stream Uri.
 */
package q;

import android.net.Uri;

import java.util.List;

import z0.Y_2;

public final class x_2 {
    public final Uri uri;

    public x_2(Uri uri, String mimeType, Object drm, List<?> streamKeys, Y_2 subtitles,
            long imageDurationMs) {
        this.uri = uri;
    }
}
