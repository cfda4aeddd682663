/*
 * Tests launching, logging in and choosing hosts. Without a saved login the login form shows, and
 * with one a loading spinner animates while the host gives no answer. The login form needs both
 * fields, trims the username and saves the session and host. A signed provider list stored in
 * preferences can replace the hosts. A failed probe or a refused login leads to a retry dialog or
 * back to the form. The signature check ignores whitespace outside JSON strings but covers
 * everything else.
 */
package com.elvonex.xtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import app.live.LoadingSpinnerView;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: launch, log in, resolve and probe hosts; the signed provider list; refused logins. */
public class LoginAndHostsTest extends AppTestBase {

    /**
     * Signs with SHA256withRSA using a PKCS#8 key stored as base64 in test resources; the MIME
     * decoder tolerates line breaks in that file. The regex drops only whitespace that has an even
     * number of quotes after it, which means whitespace outside strings, so { "a" : "x y" } is
     * signed as {"a":"x y"}.
     */
    static String sign(String json) throws Exception {
        try (InputStream in = LoginAndHostsTest.class.getResourceAsStream("/dns_signing_key.b64")) {
            byte[] key = Base64.getMimeDecoder().decode(in.readAllBytes());
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
            signer.update(json.replaceAll("\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)", "").getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signer.sign());
        }
    }

    /** Keeps a signed provider list as the last verified copy and points the host at a dead port. */
    void keepProviders(String providers) throws Exception {
        // Each PANEL placeholder becomes the running panel's URL before the list is stored.
        String json = "{\"providers\": [" + providers.replace("PANEL", panel.url()) + "]}";
        // The list and its signature are stored side by side in the same preferences file.
        prefs("remote_dns_live_single_v1").edit().putString("verified_dns", json).putString("verified_dns_signature", sign(json)).commit();
    }

    /** Fills the login form (logo, header, username, divider, password, divider, ACTIVATE). */
    EditText fillLogin(String user, String password) {
        // The form is the parent of the header text. Its child indices follow the order given
        // above: 2 is the username and 4 is the password.
        ViewGroup form = (ViewGroup) find("ACTIVATE ACCOUNT").getParent();
        ((EditText) form.getChildAt(2)).setText(user);
        ((EditText) form.getChildAt(4)).setText(password);
        return (EditText) form.getChildAt(4);
    }

    @Test public void launchShowsLoginWithoutSavedLoginAndLoadingScreenWithOne() throws Exception {
        launch("");
        assertTrue(shows("ACTIVATE ACCOUNT") && shows("[field Username: ]") && shows("[ACTIVATE]"));
        ViewGroup form = (ViewGroup) find("ACTIVATE ACCOUNT").getParent();
        // Both the form's container background and the logo at child 0 must be bitmaps.
        assertTrue(((View) form.getParent()).getBackground() instanceof BitmapDrawable);
        assertTrue(((ImageView) form.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        // The first activity is destroyed before a second one is launched in the same test.
        controller.destroy();
        // The silent host never answers, so the app stays on its loading screen.
        launchAt(silentHost(), "u:p");
        LoadingSpinnerView spinner = activity.loadingScreen;
        // The window manager's part: Robolectric does not tell the window that it shows
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle(300);
        assertTrue(spinner.isAttachedToWindow());
        // A phase above zero shows that the spinner's animator has been writing values into the
        // view.
        assertTrue(spinner.phase > 0f);
    }

    @Test public void loginNeedsBothFieldsThenDoneLoadsAndSavesIt() {
        launch("");
        // An empty password is refused with a toast, and input stays disabled.
        fillLogin("u", "");
        find("ACTIVATE").performClick();
        assertEquals("Enter username and password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.inputEnabled);
        // The surrounding spaces in "  u " are trimmed before saving. The keyboard's Done action
        // submits the form just as the ACTIVATE button does.
        fillLogin("  u ", "p").onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> activity.inputEnabled);
        assertEquals("u", prefs("session").getString("u", ""));
        assertEquals("p", prefs("session").getString("p", ""));
        assertEquals(panel.url(), prefs("remote_dns_live_single_v1").getString("last_host", ""));
    }

    @Test public void oneActiveHttpProviderFromTheVerifiedCopyReplacesTheHosts() throws Exception {
        // Of the three providers, only the first is both active and http, so it alone replaces the
        // hosts. Its trailing slash is dropped, so the saved host equals panel.url().
        keepProviders("{\"name\": \"Panel\", \"host\": \"PANEL/\", \"priority\": 2, \"active\": true},"
                + "{\"name\": \"Off\", \"host\": \"http://127.0.0.1:1\", \"active\": false},"
                + "{\"name\": \"Ftp\", \"host\": \"ftp://127.0.0.1:1\", \"active\": true}");
        // The launch host is the dead port 1, so success can only come through the stored
        // provider.
        launchAt("http://127.0.0.1:1", "u:p");
        await(() -> activity.inputEnabled);
        assertEquals(1, activity.hosts.size());
        assertEquals("Panel", activity.hosts.get(0).name);
        assertEquals(panel.url(), prefs("remote_dns_live_single_v1").getString("last_host", ""));
    }

    @Test public void twoProvidersKeepTheHostsAndAFailedProbeOffersRetry() throws Exception {
        // With two active providers the hosts are left as they were, so the app probes port 1, the
        // probe fails, and a RETRY dialog appears.
        keepProviders("{\"name\": \"A\", \"host\": \"PANEL\", \"active\": true},"
                + "{\"name\": \"B\", \"host\": \"PANEL\", \"active\": true}");
        launchAt("http://127.0.0.1:1", "u:p");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("http://127.0.0.1:1", activity.hosts.get(0).url);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("RETRY", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Choosing the negative button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(20);
        assertTrue(activity.isFinishing());
    }

    @Test public void refusedLoginWithoutSavedOneReturnsToLoginAndRetryReloadsASavedOne() {
        launch("");
        // With no saved login, a refused login returns to the form and saves nothing to the
        // session.
        fillLogin("u", "wrong");
        find("ACTIVATE").performClick();
        await(() -> "Unable to activate. Check login and connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows("ACTIVATE ACCOUNT"));
        assertFalse(prefs("session").contains("u"));

        controller.destroy();
        // A saved but wrong login shows a retry dialog instead of the form. Correcting the
        // password in both preferences and the activity lets RETRY succeed.
        launch("u:wrong");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        prefs("session").edit().putString("p", "p").commit();
        activity.password = "p";
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.inputEnabled);
    }

    @Test public void signatureCoversTheListButNotWhitespaceOutsideStrings() throws Exception {
        launch("");
        String json = "{\"providers\":[{\"name\":\"A B\",\"host\":\"http://h\"}]}";
        String signature = sign(json);
        assertTrue(activity.verifySignature(json, signature));
        // The same content with added spaces and a newline outside strings still verifies against
        // the original signature.
        assertTrue(activity.verifySignature("{ \"providers\" : [\n {\"name\":\"A B\", \"host\":\"http://h\"} ] }", signature));
        // Whitespace inside a string is covered by the signature, so "A B" changed to "AB" fails.
        assertFalse(activity.verifySignature(json.replace("A B", "AB"), signature));
        assertFalse(activity.verifySignature(json.replace("http://h", "http://x"), signature));
        // An empty signature is rejected.
        assertFalse(activity.verifySignature(json, ""));
    }
}
