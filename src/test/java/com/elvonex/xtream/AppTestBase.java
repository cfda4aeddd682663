/*
 * Base for the app's Robolectric tests. Before each test it clears LogoLoader.instance, writes a
 * catalogue of one account, three categories and 55 streams to a temp folder together with two
 * logo files, and starts a PanelServer on a free port. launch and launchAt point Launcher at a
 * host and login and then build a LiveActivity. await and idle drive the main looper, and the
 * other helpers read what the screen shows and count the panel's requests. After each test the
 * server is stopped and the silent socket, if one was opened, is closed.
 */
package com.elvonex.xtream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.live.LogoLoader;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import panel.PanelServer;

/** Starts the panel stand-in with the tests' data and launches the app against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    PanelServer panel;
    ServerSocket silent;
    ActivityController<LiveActivity> controller;
    LiveActivity activity;

    @Before public void startPanel() throws Exception {
        // Clearing the shared loader keeps each test from starting with logos cached by an earlier
        // test.
        LogoLoader.instance = null;
        // Category 3 gets no streams, and stream 15 has an empty logo field. Stream 13 points at a
        // logo file that is never copied into the folder.
        StringBuilder data = new StringBuilder("account\tu\tp\ncategory\t1\tNews\n"
                + "category\t2\tSports\ncategory\t3\tEmpty\n"
                + "stream\t11\t1\t/logos/red.png\tOne\tlive\n"
                + "stream\t12\t1\tlogos/green.png\tTwo\tlive\n"
                + "stream\t13\t1\t/logos/missing.png\tThree\tlive\n"
                + "stream\t14\t1\t{host}/logos/red.png\tEnds\t1880\n"
                + "stream\t15\t1\t\tOffline\toffline\n");
        // Adds streams 201 to 250, all in category 2, so the Sports category holds 50 channels.
        for (int n = 1; n <= 50; n++) {
            data.append("stream\t").append(200 + n).append("\t2\t\tSport ").append(n).append("\tlive\n");
        }
        Path dir = folder.newFolder("panel").toPath();
        Files.createDirectory(dir.resolve("logos"));
        for (String logo : new String[] {"red.png", "green.png"}) {
            // Only red.png and green.png are copied, taken from stubs/panel/logos relative to the
            // working directory.
            Files.copy(Paths.get("stubs/panel/logos", logo), dir.resolve("logos").resolve(logo));
        }
        // Port 0 lets the system pick a free port, and panel.url() reports the address that was
        // chosen.
        panel = PanelServer.start(0, Files.writeString(dir.resolve("data.tsv"), data));
    }

    @After public void stopPanel() throws Exception {
        panel.stop();
        if (silent != null) {
            silent.close();
        }
    }

    /** A host on 127.0.0.1 that takes connections and never answers. */
    String silentHost() throws Exception {
        // The socket is never accepted from, so connections wait in the backlog of 50 and no bytes
        // ever come back. The field is kept so that stopPanel can close it.
        silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        return "http://127.0.0.1:" + silent.getLocalPort();
    }

    LiveActivity launch(String login) {
        return launchAt(panel.url(), login);
    }

    LiveActivity launchAt(String host, String login) {
        Launcher.pointAt(host, login);
        // setup() runs the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(LiveActivity.class).setup();
        return activity = controller.get();
    }

    /** Launches with a saved login and waits until the first channel is ready. */
    LiveActivity play() {
        launch("u:p");
        // activity.player is checked for null first, because it stays null until the activity
        // creates it.
        await(() -> activity.player != null && activity.player.y() == 3);
        return activity;
    }

    /** Runs the main looper in step with real time until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) {
        // The loop runs at most 400 passes of 25 ms, which is 10 s. Each pass sleeps in real time
        // so background threads such as HTTP requests can progress, then advances the looper's
        // clock by the same 25 ms.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(25);
        }
        // Checking once more after the loop turns a timeout into an assertion failure.
        assertTrue(condition.getAsBoolean());
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void idle(long ms) {
        // Runs every main-looper task that falls due within the next ms milliseconds of
        // Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void key(int code) {
        Launcher.press(activity, code);
    }

    boolean shows(String text) {
        return Launcher.screen(activity).contains(text);
    }

    View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first and returns the first TextView, or subclass, whose text equals text
     * exactly, or null if none matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    long requests(String path) {
        // Counts only exact matches, including any query string.
        return panel.requests.stream().filter(path::equals).count();
    }

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
