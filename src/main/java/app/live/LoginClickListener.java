/*
 * Handles the login button. It stores the trimmed username and the untouched password on the
 * activity even when empty, starts loading the catalogue only when both are non-empty, and
 * otherwise shows a short toast.
 */
package app.live;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvonex.xtream.LiveActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final LiveActivity activity;
    public final EditText usernameField;
    public final EditText passwordField;
    public LoginClickListener(LiveActivity activity, EditText usernameField, EditText passwordField) {
        this.activity = activity;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
    }
    @Override
    public final void onClick(View v) {
        // Only the username is trimmed, so spaces inside or around the password are kept.
        activity.username = usernameField.getText().toString().trim();
        activity.password = passwordField.getText().toString();
        if (!activity.username.isEmpty() && !activity.password.isEmpty()) {
            activity.loadCatalogue();
        } else {
            Toast.makeText(activity, "Enter username and password", Toast.LENGTH_SHORT).show();
        }
    }
}
