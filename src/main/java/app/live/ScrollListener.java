/*
 * Reacts to grid scrolling by refreshing the page indicator and loading logos for tiles that
 * overlap the visible window. It also appends more tiles when the view nears the end of the grid.
 */
package app.live;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvonex.xtream.LiveActivity;

public final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
	public final LiveActivity activity;

	public ScrollListener(LiveActivity activity) {
		this.activity = activity;
	}

	@Override public final void onScrollChanged() {
								activity.updatePageIndicator();
							int top = activity.gridScroll.getScrollY();
							int bottom = top + activity.gridScroll.getHeight();
							for (int i = 0; i < activity.channelViews.size(); i++) {
								View tile = activity.channelViews.get(i);
								// Only tiles entirely above or below the viewport are skipped.
								// channelViews and visibleChannels are read with the same index.
								if (tile.getBottom() < top || tile.getTop() > bottom) continue;
								LinearLayout row = (LinearLayout) tile;
									activity.loadLogo(activity.visibleChannels.get(i).logoUrl,
										(ImageView) row.getChildAt(0));
							}
							int viewportBottom = activity.gridScroll.getScrollY()
									+ activity.gridScroll.getHeight();
							// Tiles are appended once the viewport bottom is within 200dp of the
							// grid's end and some visible channels still have no tile. Appending
							// starts at the current tile count and uses the current
							// tileGeneration.
							if (viewportBottom >= activity.channelGrid.getHeight() - activity.dp(200)
									&& activity.channelViews.size() < activity.visibleChannels.size())
								activity.addChannelTiles(activity.channelViews.size(),
										activity.tileGeneration);
	}
}
