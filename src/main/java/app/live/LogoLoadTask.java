/*
 * Fetches one logo URL on a worker thread and delivers the bitmap, or null, to every ImageView
 * waiting on it. It tries the memory cache, then the disk cache, then HTTP, and stores a freshly
 * downloaded image that decodes in both caches. The failures table gets the URL's failure time or
 * loses the entry on success. Under the pendingLoads lock, the task snapshots its waiters and
 * leaves pendingLoads, and the result is posted to the main handler through ResultNotifier.
 */
package app.live;

import cache.DiskCache;
import common.ResultNotifier;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class LogoLoadTask implements Runnable {

    /**
     * Set under the pendingLoads lock once the worker begins.
     */
    public boolean running;
    public final LogoLoader loader;
    public final ArrayList<WeakReference<ImageView>> waiters =
            new ArrayList<>();
    public final String url;

    public LogoLoadTask(LogoLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    /**
     * Views are compared by identity, so each view is added once; cleared references stay in the
     * list.
     */
    public final void addView(ImageView view) {
        for (WeakReference<ImageView> reference : waiters) {
            if (reference.get() == view) return;
        }
        waiters.add(new WeakReference<>(view));
    }

    @Override
    public void run() {
        synchronized (loader.pendingLoads) {
            running = true;
        }
        Bitmap bm = loader.memoryCache.get(url);
        try {
            if (bm == null) {
                // Disk read or decode errors are swallowed so the network path still runs.
                try {
                    byte[] data = loader.diskCache.read(
                            url,
                            System.currentTimeMillis()
                    );
                    if (data != null) {
                        bm = LogoLoader.decodeBitmap(loader, data);
                        if (bm == null) {
                            // The cached file could not be decoded; drop it.
                            DiskCache diskCache = loader.diskCache;
                            // The delete holds the diskCache monitor.
                            synchronized (diskCache) {
                                diskCache.fileFor(url).delete();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Still null after the disk step, so download with 7 s connect and read timeouts.
            if (bm == null) {
                try {
                    HttpURLConnection http = (HttpURLConnection)
                            new URL(url).openConnection();
                    try {
                        http.setConnectTimeout(7000);
                        http.setReadTimeout(7000);
                        byte[] data;
                        try (InputStream in = http.getInputStream()) {
                            data = DiskCache.readFully(in);
                        }
                        bm = LogoLoader.decodeBitmap(loader, data);
                        if (bm != null) {
                            loader.memoryCache.put(url, bm);
                            try {
                                loader.diskCache.write(
                                        url,
                                        data,
                                        System.currentTimeMillis()
                                );
                            } catch (Exception ignored) {
                                // Disk cache write failures are ignored.
                            }
                        }
                    } finally {
                        // Runs even if reading or decoding throws.
                        http.disconnect();
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory empties the whole memory cache; a still-null bm is then
            // recorded as a failure below.
            loader.memoryCache.evictAll();
        }

        if (bm != null) {
            // This put also caches bitmaps decoded from disk, which the code above does not store
            // in memory.
            loader.memoryCache.put(url, bm);
            loader.failures.remove(url);
        } else {
            // elapsedRealtime keeps failure times monotonic, unaffected by clock changes.
            loader.failures.put(
                    url,
                    SystemClock.elapsedRealtime()
            );
        }
        ArrayList<WeakReference<ImageView>> finished;
        synchronized (loader.pendingLoads) {
            // Views added after this snapshot are not notified by this task.
            finished = new ArrayList<>(waiters);
            loader.pendingLoads.remove(url);
        }
        loader.mainHandler.post(
                new ResultNotifier(
                        this,
                        finished,
                        bm,
                        4
                )
        );
    }
}
