/*
 * Main-thread Runnable with roles picked by kind. Role 4 hands a LogoLoadTask's bitmap to each
 * waiting view that is still alive and still tagged with the task's URL, or the default channel
 * image when there is no bitmap; a view reused for another channel keeps its new image.
 */
package common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.live.LogoLoadTask;

import com.elvonex.xtream.live.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ResultNotifier implements Runnable {
    public final LogoLoadTask task;
    public final ArrayList<WeakReference<ImageView>> views;
    public final Bitmap bitmap;
    public final int kind;

    public ResultNotifier(LogoLoadTask task, ArrayList<WeakReference<ImageView>> views,
            Bitmap bitmap, int kind) {
        this.task = task;
        this.views = views;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override public final void run() {
        if (kind != 4) {
            return;
        }
        for (WeakReference<ImageView> reference : views) {
            ImageView view = reference.get();
            if (view == null || !task.url.equals(view.getTag())) {
                continue;
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.elvonex_channel_default);
            }
        }
    }
}
