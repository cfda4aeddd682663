/*
 * Runs a live-TV screen for a remote control: it signs in with a saved username and password,
 * loads a channel catalogue in the background, and shows a category list and a channel grid over a
 * full-screen video player. onCreate goes through setup, which reads the saved session and host
 * and then chooses either showLogin or loadCatalogue. Picking a category runs filterChannels,
 * which builds grid tiles in batches of 48; updateColumns then sizes them and updatePageIndicator
 * refreshes the page counter. playChannel builds the stream URL, replaces the player's playlist,
 * starts playback and updates the info bar. All views and lists are touched on the main thread,
 * where mainHandler posts and cancels reusable BackgroundTask runnables, and the generation
 * counters let older tile or load work tell that it is stale.
 */
package com.elvonex.xtream;

import E.d0_2;
import E.n_2;

import G.m_2;

import K.s_2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioTrack;
import android.media.Spatializer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvonex.xtream.live.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.live.BackgroundTask;
import app.live.ChannelClickListener;
import app.live.ChannelFocusListener;
import app.live.ChannelInfo;
import app.live.ChannelItem;
import app.live.ChannelLeftKeyListener;
import app.live.ChannelRightKeyListener;
import app.live.FavoriteLongClickListener;
import app.live.FocusHighlightListener;
import app.live.LoadTask;
import app.live.LoadingSpinnerView;
import app.live.LoginClickListener;
import app.live.LogoLoadTask;
import app.live.LogoLoader;
import app.live.LogoUrl;
import app.live.PlayerStateListener;
import app.live.SubmitActionListener;

import q.A_2;
import q.B_2;
import q.D_2;
import q.x_2;
import q.y_2;

import t.w_2;

import t0.I_2;

import x.C_2;
import x.H_2;
import x.V_2;
import x.X_2;
import x.b0_2;
import x.d_2;
import x.o_2;

import y.e_2;

import z0.G_2;
import z0.Y_2;

/**
 * Keeps the catalogue, the view references and the playback state in public fields, which the
 * app.live listener and task classes receive through their `this` argument.
 */
public class LiveActivity extends Activity {

    /**
     * Set once in the static block below; it is the fallback for baseUrl when no host has been
     * saved.
     */
    public static final String defaultHost;

    /**
     * Preferences file that holds the last chosen "category" and played "channel".
     */
    private static final String PREFS_LIVE = "live_ui";
    /**
     * Preferences file and key from which setup reads the saved base URL.
     */
    private static final String LEGACY_DNS_PREFS = "remote_dns_live_single_v1";
    private static final String LEGACY_HOST_KEY = "last_host";

    /**
     * Opaque white, ARGB with alpha 0xFF; used for tile names, category rows and the exit hint.
     */
    private static final int C_TEXT = 0xFFFFFFFF;

    /**
     * Root of every request: player_api.php calls, /live/ stream URLs and logo URLs are all built
     * on it.
     */
    public String baseUrl = defaultHost;
    public String username = "";
    public String password = "";

    /**
     * Category entries shown after the Favorites row in rebuildCategories.
     */
    public ArrayList<ChannelItem> categories = new ArrayList<>();
    public ArrayList<ChannelInfo> hosts = new ArrayList<>();

    public FrameLayout browseLayer;
    public FrameLayout focusHost;
    public LinearLayout categoryList;
    public ScrollView gridScroll;
    public GridLayout channelGrid;
    public LinearLayout infoBar;
    public TextView channelNameView;
    public TextView channelNumberView;
    public TextView titleView;
    public TextView numberInput;
    public ImageView logoView;
    public ProgressBar loadingBar;
    public TextView messageView;
    public TextView exitHint;

    /**
     * Bound to the main looper, so posted runnables may touch views; onDestroy drops everything
     * queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so catalogue loads run one at a time in the order they were
     * submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public LoadingSpinnerView loadingScreen;

    /**
     * Full catalogue in order; channel numbers and up/down zapping use positions in this list, not
     * in visibleChannels.
     */
    public final ArrayList<ChannelItem> allChannels = new ArrayList<>();
    /**
     * Channels of the selected category, in the same order as the tiles in channelViews.
     */
    public final ArrayList<ChannelItem> visibleChannels = new ArrayList<>();
    public final ArrayList<View> categoryViews = new ArrayList<>();
    /**
     * Only tiles built so far; it can be shorter than visibleChannels because tiles are added in
     * batches of 48.
     */
    public final ArrayList<View> channelViews = new ArrayList<>();

    /**
     * Channel ids marked as favorites; filterChannels uses it for the "__favorites__" category and
     * tiles get a star prefix.
     */
    public HashSet<String> favorites = new HashSet<>();
    public String selectedCategory = "";
    public ChannelItem currentChannel;
    public C_2 player;
    public I_2 playerView;
    /**
     * Digits typed so far, at most four; digitTimeout acts on it after 1100 ms without a new
     * digit.
     */
    public String digitBuffer = "";
    public int selectedIndex = 0;
    /**
     * Seven columns until calculateColumns measures the real width.
     */
    public int columnCount = 7;
    /**
     * Raised by each refreshCatalogue and by onDestroy, so a LoadTask started with an older number
     * no longer matches it.
     */
    public int loadGeneration = 0;
    /**
     * Raised by each filterChannels and by onDestroy; addChannelTiles gives up when its generation
     * no longer matches.
     */
    public int tileGeneration = 0;
    /**
     * Until this is true, onKeyDown passes every key to the default handling.
     */
    public boolean inputEnabled;
    public boolean overlayVisible = true;
    public boolean playbackPaused = false;
    /**
     * Set when OK opens the browser during playback, so dispatchKeyEvent can drop the matching
     * key-up.
     */
    public boolean okPending = false;
    /**
     * Its field a holds the elapsedRealtime of the last lone back press, or -1 when no exit is
     * pending.
     */
    public final s_2 backPressTimer;

    /**
     * These runnables are kept as fields because Handler.removeCallbacks matches by instance, so
     * each can be cancelled or re-posted without duplicates.
     */
    public final BackgroundTask digitTimeout = new BackgroundTask(this, BackgroundTask.CHANNEL_NUMBER);
    public final BackgroundTask infoHider = new BackgroundTask(this, BackgroundTask.HIDE_INFO);
    public final BackgroundTask exitHintHider = new BackgroundTask(this, BackgroundTask.HIDE_EXIT);
    public final BackgroundTask statusCheck = new BackgroundTask(this, BackgroundTask.STATUS);

