/*
 * Stand-in for the media player library (no registry serves it): the track selector's listener for spatializer changes; nothing is rendered, so a change needs no work.
 */
package G;

import android.media.Spatializer;

public final class m_2 implements Spatializer.OnSpatializerStateChangedListener {
    @Override public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
    }

    @Override public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
    }
}
