/*
 * Tests channel logos. A logo is fetched over HTTP once, then served from memory, then from disk
 * after the memory cache is cleared. A view reused for another logo keeps its new image, a missing
 * logo shows the default image and is retried only after 30 s, and a channel with no logo shows
 * the default at once. The last test drives DiskCache directly with fixed times to check expiry,
 * removal of left-over temp files and the bound on file count.
 */
package com.elvonex.xtream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.live.LogoLoader;

import cache.DiskCache;

import com.elvonex.xtream.live.R;

import java.io.File;

import org.junit.Test;

/** Job 10: channel logos through memory, disk and HTTP; failed logos; the disk cache's bounds. */
public class LogoTest extends AppTestBase {

    ImageView tileLogo(int index) {
        // Child 0 of a tile is its logo, matching the name at child 1.
        return (ImageView) ((ViewGroup) activity.channelViews.get(index)).getChildAt(0);
    }

    static boolean bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test public void logosComeOnceOverHttpThenFromMemoryThenFromDisk() {
        play();
        // Tiles 0 and 1 use red.png and green.png, and the info bar's logo shows channel One's
        // red.png.
        await(() -> bitmap(tileLogo(0)) && bitmap(tileLogo(1)) && bitmap(activity.logoView));
        assertEquals(1, requests("/logos/red.png"));
        assertEquals(1, requests("/logos/green.png"));
        // The tag is the resolved URL: the relative "logos/green.png" is joined to the panel URL
        // with a slash.
        assertEquals(panel.url() + "/logos/green.png", tileLogo(1).getTag());

        ImageView fresh = new ImageView(activity);
        activity.loadLogo("/logos/red.png", fresh);
        // A memory hit is applied during the call itself, before any looper time passes.
        assertTrue(bitmap(fresh));
        LogoLoader.instance.memoryCache.evictAll();
        ImageView again = new ImageView(activity);
        activity.loadLogo("/logos/red.png", again);
        // After the memory cache is cleared, the logo arrives from disk without a new HTTP
        // request, so the count stays at 1.
        await(() -> bitmap(again));
        assertEquals(1, requests("/logos/red.png"));

        LogoLoader.instance.memoryCache.evictAll();
        ImageView reused = new ImageView(activity);
        activity.loadLogo("/logos/red.png", reused);
        // The view is retagged with "" before the red logo finishes loading, so the late red
        // bitmap no longer matches the view and is not applied.
        activity.loadLogo("", reused);
        await(() -> LogoLoader.instance.memoryCache.size() > 0);
        idle(100);
        assertEquals(R.drawable.elvonex_channel_default, shadowOf(reused.getDrawable()).getCreatedFromResId());
    }

    @Test public void aMissingLogoShowsTheDefaultAndWaitsThirtySeconds() {
        play();
        // Tile 2 is channel Three, whose logo file is not in the panel folder.
        ImageView missing = tileLogo(2);
        await(() -> missing.getDrawable() != null
                && shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.elvonex_channel_default);
        assertEquals(1, requests("/logos/missing.png"));
        ImageView retry = new ImageView(activity);
        activity.loadLogo("/logos/missing.png", retry);
        // Within 30 s a repeat request for the failed logo shows the default at once and makes no
        // new request.
        assertEquals(R.drawable.elvonex_channel_default, shadowOf(retry.getDrawable()).getCreatedFromResId());
        // After 30 s the next load of the same URL goes back over HTTP.
        idle(30000);
        activity.loadLogo("/logos/missing.png", retry);
        await(() -> requests("/logos/missing.png") == 2);

        // Tile 4 is the Offline channel, whose logo field is empty.
        ImageView none = tileLogo(4);
        assertEquals(R.drawable.elvonex_channel_default, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test public void diskCacheDropsOldImagesAndKeepsItsBound() throws Exception {
        File dir = folder.newFolder("logos");
        DiskCache cache = new DiskCache(dir);
        byte[] data = {1, 2, 3};
        cache.write("http://h/a.png", data, 1000L);
        // The age here is exactly MAX_AGE_MS, which still counts as fresh; one millisecond more
        // expires the file and deletes it.
        assertArrayEquals(data, cache.read("http://h/a.png", 1000L + DiskCache.MAX_AGE_MS));
        assertNull(cache.read("http://h/a.png", 1001L + DiskCache.MAX_AGE_MS));
        assertFalse(cache.fileFor("http://h/a.png").exists());

        new File(dir, "left.logo.tmp").createNewFile();
        // Writes 501 files, n = 0 to 500, stamped 2000 to 502000. The left-over .tmp file is swept
        // on the first write, and the trim then drops the oldest file, 0.png, leaving 500.
        for (int n = 0; n <= DiskCache.MAX_FILES; n++) {
            cache.write("http://h/" + n + ".png", data, 2000L + n * 1000L);
        }
        assertEquals(DiskCache.MAX_FILES, dir.list().length);
        assertNull(cache.read("http://h/0.png", 2000L));
        assertArrayEquals(data, cache.read("http://h/1.png", 3000L));
    }
}
