/*
 * Keeps a category tile in step with focus. Gaining focus makes the item the selected category,
 * and every focus change rebuilds the label's background from the focus flag and whether the item
 * is selected.
 */
package app.live;

import android.view.View;
import android.widget.TextView;

import com.elvonex.xtream.LiveActivity;

public final class ChannelFocusListener implements View.OnFocusChangeListener {
    public final LiveActivity activity;
    public final ChannelItem item;
    public final TextView label;
    public ChannelFocusListener(LiveActivity activity, ChannelItem item, TextView label) {
        this.activity = activity;
        this.item = item;
        this.label = label;
    }
    @Override public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Selecting first lets the selected check below already see this item as chosen.
            activity.selectCategory(item.id);
        }
        label.setBackground(activity.tileBackground(
            hasFocus,
            activity.selectedCategory.equals(item.id)
        ));
    }
}
