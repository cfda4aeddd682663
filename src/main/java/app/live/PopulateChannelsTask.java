/*
 * Builds the live TV screen once channel data has arrived, but only if its generation is still
 * current. It stores the categories, streams and category map on the activity. It stacks a
 * full-screen player under a translucent browse layer with a category column and channel grid,
 * then adds info bar, title, message, spinner and channel-number overlays. It then restores
 * favorites and the last category and channel from preferences. It ends by rebuilding categories,
 * filtering the grid and starting playback.
 */
package app.live;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.elvonex.xtream.LiveActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import t0.I_2;

public final class PopulateChannelsTask implements Runnable {
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

	public final LiveActivity activity;
	public final int requestId;
	public final ArrayList<ChannelItem> categories;
	public final ArrayList<ChannelItem> streams;
	/**
	 * Maps stream_id to category_id, as built by LoadTask.
	 */
	public final HashMap<String, String> categoryMap;

	public PopulateChannelsTask(LiveActivity activity, int requestId, ArrayList<ChannelItem> categories,
	                     ArrayList<ChannelItem> streams, HashMap<String, String> categoryMap) {
		this.activity = activity;
		this.requestId = requestId;
		this.categories = categories;
		this.streams = streams;
		this.categoryMap = categoryMap;
	}

