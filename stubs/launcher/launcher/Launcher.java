/*
 * Stand-in for the Android host's part of the start: Robolectric is the host here. It starts the
 * panel stand-in on 127.0.0.1, points the app's host setting at it, creates LiveActivity, lets the
 * main looper and the background work run in step with real time until the screen settles, and
 * prints what the screen shows. The screen is a 1080p TV's (960 x 540 dp at xhdpi). Properties:
 * login=USER:PASS stores a saved login; keys=K1,K2 presses remote keys (KeyEvent names without
 * KEYCODE_, such as DPAD_CENTER) once the screen has settled, then prints it again; panel.port,
 * panel.data pick the panel's port and data file.
 * Run: mvn -B -q test -Dtest=Launcher -Dlogin=demo:demo123 -Dkeys=DPAD_CENTER
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvonex.xtream.LiveActivity;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public final class Launcher {

    @Test public void start() throws Exception {
        PanelServer panel = PanelServer.start(Integer.getInteger("panel.port", 0),
                Paths.get(System.getProperty("panel.data", "stubs/panel/demo.tsv")));
        System.out.println("Panel stand-in at " + panel.url());
        pointAt(panel.url(), System.getProperty("login", ""));
        Activity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        settle(activity, 30000);
        print(activity);
        String keys = System.getProperty("keys", "");
        if (!keys.isEmpty()) {
            for (String key : keys.split(",")) {
                press(activity, KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
                settle(activity, 10000);
            }
            System.out.println("-- after keys " + keys + " --");
            print(activity);
        }
        panel.stop();
    }

    /** Points the app's host setting at the panel, and stores login (USER:PASS) when given. */
    public static void pointAt(String host, String login) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("remote_dns_live_single_v1", Context.MODE_PRIVATE).edit()
                .putString("last_host", host).commit();
        if (login.contains(":")) {
            context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                    .putString("u", login.substring(0, login.indexOf(':')))
                    .putString("p", login.substring(login.indexOf(':') + 1)).commit();
        }
    }

    /** Presses and releases a remote key. */
    public static void press(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Runs the main looper in step with real time until the screen is unchanged for 1.5 s. */
    public static void settle(Activity activity, long maxMs) throws InterruptedException {
        List<String> last = null;
        long stable = 0;
        for (long spent = 0; spent < maxMs && stable < 1500; spent += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<String> now = screen(activity);
            stable = now.equals(last) ? stable + 50 : 0;
            last = now;
        }
    }

    /** The visible texts, buttons and fields of the activity and its dialog, in order. */
    public static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            lines.add("[field " + field.getHint() + ": " + field.getText() + "]");
        } else if (view instanceof Button) {
            lines.add("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
            lines.add("(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("-- screen --");
        for (String line : screen(activity)) {
            System.out.println(line);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