    /**
     * Maps a channel id to its category id; filterChannels and playChannel look channels up here.
     */
    public HashMap<String, String> categoryByChannel = new HashMap<>();

    static {
        // The Base64 text is decoded to bytes, and the loop below XORs each byte with 0x5a before
        // the bytes are read as UTF-8.
        byte[] domain = android.util.Base64.decode("Mi4uKmB1dSg7Nzg1MyouLHQ0Py5gYmpiag==",
                android.util.Base64.DEFAULT);
        for (int i = 0; i < domain.length; i++) {
            domain[i] ^= 0x5a;
        }
        defaultHost = new String(domain, StandardCharsets.UTF_8);
    }

    public LiveActivity() {
        // Back-press timestamp starts unset
        backPressTimer = new s_2(0);
        backPressTimer.a = -1L;
    }

    /**
     * Fetches a JSON envelope and returns its "content" field decoded from Base64 as UTF-8 text.
     * Whitespace is removed first, so Base64 wrapped over several lines still decodes. Any failure
     * (network, bad JSON, bad Base64) and a missing or empty field all give "", so callers must
     * treat "" as nothing fetched.
     */
    public static String fetchBase64Content(String remoteUrl) {
        try {
            String response = httpGet(remoteUrl);
            JSONObject envelope = new JSONObject(response);
            String encoded = envelope.optString("content", "").replaceAll("\\s", "");
            if (encoded.isEmpty()) {
                return "";
            }
            return new String(
                    Base64.decode(encoded, Base64.DEFAULT),
                    "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Plain GET with 7 s connect and read timeouts that returns the whole body. HttpURLConnection
     * throws IOException from getInputStream on error statuses, and that exception reaches the
     * caller; the connection is disconnected in every case.
     */
    public static String httpGet(String apiUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
        try {
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "NovaXtream/1.0");

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            // readLine strips line endings, so the lines are joined with no separator; this is
            // fine for JSON, but other text loses its line breaks.
            for (String line; (line = reader.readLine()) != null; ) {
                response.append(line);
            }
            reader.close();
            return response.toString();
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setup calls super.onCreate itself, so the keep-screen-on flag is added after the first
        // screen has been chosen.
        setup(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void setup(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Credentials come from the "session" preferences under "u" and "p"; a missing value
        // counts as empty.
        SharedPreferences session = getSharedPreferences("session", MODE_PRIVATE);
        username = session.getString("u", "");
        password = session.getString("p", "");

        baseUrl = getSharedPreferences(LEGACY_DNS_PREFS, MODE_PRIVATE)
                .getString(LEGACY_HOST_KEY, defaultHost);

        // Rebuilds hosts from scratch. The stored base URL becomes an entry with id 1 unless an
        // entry already matches it ignoring case; a null or empty URL adds nothing.
        hosts.clear();
        String localHost = baseUrl;
        if (localHost != null && !localHost.isEmpty()) {
            boolean alreadyListed = false;
            Iterator<ChannelInfo> hostIterator = hosts.iterator();
            while (hostIterator.hasNext()) {
                ChannelInfo entry = hostIterator.next();
                if (entry.url.equalsIgnoreCase(localHost)) {
                    alreadyListed = true;
                    break;
                }
            }
            if (!alreadyListed) {
                hosts.add(new ChannelInfo(1, "Nova Live", localHost));
            }
        }

        // An empty username means there is no session, so the login form is shown instead of
        // loading the catalogue.
        if (username.isEmpty()) {
            showLogin();
        } else {
            loadCatalogue();
        }
    }

    /**
     * Builds the sign-in form in code: a dimmed background, a centred 440×330 dp panel with a
     * logo, username and password fields, and an ACTIVATE button. It first checks the saved
     * session again and goes straight to loadCatalogue if a username has been stored since, so the
     * form is never shown over a valid session.
     */
    public final void showLogin() {
        SharedPreferences session = getSharedPreferences("session", MODE_PRIVATE);
        if (!session.getString("u", "").isEmpty()) {
            loadCatalogue();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundResource(R.drawable.elvonex_login_background);

        View scrim = new View(this);
        // Alpha byte 0x4D is 77 of 255, so the dark scrim is about 30% opaque over the background
        // image.
        scrim.setBackgroundColor(0x4D020917);
        root.addView(scrim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(makeRoundedBackground(0xEA07152D, 16));
        setPaddingDp(panel, 32, 18, 32, 20);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.elvonex_vision_logo);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        panel.addView(logo, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(78)));

        TextView header = makeLabel("ACTIVATE ACCOUNT", 12, 0xFF00DCFF);
        header.setGravity(Gravity.CENTER);
        panel.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(30)));

        EditText usernameInput = new EditText(this);
        usernameInput.setHint("Username");
        usernameInput.setHintTextColor(0xFFB9CFEE);
        usernameInput.setTextColor(0xFFFFFFFF);
        usernameInput.setSingleLine(true);
        panel.addView(usernameInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(55)));

        View divider = new View(this);
        divider.setBackgroundColor(0xFF00DCFF);
        panel.addView(divider, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));

        EditText passwordInput = new EditText(this);
        passwordInput.setHint("Password");
        passwordInput.setHintTextColor(0xFFB9CFEE);
        passwordInput.setTextColor(0xFFFFFFFF);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setSingleLine(true);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        panel.addView(passwordInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(55)));

        View divider2 = new View(this);
        divider2.setBackgroundColor(0xFFF62363);
        panel.addView(divider2, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));

        Button button = new Button(this);
        button.setText("ACTIVATE");
        button.setTextColor(0xFFFFFFFF);

        button.setBackground(makeRoundedBackground(0xFFF62363, 8));

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
        buttonParams.setMargins(0, dp(18), 0, 0);
        panel.addView(button, buttonParams);

        // The click listener gets both fields and the activity, so it reads the typed values only
        // when the button is pressed.
        button.setOnClickListener(new LoginClickListener(this, usernameInput, passwordInput));

