/*
 * Gives a channel tile its focused look: on focus it gets a rounded background with a coloured
 * stroke, a tinted label and a slight scale-up. It then records its position as the activity's
 * selection, asks to be scrolled into view and refreshes the page indicator. Losing focus restores
 * the white label and normal scale.
 */
package app.live;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonex.xtream.LiveActivity;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
	public final LiveActivity activity;
	public final LinearLayout tile;
	public final TextView label;
	public final int position;

	public FocusHighlightListener(LiveActivity activity, LinearLayout tile,
	                       TextView label, int position) {
		this.activity = activity;
		this.tile = tile;
		this.label = label;
		this.position = position;
	}

	@Override public final void onFocusChange(View view, boolean focused) {
			GradientDrawable back = null;
			if (focused) {
				back = activity.makeRoundedBackground(0x00000000, 10);
				back.setStroke(activity.dp(3), 0xFFFFCF50);
			}
			// A null background on focus loss removes the stroke set when focus was gained.
			tile.setBackground(back);
			int color = focused ? 0xFFFFCF62 : 0xFFFFFFFF;
			label.setTextColor(color);
			tile.animate().scaleX(focused ? 1.04f : 1f)
					.scaleY(focused ? 1.04f : 1f).setDuration(120)
					.start();
			if (focused) {
				activity.selectedIndex = position;
				tile.requestRectangleOnScreen(
						new Rect(0, 0, tile.getWidth(), tile.getHeight()), false);
				activity.updatePageIndicator();
			}
		}
}
