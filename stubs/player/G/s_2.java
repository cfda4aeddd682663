/*
 * Stand-in for the media player library (no registry serves it): the track selector: c is its lock, h the spatializer wrapper (SDK 32 and up), a and b what it reports to; release clears them.
 */
package G;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Build;
import android.os.Handler;

public final class s_2 {
    public final Object c = new Object();
    public n_2 h;
    public Object a;
    public Object b;

    public s_2(Context context, Handler handler, Object listener, Object bandwidthMeter) {
        a = listener;
        b = bandwidthMeter;
        if (Build.VERSION.SDK_INT >= 32) {
            Spatializer spatializer = context.getSystemService(AudioManager.class).getSpatializer();
            m_2 spatializerListener = new m_2();
            spatializer.addOnSpatializerStateChangedListener(handler::post, spatializerListener);
            h = new n_2(spatializer, handler, spatializerListener);
        }
    }
}
