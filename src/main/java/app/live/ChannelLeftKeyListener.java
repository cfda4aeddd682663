/*
 * Moves focus from the channel grid back to the category list when D-pad left is pressed on a tile
 * in the first column, and consumes that key.
 */
package app.live;

import android.view.KeyEvent;
import android.view.View;

import com.elvonex.xtream.LiveActivity;

public final class ChannelLeftKeyListener implements View.OnKeyListener {
    public final LiveActivity activity;
    public final int index;
    public ChannelLeftKeyListener(LiveActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down counts, and index % columnCount == 0 picks the leftmost column; with 4
        // columns, indices 0, 4 and 8 qualify.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && index % activity.columnCount == 0) {
            int categoryIndex = 0;
            // categoryViews is offset by one from categories, so a match at position i focuses
            // view i + 1, and no match falls back to view 0.
            for (int i = 0; i < activity.categories.size(); i++) if (activity.categories.get(i).id.equals(activity.selectedCategory)) categoryIndex = i + 1;
            activity.categoryViews.get(categoryIndex).requestFocus();
            return true;
        }
        return false;
    }
}
