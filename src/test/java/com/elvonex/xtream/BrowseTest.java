/*
 * Tests browsing the catalogue against the data AppTestBase serves. They cover restoring a saved
 * category and channel, the channel grid's columns and D-pad focus between the category list and
 * the grid, adding and removing favorites with a long press, and load failures, including a
 * failure from an older load generation that must be ignored.
 */
package com.elvonex.xtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.live.LoadTask;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 7: the catalogue, browsing and favorites; failed and stale loads. */
public class BrowseTest extends AppTestBase {

    TextView tileName(int index) {
        // Each tile keeps its logo at child 0 and its name at child 1.
        return (TextView) ((ViewGroup) activity.channelViews.get(index)).getChildAt(1);
    }

    void openBrowser() {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Gives the browser 100 ms of looper time to appear after OK is pressed.
        idle(100);
    }

    @Test public void catalogueRestoresTheLastCategoryAndChannel() {
        // commit() writes synchronously, so the saved category and channel exist before the
        // activity reads them at launch.
        prefs("live_ui").edit().putString("category", "2").putString("channel", "203").commit();
        play();
        // The stream list is fetched exactly once, even though a saved category and channel are
        // restored.
        assertEquals(1, requests("/player_api.php?username=u&password=p&action=get_live_streams"));
        assertEquals("203", activity.currentChannel.id);
        assertEquals("2", activity.selectedCategory);
        // Sports holds 50 channels, but only 48 tiles are built at first; the scroll further down
        // adds the rest.
        assertEquals(48, activity.channelViews.size());
        openBrowser();
        assertTrue(shows("Favorites") && shows("News") && shows("Sports") && shows("Empty"));
        assertTrue(activity.titleView.getText().toString().startsWith("NOVA LIVE     1 / 2"));
    }

    /** On a 1080p TV's screen the grid's first layout uses 7 columns, then fits 4. */
    @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
    @Test public void browsingFiltersByCategoryAndMovesBetweenCategoriesAndTheGrid() {
        play();
        openBrowser();
        assertTrue(activity.channelViews.get(0).isFocused());
        activity.categoryViews.get(2).requestFocus();
        assertEquals("2", prefs("live_ui").getString("category", ""));
        assertEquals("Sport 1", tileName(0).getText().toString());

        idle(100);
        assertEquals(4, activity.columnCount);
        assertEquals(4, activity.channelGrid.getColumnCount());
        // With 4 columns, tile 4 starts the second row, directly under tile 0.
        assertEquals(activity.channelViews.get(0).getLeft(), activity.channelViews.get(4).getLeft());
        assertTrue(activity.channelViews.get(4).getTop() > activity.channelViews.get(3).getTop());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.channelViews.get(0).isFocused());
        // Tile 5 is in the second column, so LEFT from it stays inside the grid.
        activity.channelViews.get(5).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(activity.categoryViews.get(2).isFocused());
        // Tile 4 is in the first column, so LEFT from it moves focus to the selected category.
        activity.channelViews.get(4).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.categoryViews.get(2).isFocused());

        activity.gridScroll.scrollTo(0, activity.channelGrid.getHeight());
        // The next frame's draw tells the scroll listeners
        ReflectionHelpers.callInstanceMethod(activity.gridScroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Scrolling to the bottom adds the last 2 tiles, bringing the total from 48 to 50.
        assertEquals(50, activity.channelViews.size());

        // Category 3 has no streams in the test data.
        activity.categoryViews.get(3).performClick();
        assertTrue(shows("No channels in this category"));
    }

    @Test public void longPressTogglesAFavoriteAndTheFavoritesCategoryListsIt() {
        play();
        openBrowser();
        // Tile 1 is "Two", stream 12; its id is what the favorites set stores.
        activity.channelViews.get(1).performLongClick();
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("\u2605 Two", tileName(1).getText().toString());
        assertTrue(prefs("live_ui").getStringSet("favorites", null).contains("12"));

        // Category 0 is Favorites, which now lists only stream 12.
        activity.categoryViews.get(0).requestFocus();
        assertEquals(1, activity.channelViews.size());
        assertEquals("\u2605 Two", tileName(0).getText().toString());
        activity.channelViews.get(0).requestFocus();
        activity.channelViews.get(0).performLongClick();
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("No favorites yet. Hold OK on a channel to add it."));
        // When the last favorite is removed, focus falls back to the Favorites category.
        assertTrue(activity.categoryViews.get(0).isFocused());
    }

    @Test public void aFailedLoadOffersRetryAndAStaleFailureIsIgnored() {
        play();
        // The generation is captured before the refresh, so the LoadTask below carries an outdated
        // generation.
        int stale = activity.loadGeneration;
        activity.baseUrl = "http://127.0.0.1:1";
        activity.refreshCatalogue();
        // A failure reported for the old generation must not show the error message.
        new LoadTask(stale, LoadTask.LOAD_FAILED, activity).run();
        assertFalse(shows("Unable to load live TV. Check connection."));
        // The real failure, from the unreachable port 1, does show the error.
        await(() -> shows("Unable to load live TV. Check connection."));
        assertTrue(shows("[RETRY]"));

        // Input is disabled first so the await below can observe retry turning it back on.
        activity.inputEnabled = false;
        find("RETRY").performClick();
        await(() -> activity.inputEnabled && activity.player.y() == 3);
        // The retry does not keep the dead address: baseUrl ends up at the panel again.
        assertEquals(panel.url(), activity.baseUrl);
    }
}