	@Override public final void run() {
			// Results whose generation no longer matches loadGeneration are dropped, so a
			// superseded load cannot replace the current screen.
			if (requestId != activity.loadGeneration) return;
							if (activity.isFinishing() || activity.isDestroyed()) return;
							activity.categories = categories;
							// allChannels is cleared and refilled rather than replaced, so other
							// holders of that list see the new contents.
							activity.allChannels.clear();
							activity.allChannels.addAll(streams);
							activity.categoryByChannel = categoryMap;
							// From here on, BackgroundTask's LOAD_CATALOGUE shows the browser
							// instead of reloading.
							activity.inputEnabled = true;

							// Children of the FrameLayout draw in the order they are added:
							// player, browse layer, info bar, message, spinner, then number input
							// on top.
							activity.focusHost = new FrameLayout(activity);
							activity.focusHost.setBackgroundColor(0xFF000000);
							activity.playerView = new I_2(activity);
							// Built-in playback controls are hidden, and the screen stays on while
							// this view is shown.
							activity.playerView.setUseController(false);
							activity.playerView.setKeepScreenOn(true);
							activity.focusHost.addView(activity.playerView,
									new FrameLayout.LayoutParams(MATCH, MATCH));

							activity.browseLayer = new FrameLayout(activity);
							// Partially transparent black, so the video stays visible behind the
							// browse UI.
							activity.browseLayer.setBackgroundColor(0x44000000);
							activity.focusHost.addView(activity.browseLayer,
									new FrameLayout.LayoutParams(MATCH, MATCH));
							LinearLayout layout = new LinearLayout(activity);
							// The 48dp bottom padding keeps the lists clear of the title strip
							// added later: 38dp tall plus an 8dp margin is 46dp.
							activity.setPaddingDp(layout, 18, 18, 18, 48);
							activity.browseLayer.addView(layout,
									new FrameLayout.LayoutParams(MATCH, MATCH));

							ScrollView categoryScroll = new ScrollView(activity);
							categoryScroll.setFillViewport(true);
							activity.categoryList = new LinearLayout(activity);
							activity.categoryList.setOrientation(LinearLayout.VERTICAL);
							categoryScroll.addView(activity.categoryList);
							layout.addView(categoryScroll, new LinearLayout.LayoutParams(
									activity.dp(238), MATCH));

							activity.gridScroll = new ScrollView(activity);
							activity.gridScroll.setFillViewport(true);
							activity.channelGrid = new GridLayout(activity);
							// Starts from the activity's current columnCount; the layout listener
							// below recalculates it from the real width.
							activity.channelGrid.setColumnCount(activity.columnCount);
							activity.setPaddingDp(activity.channelGrid, 8, 8, 8, 8);
							activity.gridScroll.addView(activity.channelGrid,
									new FrameLayout.LayoutParams(MATCH, WRAP));
							// The category column is a fixed 238dp wide; the grid takes the
							// remaining width through weight 1, with a 14dp gap.
							LinearLayout.LayoutParams gridWidth = new LinearLayout.LayoutParams(0,
									MATCH, 1);
							gridWidth.leftMargin = activity.dp(14);
							layout.addView(activity.gridScroll, gridWidth);
							activity.gridScroll.addOnLayoutChangeListener(
									(view, left, top, right, bottom, oldLeft, oldTop, oldRight,
											oldBottom) -> {
										// Width is 0 before the first layout pass, so that pass is
										// skipped rather than computing columns from it.
										if (view.getWidth() > 0)
											activity.calculateColumns(view.getWidth());
									});
							// Scrolling the grid loads logos for visible tiles and appends more
							// tiles near the end.
							activity.gridScroll.getViewTreeObserver()
									.addOnScrollChangedListener(new ScrollListener(activity));

							activity.infoBar = new LinearLayout(activity);
							activity.infoBar.setGravity(Gravity.CENTER_VERTICAL);
							activity.setPaddingDp(activity.infoBar, 12, 10, 18, 10);
							GradientDrawable overlay = new GradientDrawable(
									GradientDrawable.Orientation.LEFT_RIGHT,
									new int[] { 0xF21D190E, 0xEB08090B });
							overlay.setCornerRadius(activity.dp(12));
							overlay.setStroke(activity.dp(1), 0xFF705622);
							activity.infoBar.setBackground(overlay);
							activity.logoView = new ImageView(activity);
							activity.logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							activity.logoView.setBackground(activity.tileBackground(false, true));
							// Clipping to the background's outline keeps the logo inside that
							// background's shape.
							activity.logoView.setClipToOutline(true);
							activity.setPaddingDp(activity.logoView, 8, 8, 8, 8);
							activity.infoBar.addView(activity.logoView,
									new LinearLayout.LayoutParams(activity.dp(78),
											activity.dp(78)));
							LinearLayout channelInfo = new LinearLayout(activity);
							channelInfo.setOrientation(LinearLayout.VERTICAL);
							activity.setPaddingDp(channelInfo, 18, 0, 12, 0);
							LinearLayout nameRow = new LinearLayout(activity);
							nameRow.setGravity(Gravity.CENTER_VERTICAL);
							activity.channelNumberView = activity.makeLabel("", 24, 0xFFFFC44B);
							nameRow.addView(activity.channelNumberView,
									new LinearLayout.LayoutParams(activity.dp(76),
											activity.dp(40)));
							// The name fills the row width left after the 76dp number and is cut
							// with an ellipsis at the end.
							activity.channelNameView = activity.makeLabel("", 22, 0xFFFFFFFF);
							activity.channelNameView.setSingleLine(true);
							activity.channelNameView.setEllipsize(
									TextUtils.TruncateAt.END);
							nameRow.addView(activity.channelNameView,
									new LinearLayout.LayoutParams(0, activity.dp(40), 1));
							channelInfo.addView(nameRow, new LinearLayout.LayoutParams(MATCH,
									activity.dp(40)));
							View accent = new View(activity);
							accent.setBackgroundColor(0xFFFFBD36);
							LinearLayout.LayoutParams accentParams = new LinearLayout.LayoutParams(
									MATCH, activity.dp(2));
							accentParams.setMargins(0, activity.dp(8), 0, activity.dp(8));
							channelInfo.addView(accent, accentParams);
							channelInfo.addView(activity.makeLabel("LIVE TV", 12, 0xFFC4CCD8),
									new LinearLayout.LayoutParams(MATCH, activity.dp(24)));
							activity.infoBar.addView(channelInfo, new LinearLayout.LayoutParams(0,
									MATCH, 1));
							// The info bar is 108dp tall, sits at the bottom with 20dp side
							// margins and a 22dp bottom margin, and starts hidden.
							FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
									MATCH, activity.dp(108), Gravity.BOTTOM);
							overlayParams.setMargins(activity.dp(20), 0, activity.dp(20),
									activity.dp(22));
							activity.focusHost.addView(activity.infoBar, overlayParams);
							activity.infoBar.setVisibility(View.GONE);

