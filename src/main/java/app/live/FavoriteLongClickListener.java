/*
 * Toggles a channel's favorite status on long press, saves the set and updates the tile label's
 * star. When the favorites view is open, it refilters that view and refocuses near the old
 * position. Returning true consumes the long press.
 */
package app.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvonex.xtream.LiveActivity;

import java.util.HashSet;

public final class FavoriteLongClickListener implements View.OnLongClickListener {
	public final LiveActivity activity;
	public final ChannelItem channel;
	public final TextView label;

	public FavoriteLongClickListener(LiveActivity activity, ChannelItem channel, TextView label) {
		this.activity = activity;
		this.channel = channel;
		this.label = label;
	}

	@Override public final boolean onLongClick(View view) {
								boolean enabled = activity.favorites.contains(channel.id);
							if (enabled) activity.favorites.remove(channel.id);
							else activity.favorites.add(channel.id);
							// A copy of the set is stored rather than the live favorites set
							// itself.
							activity.getSharedPreferences("live_ui", Context.MODE_PRIVATE).edit()
									.putStringSet("favorites", new HashSet<>(activity.favorites))
									.apply();
							Toast.makeText(activity, enabled
											? "Removed from Favorites"
											: "Added to Favorites",
									Toast.LENGTH_SHORT).show();
							label.setText((enabled ? "" : "★ ") + channel.name);
							if (activity.selectedCategory.equals("__favorites__")) {
								int index = activity.selectedIndex;
								activity.filterChannels("__favorites__");
								// The old index is clamped because removing a favorite shrinks the
								// list; index 4 with 4 remaining tiles focuses index 3. An empty
								// list sends focus to the first category.
								View next = !activity.channelViews.isEmpty()
										? activity.channelViews.get(Math.min(index,
												activity.channelViews.size() - 1))
										: activity.categoryViews.get(0);
								next.requestFocus();
							}
							return true;
	}
}