        // Handing the button to the password field's editor-action listener ties the keyboard's
        // Done action to the same sign-in button.
        passwordInput.setOnEditorActionListener(new SubmitActionListener(button));

        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                dp(440), dp(330), Gravity.CENTER);
        root.addView(panel, panelParams);
        setContentView(root);
    }

    /**
     * Shows the spinner only while the activity is alive, then starts a fresh thread with a
     * RESOLVE_DNS BackgroundTask. The thread is started even when no spinner could be shown.
     */
    public final void loadCatalogue() {
        if (!isFinishing() && !isDestroyed()) {
            loadingScreen = new LoadingSpinnerView(this);
            setContentView(loadingScreen);
        }

        new Thread(new BackgroundTask(this, BackgroundTask.RESOLVE_DNS)).start();
    }

    /**
     * Puts the spinner back if it is missing or detached, then queues a POPULATE_CHANNELS load on
     * the single-thread executor. The load carries a new loadGeneration number, which later
     * refreshes and onDestroy move past.
     */
    public final void refreshCatalogue() {
        if (loadingScreen == null || !loadingScreen.isAttachedToWindow()) {
            if (!isFinishing() && !isDestroyed()) {
                loadingScreen = new LoadingSpinnerView(this);
                setContentView(loadingScreen);
            }
        }

        final int generation = ++loadGeneration;
        executor.execute(new LoadTask(generation, LoadTask.POPULATE_CHANNELS, this));
    }

    /**
     * Parses a JSON array of catalogue entries into ChannelItems, reading the id from idField so
     * the same parser works for categories and streams. Non-object elements and entries without an
     * id or a name are skipped. Example: with idField "category_id",
     * {"category_id":"5","category_name":"News"} gives id "5", name "News" and a logo resolved
     * from an empty icon. Malformed JSON becomes an IllegalArgumentException.
     */
    public final ArrayList<ChannelItem> parseChannels(String jsonArray, String idField) {
        ArrayList<ChannelItem> result = new ArrayList<>();

        try {
            JSONArray items = new JSONArray(jsonArray);
            for (int i = 0; i < items.length(); i++) {
                JSONObject node = items.optJSONObject(i);
                if (node == null) {
                    continue;
                }

                String id = node.optString(idField, "");
                String name = node.optString("name", "");
                // Falls back to "category_name" for entries that have no "name".
                if (name.isEmpty()) {
                    name = node.optString("category_name", "");
                }

                if (id.isEmpty() || name.isEmpty()) {
                    continue;
                }

                // Logo URLs are resolved against baseUrl, so relative icon paths become usable.
                String logoUrl = LogoUrl.resolve(
                        node.optString("stream_icon", ""),
                        baseUrl);

                result.add(new ChannelItem(id, name, logoUrl));
            }

            return result;
        } catch (JSONException malformedCatalogue) {
            throw new IllegalArgumentException("Invalid live catalogue", malformedCatalogue);
        }
    }

    /**
     * Opens the category and channel overlay again and hides the info bar. Does nothing before the
     * browse UI exists.
     */
    public final void showBrowser() {
        if (browseLayer == null) {
            return;
        }

        overlayVisible = true;
        browseLayer.setVisibility(View.VISIBLE);
        infoBar.setVisibility(View.GONE);
        // Cancels the pending auto-hide, because the info bar stays hidden while the overlay is
        // open.
        mainHandler.removeCallbacks(infoHider);

        // Makes sure the tile of the playing channel has been built so it can take focus. With the
        // channel at index 100 and 48 tiles built, the loop adds tiles 48–95 and then 96–143,
        // capped at the list size.
        if (currentChannel != null) {
            int selected = visibleChannels.indexOf(currentChannel);
            if (selected >= 0) {
                selectedIndex = selected;
                while (channelViews.size() <= selected
                        && channelViews.size() < visibleChannels.size()) {
                    addChannelTiles(channelViews.size(), tileGeneration);
                }
            }
        }

        // Focus is moved in a later main-thread turn, after the visibility change above has been
        // applied.
        mainHandler.post(new BackgroundTask(this, BackgroundTask.FOCUS_FIRST));
    }

    /**
     * Switches the shown category, saves it under "category", rebuilds the grid and repaints every
     * category row. Choosing the category that is already selected does nothing.
     */
    public final void selectCategory(String categoryId) {
        if (selectedCategory.equals(categoryId)) {
            return;
        }

        selectedCategory = categoryId;
        getSharedPreferences(PREFS_LIVE, MODE_PRIVATE)
                .edit().putString("category", selectedCategory).apply();

        filterChannels(selectedCategory);

        // Each row's tag holds its category id, so the selected look follows the tag and the
        // focused look follows the view's focus.
        for (Iterator<View> iterator = categoryViews.iterator(); iterator.hasNext(); ) {
            View category = iterator.next();
            category.setBackground(tileBackground(
                    category.hasFocus(),
                    categoryId.equals(category.getTag())));
        }
    }

    /**
     * Refills visibleChannels for a category in catalogue order and restarts the grid at the top.
     * "__favorites__" selects by the favorites set; every other id selects channels whose
     * categoryByChannel entry equals it, so channels without a mapping never appear there.
     */
    public final void filterChannels(String categoryId) {
        visibleChannels.clear();

        Iterator<ChannelItem> channels = allChannels.iterator();
        while (channels.hasNext()) {
            ChannelItem channel = channels.next();
            boolean visible = categoryId.equals("__favorites__")
                    ? favorites.contains(channel.id)
                    : categoryId.equals(categoryByChannel.get(channel.id));
            if (visible) {
                visibleChannels.add(channel);
            }
        }

        // The grid and its tile list are cleared together so tile positions keep matching
        // visibleChannels.
        channelGrid.removeAllViews();
        channelViews.clear();
        selectedIndex = 0;
        gridScroll.scrollTo(0, 0);
        // The new generation makes any batch still posted for the earlier list return without
        // adding tiles.
        final int generation = ++tileGeneration;
        addChannelTiles(0, generation);

        // An empty list gets one text child instead of tiles; updateColumns later stretches it to
        // the grid width.
        if (visibleChannels.isEmpty()) {
            String message = categoryId.equals("__favorites__")
                    ? "No favorites yet. Hold OK on a channel to add it."
                    : "No channels in this category";
            TextView empty = makeLabel(message, 16, 0xFFFFFFFF);
            GridLayout.LayoutParams parameters = new GridLayout.LayoutParams();
            // Before layout, getWidth is 0, so the 180 dp minimum is used.
            parameters.width = Math.max(dp(180), gridScroll.getWidth() - dp(20));
            channelGrid.addView(empty, parameters);
        }
    }

    /**
     * Appends tiles from startIndex for at most 48 channels, so a big category is not built in one
     * pass. A call whose generation is no longer current, or made after destruction, adds nothing.
     * Each tile's listeners get its index in visibleChannels, which stays valid because tiles are
     * only ever appended in order.
     */
    public final void addChannelTiles(int startIndex, int generation) {
        if (generation != tileGeneration || isDestroyed()) {
            return;
        }

        int endIndex = Math.min(startIndex + 48, visibleChannels.size());

        for (int index = startIndex; index < endIndex; index++) {
            ChannelItem channel = visibleChannels.get(index);

            LinearLayout tile = new LinearLayout(this);
            tile.setOrientation(LinearLayout.VERTICAL);
            setPaddingDp(tile, 6, 6, 6, 4);
            tile.setFocusable(true);

            // Tiles start with no background or elevation; the focus listener set below decides
            // how a tile looks.
            tile.setBackground(null);
            tile.setElevation(0.0F);

            ImageView logo = new ImageView(this);
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setPaddingDp(logo, 4, 4, 4, 4);
            tile.addView(logo, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(90)));
            loadLogo(channel.logoUrl, logo);

            // A leading star marks favorites; the long-click listener gets the name view so it can
            // update that label.
            String prefix = favorites.contains(channel.id) ? "\u2605 " : "";
            TextView name = makeLabel(prefix + channel.name, 15, C_TEXT);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setGravity(Gravity.CENTER);
            name.setShadowLayer(dp(3), 0, dp(1), 0xFF000000);

            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(35));
            nameParams.topMargin = dp(1);
            tile.addView(name, nameParams);

            // 128×138 dp plus 5 dp margins on each side is the 138 dp column that calculateColumns
            // divides by; updateColumns later replaces the width.
            GridLayout.LayoutParams tileParams = new GridLayout.LayoutParams();
            tileParams.width = dp(128);
            tileParams.height = dp(138);

            int margin = dp(5);
            tileParams.setMargins(margin, margin, margin, margin);
            channelGrid.addView(tile, tileParams);
            channelViews.add(tile);

            tile.setOnFocusChangeListener(new FocusHighlightListener(this, tile, name, index));
            tile.setOnClickListener(new ChannelClickListener(this, channel, 0));

            tile.setOnLongClickListener(new FavoriteLongClickListener(this, channel, name));
            tile.setOnKeyListener(new ChannelLeftKeyListener(this, index));
        }

        // Newly added tiles get the current column width right away.
        updateColumns();
    }

    /**
     * Recreates the category column with a Favorites row, id "__favorites__", followed by the
     * loaded categories. The row whose id equals selectedCategory is drawn as selected.
     */
    public final void rebuildCategories() {
        categoryViews.clear();
        categoryList.removeAllViews();

        ArrayList<ChannelItem> values = new ArrayList<>();
        values.add(new ChannelItem("__favorites__", "Favorites", ""));
        values.addAll(categories);

        for (Iterator<ChannelItem> iterator = values.iterator(); iterator.hasNext(); ) {
            ChannelItem category = iterator.next();
            TextView row = makeLabel(category.name, 19, C_TEXT);
            setPaddingDp(row, 14, 0, 10, 0);
            row.setSingleLine(true);
            row.setFocusable(true);
            row.setBackground(tileBackground(false, selectedCategory.equals(category.id)));

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(57));
            rowParams.bottomMargin = dp(5);
            categoryList.addView(row, rowParams);
            categoryViews.add(row);
            // The tag is the category id that selectCategory compares when repainting rows.
            row.setTag(category.id);

            row.setOnFocusChangeListener(new ChannelFocusListener(this, category, row));
            // The mode argument 1 tells the shared click listener that this is a category row;
            // tiles pass 0.
            row.setOnClickListener(new ChannelClickListener(this, category, 1));
            row.setOnKeyListener(new ChannelRightKeyListener(this));
        }
    }

    /**
     * Works out how many 138 dp columns fit in the given pixel width, with at least one. At
     * density 2, a width of 1920 px with no padding gives 1920 / 276 = 6 columns.
     */
    public final void calculateColumns(int width) {
        // A tile is 128 dp wide with a 5 dp margin on each side
        int inner = width - channelGrid.getPaddingLeft() - channelGrid.getPaddingRight();
        columnCount = Math.max(1, inner / dp(138));
        if (channelGrid.getColumnCount() != columnCount) {
            // Tiles drop the cells of the last layout and flow into the new columns
            for (View tile : channelViews) {
                GridLayout.LayoutParams cell = (GridLayout.LayoutParams) tile.getLayoutParams();
                cell.rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
                cell.columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
                tile.setLayoutParams(cell);
            }
            channelGrid.setColumnCount(columnCount);
        }
        // Runs even when the column count is unchanged, so tile widths follow the new width.
        updateColumns();
    }

    /**
     * Shares the grid's inner width evenly among the columns and takes off 10 dp of margin per
     * tile. At density 2, 1656 px over 6 columns gives 276 − 20 = 256 px. Does nothing before the
     * grid has been measured.
     */
    public final void updateColumns() {
        int width = gridScroll.getWidth()
                - channelGrid.getPaddingLeft()
                - channelGrid.getPaddingRight();
        if (width <= 0) {
            return;
        }

        // With no tiles, the only child is the empty-category message, which is widened to the
        // full grid width.
        if (channelViews.isEmpty() && channelGrid.getChildCount() > 0) {
            ViewGroup.LayoutParams hint = channelGrid.getChildAt(0).getLayoutParams();
            hint.width = width;
            channelGrid.getChildAt(0).setLayoutParams(hint);
        }

        int tileWidth = Math.max(1, width / columnCount - dp(10));

        Iterator<View> tiles = channelViews.iterator();
        while (tiles.hasNext()) {
            View tile = tiles.next();
            GridLayout.LayoutParams parameters = (GridLayout.LayoutParams) tile.getLayoutParams();
            // setLayoutParams is called only for tiles whose width has changed, to avoid needless
            // relayout.
            if (parameters.width != tileWidth) {
                parameters.width = tileWidth;
                tile.setLayoutParams(parameters);
            }
        }

        updatePageIndicator();
    }

    /**
     * Shows "current / total" pages in the title, with one page equal to one scroll-view height. A
     * 2500 px grid in a 900 px view gives (2500 + 899) / 900 = 3 pages, and a scroll of 1000 px is
     * page 1000 / 900 + 1 = 2. The result is never below 1 and never above the total.
     */
    public final void updatePageIndicator() {
        if (titleView != null && gridScroll != null) {
            int rowHeight = Math.max(1, gridScroll.getHeight());
            int totalRows = Math.max(
                    1,
                    (channelGrid.getHeight() + rowHeight - 1) / rowHeight);
            int currentRow = Math.min(
                    totalRows,
                    gridScroll.getScrollY() / rowHeight + 1);
            titleView.setText("NOVA LIVE"
                    + "     " + currentRow + " / " + totalRows
                    + "     \u2022     Hold OK: Favorite"
                    + "     \u2022     0\u20139: Channel");
        }
    }

    /**
     * Plays a channel and hides the overlay. If the channel is not in the shown list but has a
     * known category, that category is selected first so the grid contains it. The channel and
     * category are saved, the player is made on first use, and the status check is rescheduled 18
     * s after each switch.
     */
    public final void playChannel(ChannelItem channel) {
        if (isFinishing() || this.isDestroyed()) {
            return;
        }

        // This path sets selectedCategory directly instead of calling selectCategory, so both
        // lists are rebuilt even when the category id is the same.
        if (!visibleChannels.contains(channel)) {
            String actualCategory = categoryByChannel.get(channel.id);
            if (actualCategory != null) {
                selectedCategory = actualCategory;
                rebuildCategories();
                filterChannels(selectedCategory);
            }
        }

        currentChannel = channel;

        getSharedPreferences(PREFS_LIVE, MODE_PRIVATE)
                .edit()
                .putString("channel", channel.id)
                .putString("category", selectedCategory)
                .apply();

        // Create the player on first use and attach the view and state listener
        if (player == null) {
            o_2 builder = new o_2(this);
            t.a_2.h(!builder.t_3);
            builder.t_3 = true;
            player = new C_2(builder);
            // The view is attached and the state listener added only here, once, when the player
            // is first made.
            playerView.setPlayer(player);

            player.l.a(new PlayerStateListener(this));
        }

        // Any earlier message is hidden and the loading bar shown until the state listener reports
        // progress.
        messageView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        overlayVisible = false;
        browseLayer.setVisibility(View.GONE);

        // Focus moves to the host view, so keys go to the activity while video is full screen.
        focusHost.setFocusableInTouchMode(true);
        focusHost.requestFocus();

        String streamUrl = baseUrl + "/live/" + Uri.encode(username) + "/" + Uri.encode(password)
                + "/" + channel.id + ".ts";
        Uri uri = Uri.parse(streamUrl);

        // Build the media item for the stream
        s_2 clippingBuilder = new s_2();
        List streamKeys = Collections.emptyList();
        Y_2 subtitles = Y_2.j;
        q.v_2 liveBuilder = new q.v_2();
        y_2 requestMetadata = y_2.a;
        x_2 localConfiguration = uri != null
                ? new x_2(uri, null, null, streamKeys, subtitles, -9223372036854775807L)
                : null;
        A_2 mediaItem = new A_2("", new q.u_2(clippingBuilder), localConfiguration,
                new q.w_2(liveBuilder), D_2.y, requestMetadata);

        // Replace the current playlist with the new item
        Y_2 mediaItems = G_2.n(mediaItem);
        player.R();
        // Each media item is turned into a source through the player's q_3 factory before the old
        // playlist is removed.
        ArrayList mediaSources = new ArrayList();
        for (int index = 0; index < mediaItems.i; index++) {
            A_2 item = (A_2) mediaItems.get(index);
            mediaSources.add(player.q_3.c(item));
        }
        player.R();
        player.w(player.i0);
        player.s();
        player.H++;
        ArrayList holders = player.o;
        // Every existing holder is removed, and the int array of L is rebuilt without the removed
        // positions. Values from 0 to removed−1 are dropped and larger values move down by
        // removed: {3,0,2,1} with removed 2 becomes {1,0}. The new object gets a Random seeded
        // from the old one's nextLong.
        if (!holders.isEmpty()) {
            int removed = holders.size();
            for (int index = removed - 1; index >= 0; index--) {
                holders.remove(index);
            }
            d0_2 shuffleOrder = player.L;
            int[] shuffled = shuffleOrder.b;
            int[] remaining = new int[shuffled.length - removed];
            int skipped = 0;
            for (int index = 0; index < shuffled.length; index++) {
                int value = shuffled[index];
                if (value >= 0 && value < removed) {
                    skipped++;
                } else {
                    int target = index - skipped;
                    if (value >= 0) {
                        value -= removed;
                    }
                    remaining[target] = value;
                }
            }
            player.L = new d0_2(remaining, new Random(shuffleOrder.a.nextLong()));
        }
        // The new holders are inserted from index 0, and L is then extended by the number added.
        ArrayList addedHolders = new ArrayList();
        for (int index = 0; index < mediaSources.size(); index++) {
            V_2 holder = new V_2((E.a_2) mediaSources.get(index), player.p);
            addedHolders.add(holder);
            holders.add(index, new x.B_2(holder.b, holder.a));
        }
        player.L = player.L.a(addedHolders.size());
        b0_2 timeline = new b0_2(holders, player.L);
        boolean timelineEmpty = timeline.p();
        int windowCount = timeline.d;
        if (!timelineEmpty && -1 >= windowCount) {
            throw new q.r_2();
        }
        // Start index −1 or state 1 keep the seek state's value; otherwise the state is 2 when the
        // start index lies inside a non-empty timeline and 4 when it does not.
        int startIndex = timeline.a(player.G);
        X_2 seekState = player.C(player.i0, timeline,
                player.D(timeline, startIndex, -9223372036854775807L));
        int playbackState = seekState.e;
        if (startIndex != -1 && playbackState != 1) {
            if (!timeline.p() && startIndex < windowCount) {
                playbackState = 2;
            } else {
                playbackState = 4;
            }
        }
        X_2 newState = seekState.g(playbackState);
        long startPositionMs = w_2.G(-9223372036854775807L);
        d0_2 shuffleOrder = player.L;
        // Message 17, carrying the new holders, order, start index and position, is posted to the
        // internal object k, and P then publishes newState.
        player.k.m.a(17, new x.E_2(addedHolders, shuffleOrder, startIndex, startPositionMs)).b();
        player.P(newState, 0,
                !player.i0.b.a.equals(newState.b.a) && !player.i0.a.p(),
                4, player.t(newState), -1, false);
        player.F();

        // Start playback
        player.R();
        // The result of B.c picks the second argument of O: −1 maps to 2, every other result to 1.
        int focusResult = player.B.c(player.y(), true);
        player.O(focusResult, focusResult == -1 ? 2 : 1, true);
        updateInfoBar();

        // Removing the earlier status check before posting keeps only one pending, 18 s after the
        // latest channel switch.
        mainHandler.removeCallbacks(statusCheck);
        mainHandler.postDelayed(statusCheck, 18000);
    }

    /**
     * Shows the playing channel's name, number and logo while the overlay is hidden, and hides the
     * bar while the overlay is shown. The number is the 1-based position in allChannels padded to
     * three digits: index 6 shows "007", and a channel not found shows "000".
     */
    public final void updateInfoBar() {
        if (currentChannel == null) {
            return;
        }

        // Any earlier auto-hide is cancelled first, so a new channel always gets the full 5 s.
        mainHandler.removeCallbacks(infoHider);
        if (overlayVisible) {
            infoBar.setVisibility(View.GONE);
            return;
        }

        infoBar.setVisibility(View.VISIBLE);
        channelNameView.setText(currentChannel.name);
        channelNumberView.setText(String.format(
                Locale.US,
                "%03d",
                allChannels.indexOf(currentChannel) + 1));
        loadLogo(currentChannel.logoUrl, logoView);

        // Hide the info bar later only once the player is ready
        if (player != null && player.y() == 3) {
            // Only a y() result of 3 schedules the auto-hide; in any other state the bar stays
            // until a later call.
            mainHandler.postDelayed(infoHider, 5000);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes only playback that onStop paused, and clears the flag so this is done once per
        // stop.
        if (playbackPaused && player != null) {
            playbackPaused = false;
            player.R();
            int state = player.y();
            int focusResult = player.B.c(state, true);
            player.O(focusResult, focusResult == -1 ? 2 : 1, true);
        }
    }

    @Override
    public final void onStop() {
        // Leaving the screen cancels a pending double-back exit and hides its hint at once.
        backPressTimer.a = -1L;
        exitHintHider.run();
        playbackPaused = true;
        if (player != null) {
            player.R();
            int state = player.y();
            int focusResult = player.B.c(state, false);
            player.O(focusResult, focusResult == -1 ? 2 : 1, false);
        }
        // A half-typed channel number is dropped, so it cannot switch channels after the user
        // returns.
        mainHandler.removeCallbacks(digitTimeout);
        digitBuffer = "";
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Both counters move past every running LoadTask and posted tile batch, so these no longer
        // match after destruction.
        loadGeneration++;
        tileGeneration++;
        // A null token removes all queued callbacks and messages, including the info, exit-hint,
        // digit and status tasks.
        mainHandler.removeCallbacksAndMessages(null);

        // Release the player and everything it holds
        if (player != null) {
            // The view lets go of the player before the release steps that follow.
            playerView.setPlayer(null);
            C_2 released = player;
            StringBuilder message = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(released)))
                    .append(" [AndroidXMedia3/1.4.1] [")
                    .append(w_2.e).append("] [");
            String registeredNames;
            synchronized (B_2.class) {
                registeredNames = B_2.b;
            }
            t.a_2.p("ExoPlayerImpl", message.append(registeredNames).append("]").toString());
            released.R();
            // The AudioTrack field P is released only below API 21; the spatializer cleanup
            // further down runs only from API 32.
            int sdkInt = w_2.a;
            if (sdkInt < 21) {
                AudioTrack track = released.P;
                if (track != null) {
                    track.release();
                    released.P = null;
                }
            }
            released.A.a();
            d_2 audioFocus = released.B;
            audioFocus.c = null;
            audioFocus.a();
            audioFocus.b(0);
            H_2 internal = released.k;
            boolean internalReleased;
            // The check and the release request on k run while holding k's lock. When k is already
            // marked released, or its looper thread has died, the release counts as done.
            synchronized (internal) {
                if (!internal.E_3 && internal.o.getThread().isAlive()) {
                    internal.m.e(7);
                    internal.j0(new n_2(1, internal), internal.z);
                    internalReleased = internal.E_3;
                } else {
                    internalReleased = true;
                }
            }
            // When k did not report release, event 10 carrying a B.b_2(26) value is sent through
            // the listener set l.
            if (!internalReleased) {
                released.l.e(10, new B.b_2(26));
            }
            released.l.d();
            released.i.a.removeCallbacksAndMessages(null);
            // Listeners whose b is the analytics collector are flagged and removed. Removing
            // inside the loop is allowed because a CopyOnWriteArrayList iterator walks a snapshot.
            H.d_2 bandwidthMeter = released.t_3;
            e_2 analytics = released.r;
            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) ((H.g_2) bandwidthMeter).b.f;
            for (H.c_2 listener : (CopyOnWriteArrayList<H.c_2>) listeners) {
                if (listener.b == analytics) {
                    listener.c = true;
                    listeners.remove(listener);
                }
            }
            X_2 playbackInfo = released.i0;
            if (playbackInfo.p) {
                released.i0 = playbackInfo.a();
            }
            X_2 idleInfo = released.i0.g(1);
            released.i0 = idleInfo;
            X_2 resetInfo = idleInfo.b(idleInfo.b);
            released.i0 = resetInfo;
            resetInfo.q_3 = resetInfo.s;
            released.i0.r = 0L;
            e_2 analyticsCollector = released.r;
            t.s_2 analyticsHandler = analyticsCollector.m;
            t.a_2.i(analyticsHandler);
            analyticsHandler.c(new C.h_2(6, analyticsCollector));
            // The spatializer listener and its handler are cleared under the track selector's lock
            // c.
            G.s_2 trackSelector = (G.s_2) released.h;
            Object lock = trackSelector.c;
            synchronized (lock) {
                if (sdkInt >= 32) {
                    G.n_2 spatializerWrapper = trackSelector.h;
                    if (spatializerWrapper != null) {
                        m_2 spatializerListener = (m_2) spatializerWrapper.d;
                        if (spatializerListener != null && spatializerWrapper.c != null) {
                            ((Spatializer) spatializerWrapper.b)
                                    .removeOnSpatializerStateChangedListener(spatializerListener);
                            ((Handler) spatializerWrapper.c).removeCallbacksAndMessages(null);
                            spatializerWrapper.c = null;
                            spatializerWrapper.d = null;
                        }
                    }
                }
            }
            trackSelector.a = null;
            trackSelector.b = null;
            released.H();
            // The Surface field R is released and cleared.
            Surface surface = released.R;
            if (surface != null) {
                surface.release();
                released.R = null;
            }
            released.c0 = s.c_2.b;
            // Clearing the field means a later playChannel would build a new player.
            player = null;
        }

        // shutdownNow drops queued loads and interrupts the one running, if any.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Handles keys only once inputEnabled is set. Digits from the top row or keypad build a
     * channel number of up to four digits; OK during playback opens the browser; up and down
     * during playback step through allChannels with wrap-around.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!inputEnabled) {
            return super.onKeyDown(keyCode, event);
        }

        int digit = -1;
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            digit = keyCode - KeyEvent.KEYCODE_0;
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0
                && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            digit = keyCode - KeyEvent.KEYCODE_NUMPAD_0;
        }

        if (digit >= 0) {
            // A fifth digit starts a new number: "1234" followed by 5 becomes "5".
            if (digitBuffer.length() >= 4) {
                digitBuffer = "";
            }
            digitBuffer += digit;
            numberInput.setText(digitBuffer);
            numberInput.setVisibility(View.VISIBLE);
            // Each digit restarts the 1100 ms timeout, so the number is acted on only after the
            // typing stops.
            mainHandler.removeCallbacks(digitTimeout);
            mainHandler.postDelayed(digitTimeout, 1100);
            return true;
        }

        if (!overlayVisible
                && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            // The key-up of this OK press is marked to be dropped, so it cannot also click the
            // tile that gets focus in the browser.
            okPending = true;
            showBrowser();
            return true;
        }

        if (!overlayVisible
                && (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && currentChannel != null && !allChannels.isEmpty()) {
            // Up moves to the next catalogue position and down to the previous one; the modulo
            // wraps, so down at index 0 goes to the last channel.
            int next = allChannels.indexOf(currentChannel)
                    + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1 : -1);
            playChannel(allChannels.get(
                    (next + allChannels.size()) % allChannels.size()));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Any key other than back cancels a pending double-back exit. Repeated back-down events
        // from a held key are consumed, so holding back does not count as a second press.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                backPressTimer.a = -1L;
                exitHintHider.run();
            } else if (event.getRepeatCount() > 0) {
                return true;
            }
        }

        // Swallow the key-up of the OK press that opened the browser
        if (okPending && event.getAction() == KeyEvent.ACTION_UP
                && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            okPending = false;
            return true;
        }

        // All other events go to the default dispatch, which calls onKeyDown and the focused
        // view's listeners.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Decides between three actions. With a channel playing and the overlay open, back hides the
     * overlay (0). Otherwise a second back within 2000 ms exits (2), and a first press records the
     * time and shows a hint (1). A press at 10000 ms followed by one at 11500 ms exits; a second
     * press at 12500 ms only re-arms.
     */
    @Override
    public final void onBackPressed() {
        int action;
        if (inputEnabled && overlayVisible && currentChannel != null) {
            backPressTimer.a = -1L;
            action = 0;
        } else {
            long now = SystemClock.elapsedRealtime();
            long timerElapsed = backPressTimer.a;
            // The now >= timerElapsed check rejects a stored time that lies in the future.
            if (timerElapsed >= 0
                    && now >= timerElapsed
                    && now - timerElapsed <= 2000) {
                backPressTimer.a = -1L;
                action = 2;
            } else {
                backPressTimer.a = now;
                action = 1;
            }
        }

        if (action == 0) {
            overlayVisible = false;
            browseLayer.setVisibility(View.GONE);
            focusHost.setFocusableInTouchMode(true);
            focusHost.requestFocus();
            return;
        }

        if (action == 2) {
            finish();
            return;
        }

        FrameLayout root = findViewById(android.R.id.content);
        // The hint is created again when it is missing or its parent is not the current content
        // root, which happens after setContentView has replaced the content.
        if (exitHint == null || exitHint.getParent() != root) {
            exitHint = makeLabel("Press back again to exit.", 16, C_TEXT);
            exitHint.setGravity(Gravity.CENTER);
            setPaddingDp(exitHint, 20, 10, 20, 10);
            exitHint.setBackground(tileBackground(true, false));
            exitHint.setElevation(dp(24));

            FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            parameters.bottomMargin = dp(24);
            root.addView(exitHint, parameters);
        }

        exitHint.setVisibility(View.VISIBLE);
        // The hint hides after the same 2000 ms window in which a second back press exits.
        mainHandler.removeCallbacks(exitHintHider);
        mainHandler.postDelayed(exitHintHider, 2000);
    }

    /**
     * Calls player_api.php with the URL-encoded credentials and an optional action, and returns
     * the body as one string. The action is appended without encoding, and an empty action leaves
     * out the parameter. Timeouts are 15 s; IOExceptions, including error statuses raised by
     * getInputStream, reach the caller.
     */
    public final String callPlayerApi(String action) throws IOException {
        StringBuilder endpoint = new StringBuilder();
        endpoint.append(baseUrl)
                .append("/player_api.php?username=")
                .append(URLEncoder.encode(username, "UTF-8"))
                .append("&password=")
                .append(URLEncoder.encode(password, "UTF-8"));
        if (!action.isEmpty()) {
            endpoint.append("&action=").append(action);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint.toString())
                .openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // The body is read as UTF-8; try-with-resources closes the reader and the finally
            // block disconnects.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                StringBuilder response = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    response.append(line);
                }
                return response.toString();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Checks an RSA SHA-256 signature over JSON against the public key of the certificate in
     * R.raw.dns_signing_certificate. The JSON is first stripped of whitespace outside string
     * literals, so a pretty-printed copy verifies the same as the compact text. Empty input and
     * any exception give false.
     */
    public final boolean verifySignature(String canonicalJson, String signatureBase64) {
        if (canonicalJson.isEmpty() || signatureBase64.isEmpty()) {
            return false;
        }

        try {
            InputStream inputStream = getResources()
                    .openRawResource(R.raw.dns_signing_certificate);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            PublicKey publicKey = certificateFactory.generateCertificate(inputStream).getPublicKey();
            inputStream.close();

            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);

            // Drop whitespace outside JSON string literals before verifying
            StringBuilder minimizedJson = new StringBuilder();
            // inString tracks whether the scan is inside a quoted literal, and escaped marks that
            // the previous character was a backslash in one.
            boolean inString = false;
            boolean escaped = false;
            for (int index = 0; index < canonicalJson.length(); index++) {
                char current = canonicalJson.charAt(index);
                if (inString) {
                    minimizedJson.append(current);
                    // After a backslash, the next character is copied without being read, so \"
                    // does not end the string: "a\"b" stays whole.
                    if (escaped) {
                        escaped = false;
                    } else if (current == '\\') {
                        escaped = true;
                    } else if (current == '"') {
                        inString = false;
                    }
                } else if (current == '"') {
                    minimizedJson.append(current);
                    inString = true;
                } else if (!Character.isWhitespace(current)) {
                    // Outside strings only whitespace is dropped: { "a" : "x y" } becomes {"a":"x
                    // y"}.
                    minimizedJson.append(current);
                }
            }

            verifier.update(
                    minimizedJson.toString().getBytes(StandardCharsets.UTF_8));
            // Line breaks inside the Base64 signature are removed before decoding.
            byte[] signatureBytes = Base64.decode(
                    signatureBase64.replaceAll("\\s", ""),
                    Base64.DEFAULT);
            return verifier.verify(signatureBytes);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Shows a channel logo in an ImageView from memory cache, a default image or a background
     * load. Checks run in order: a cached bitmap, an empty key, a failure under 30 s old, then
     * joining or starting a load task. The view's tag holds the key it last asked for, so callers
     * can reuse views for other channels.
     */
    public final void loadLogo(String logoUrl, ImageView target) {
        LogoLoader loader;
        // One shared loader for the process; it gets the application context, which outlives this
        // activity.
        synchronized (LogoLoader.class) {
            if (LogoLoader.instance == null) {
                LogoLoader.instance = new LogoLoader(getApplicationContext());
            }
            loader = LogoLoader.instance;
        }
        String resolved = LogoUrl.resolve(logoUrl, baseUrl);
        // The info bar logo is loaded ahead of the grid tiles
        boolean priority = target == logoView;
        String key = LogoUrl.resolve(resolved, null);
        boolean sameKey = key.equals(target.getTag());
        target.setTag(key);
        Bitmap cached = loader.memoryCache.get(key);
        if (cached != null) {
            // The cached bitmap is set only when the view shows a different one, which avoids a
            // needless redraw.
            if (!(target.getDrawable() instanceof BitmapDrawable)
                    || ((BitmapDrawable) target.getDrawable()).getBitmap() != cached) {
                target.setImageBitmap(cached);
            }
        } else if (key.isEmpty()) {
            target.setImageResource(R.drawable.elvonex_channel_default);
        } else {
            // Recently failed logos are not retried for 30 seconds
            Long failedAt = loader.failures.get(key);
            if (failedAt != null && SystemClock.elapsedRealtime() - failedAt < 30000L) {
                target.setImageResource(R.drawable.elvonex_channel_default);
            } else {
                // The loading placeholder replaces the image only for a new key or an empty view,
                // so asking again for the same logo does not flicker.
                if (!sameKey || target.getDrawable() == null) {
                    target.setImageResource(R.drawable.channel_logo_loading);
                }
                synchronized (loader.pendingLoads) {
                    LogoLoadTask task = loader.pendingLoads.get(key);
                    // A load already pending for this key gets the view as another target. For a
                    // priority target, a task that is not running and that networkExecutor gives
                    // up is moved to diskExecutor.
                    if (task != null) {
                        task.addView(target);
                        if (priority && !task.running && loader.networkExecutor.remove(task)) {
                            try {
                                loader.diskExecutor.execute(task);
                            } catch (RejectedExecutionException rejected) {
                                // A rejected task is removed from pendingLoads so a later call can
                                // queue the key again.
                                loader.pendingLoads.remove(task.url);
                            }
                        }
                    } else if (loader.pendingLoads.size() < 104) {
                        // New loads start only while fewer than 104 are pending; past that the
                        // view keeps its placeholder until a later call.
                        LogoLoadTask created = new LogoLoadTask(loader, key);
                        created.addView(target);
                        loader.pendingLoads.put(key, created);
                        try {
                            (priority ? loader.diskExecutor : loader.networkExecutor).execute(created);
                        } catch (RejectedExecutionException rejected) {
                            loader.pendingLoads.remove(created.url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the loading bar with a text message over the player.
     */
    public final void showMessage(String message) {
        loadingBar.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public final void setPaddingDp(View view, int left, int top, int right, int bottom) {
        view.setPadding(dp(left), dp(top), dp(right), dp(bottom));
    }

    /**
     * Builds the bold text view used for every label and row; vertical centring puts single-line
     * text in the middle of fixed-height rows.
     */
    public final TextView makeLabel(String text, float size, int color) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(size);
        label.setTextColor(color);
        label.setTypeface(null, android.graphics.Typeface.BOLD);
        label.setGravity(Gravity.CENTER_VERTICAL);
        return label;
    }

    /**
     * Converts dp to pixels and truncates: dp(5) at density 1.5 is 7.5, which becomes 7 px.
     */
    public final int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final GradientDrawable makeRoundedBackground(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    /**
     * Background for rows, tiles and the exit hint, with focus taking precedence over selection.
     * Focused items get a bright gold gradient and a 2 dp border; selected items a dimmer, partly
     * transparent gold gradient and a 1 dp border; other items a near-black translucent gradient
     * and a faint 1 dp border. All have 10 dp corners.
     */
    public final GradientDrawable tileBackground(boolean focused, boolean selected) {
        int[] colors;
        if (focused) {
            colors = new int[]{0xFFDCA51D, 0xFF82500E, 0xFF0B0B0E};
        } else if (selected) {
            colors = new int[]{0xE56E4C12, 0xE52A2113, 0xDE0B0B0E};
        } else {
            colors = new int[]{0xC0121214, 0xB909090B};
        }

        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        drawable.setCornerRadius(dp(10));

        int strokeWidth = dp(focused ? 2 : 1);

        int strokeColor = focused ? 0xFFFFD46A
                : (selected ? 0xFF8C6B2D : 0x303D372A);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
