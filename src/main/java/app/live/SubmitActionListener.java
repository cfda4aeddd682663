/*
 * Turns the keyboard's Done action into a click on the given button, so submitting from a field
 * runs that button's handler. Other actions return false and keep their default handling.
 */
package app.live;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.elvonex.xtream.LiveActivity;

public final class SubmitActionListener implements TextView.OnEditorActionListener {
    public final Button submitButton;
    public SubmitActionListener(Button submitButton) {
        this.submitButton = submitButton;
    }
    @Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitButton.performClick();
            return true;
        }
        return false;
    }
}