							activity.titleView = activity.makeLabel("", 14, 0xFFFFFFFF);
							activity.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
							FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(MATCH,
									activity.dp(38), Gravity.BOTTOM);
							titleParams.setMargins(activity.dp(24), 0, activity.dp(24),
									activity.dp(8));
							// The title is a child of the browse layer and shares its visibility.
							// The overlays below are added to focusHost, so they are independent
							// of it.
							activity.browseLayer.addView(activity.titleView, titleParams);

							activity.messageView = activity.makeLabel("", 18, 0xFFFFFFFF);
							activity.messageView.setGravity(Gravity.CENTER);
							activity.messageView.setBackground(activity.makeRoundedBackground(
									0xD9111925, 10));
							FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(
									activity.dp(490), activity.dp(70), Gravity.CENTER);
							activity.focusHost.addView(activity.messageView, messageParams);
							activity.messageView.setVisibility(View.GONE);

							activity.loadingBar = new ProgressBar(activity);
							activity.loadingBar.setIndeterminate(true);
							activity.loadingBar.setIndeterminateTintList(
									ColorStateList.valueOf(0xFFFFC02E));
							activity.focusHost.addView(activity.loadingBar,
									new FrameLayout.LayoutParams(activity.dp(70), activity.dp(70),
											Gravity.CENTER));
							activity.loadingBar.setVisibility(View.GONE);

							activity.numberInput = activity.makeLabel("", 32, 0xFFFFC44B);
							activity.numberInput.setGravity(Gravity.CENTER);
							activity.numberInput.setBackground(activity.makeRoundedBackground(
									0xE5050910, 8));
							FrameLayout.LayoutParams numberParams = new FrameLayout.LayoutParams(
									activity.dp(230), activity.dp(70), Gravity.TOP | Gravity.RIGHT);
							numberParams.setMargins(0, activity.dp(100), activity.dp(30), 0);
							activity.focusHost.addView(activity.numberInput, numberParams);
							activity.numberInput.setVisibility(View.GONE);
							// The content view is set only after the whole tree is assembled.
							activity.setContentView(activity.focusHost);

							// A fresh HashSet is made because the set returned by
							// SharedPreferences must not be modified in place.
							activity.favorites = new HashSet<>(activity.getSharedPreferences("live_ui",
									Context.MODE_PRIVATE).getStringSet("favorites",
											Collections.<String>emptySet()));

							String wantedId = activity.getSharedPreferences("live_ui", Context.MODE_PRIVATE)
									.getString("channel", "");
							// The last played channel is looked up by saved id; an id that matches
							// no stream leaves wanted null.
							ChannelItem wanted = null;
							for (ChannelItem stream : activity.allChannels)
								if (stream.id.equals(wantedId)) {
									wanted = stream;
									break;
								}

							// The default category is the first real one, or the favorites
							// pseudo-category when there are none.
							String wantedCategory = activity.getSharedPreferences("live_ui", Context.MODE_PRIVATE)
									.getString("category",
											activity.categories.isEmpty()
													? "__favorites__"
													: activity.categories.get(0).id);
							activity.selectedCategory = wantedCategory;
							// A saved category that is not in the current list falls back to the
							// same default; favorites always counts as existing.
							boolean exists = wantedCategory.equals("__favorites__");
							for (ChannelItem category : activity.categories)
								if (category.id.equals(wantedCategory)) exists = true;
							if (!exists)
								activity.selectedCategory = activity.categories.isEmpty()
										? "__favorites__"
										: activity.categories.get(0).id;
							activity.rebuildCategories();
							activity.filterChannels(activity.selectedCategory);

							// Playback falls back to the first channel. The browser is shown
							// without playback only when there are no channels at all.
							if (wanted == null && !activity.allChannels.isEmpty())
								wanted = activity.allChannels.get(0);
							if (wanted != null) activity.playChannel(wanted);
							else activity.showBrowser();
	}
}
