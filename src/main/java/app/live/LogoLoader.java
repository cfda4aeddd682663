/*
 * Holds the shared state that LogoLoadTask uses: a main-thread handler for results, a three-thread
 * network pool, a one-thread disk pool, a byte-sized memory cache and a disk cache in a cache-dir
 * subfolder. It also keeps recent failure times per URL and the in-flight tasks keyed by URL.
 * decodeBitmap shrinks images to at most 256 pixels per side.
 */
package app.live;

import cache.DiskCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LogoLoader {

    public static LogoLoader instance;

    public final Handler mainHandler =
            new Handler(Looper.getMainLooper());
    public final ThreadPoolExecutor networkExecutor;
    public final ThreadPoolExecutor diskExecutor;
    public final BitmapMemoryCache memoryCache;
    public final DiskCache diskCache;
    /**
     * Counts entries, keeping the failure times of the 128 most recently used URLs.
     */
    public final LruCache<String, Long> failures =
            new LruCache<>(128);
    /**
     * Guarded by its own monitor, as LogoLoadTask locks it.
     */
    public final HashMap<String, LogoLoadTask> pendingLoads =
            new HashMap<>();

    public LogoLoader(Context appContext) {
        networkExecutor = new ThreadPoolExecutor(
                3,
                3,
                20L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(96)
        );
        // With the default rejection policy, a task beyond the 8 queued and the one running throws
        // RejectedExecutionException.
        diskExecutor = new ThreadPoolExecutor(
                1,
                1,
                20L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(8)
        );
        // A sixteenth of the heap, clamped to 2–12 MiB: a 128 MiB heap gives 8 MiB, and a 512 MiB
        // heap is capped at 12 MiB.
        int cacheBytes = (int) Math.max(
                2L * 1024L * 1024L,
                Math.min(12L * 1024L * 1024L,
                        Runtime.getRuntime().maxMemory() / 16L)
        );
        memoryCache = new BitmapMemoryCache(cacheBytes);
        diskCache = new DiskCache(
                new File(
                        appContext.getCacheDir(),
                        "channel-logos-v1"
                )
        );
        // Idle threads end after 20 s, so both pools shrink to none.
        networkExecutor.allowCoreThreadTimeOut(true);
        diskExecutor.allowCoreThreadTimeOut(true);
    }

    public static Bitmap decodeBitmap(LogoLoader loader, byte[] data) {
        BitmapFactory.Options bounds =
                new BitmapFactory.Options();
        // This pass reads only the dimensions; data that cannot be read leaves them at 0 or less,
        // which returns null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(
                data,
                0,
                data.length,
                bounds
        );
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        BitmapFactory.Options options =
                new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        // Doubling until both sides fit: 1000×600 tries 1, 2, then 4, giving about 250×150.
        while (bounds.outWidth / options.inSampleSize
                > 256
                || bounds.outHeight / options.inSampleSize
                > 256) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(
                data,
                0,
                data.length,
                options
        );
    }

}
