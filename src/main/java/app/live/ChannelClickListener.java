/*
 * Routes a tile click by kind: 0 plays the channel. Any other value treats the item as a category,
 * selects it, and moves focus to the first channel tile if the filtered grid has one.
 */
package app.live;

import android.view.View;

import com.elvonex.xtream.LiveActivity;

public final class ChannelClickListener implements View.OnClickListener {
	public final int kind;
	public final LiveActivity activity;
	public final ChannelItem channel;

	public ChannelClickListener(LiveActivity activity, ChannelItem channel, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.channel = channel;
	}

	@Override public final void onClick(View view) {
			switch (kind) {
				case 0:
					activity.playChannel(channel);
					return;
				default:
					activity.selectCategory(channel.id);
					if (!activity.channelViews.isEmpty())
						activity.channelViews.get(0).requestFocus();
					return;
			}
	}
}
