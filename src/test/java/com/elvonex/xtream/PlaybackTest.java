/*
 * Tests playback against the panel. Clicking a tile streams that channel, and the info bar hides
 * about 5 s after the stream is ready. The player's error states produce their messages, with a
 * no-answer host timing out after 17.9 to 18.1 s. Digit keys select a channel number after a short
 * pause. Remote keys open and close the browser and step through channels with wrap-around. Back
 * pressed twice within 2 s exits, the activity lifecycle pauses and releases the player, and audio
 * focus changes pause and resume it.
 */
package com.elvonex.xtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import x.C_2;
import x.H_2;

/** Jobs 6, 8, 9, 11 and 12: playing, channel numbers, remote keys, lifecycle and audio focus. */
public class PlaybackTest extends AppTestBase {

    void playNumber(int index) {
        // Indexes follow the catalogue order: 0 is One, 3 is Ends (stream 14) and 4 is Offline
        // (stream 15).
        activity.playChannel(activity.allChannels.get(index));
    }

    @Test public void clickingATileStreamsItAndTheInfoBarHidesOnceReady() {
        play();
        // Launching alone streams the first channel, stream 11.
        assertEquals(1, requests("/live/u/p/11.ts"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        idle(100);
        activity.channelViews.get(1).performClick();
        assertTrue(visible(activity.loadingBar));
        assertTrue(visible(activity.infoBar));
        // The number shown is the channel's position, zero-padded to three digits, so the second
        // channel is "002".
        assertEquals("002", activity.channelNumberView.getText().toString());
        assertEquals("Two", activity.channelNameView.getText().toString());
        await(() -> activity.player.y() == 3);
        assertEquals(1, requests("/live/u/p/12.ts"));
        assertFalse(visible(activity.loadingBar));
        // At 4.5 s the info bar is still visible; by 5.1 s it has hidden.
        idle(4500);
        assertTrue(visible(activity.infoBar));
        idle(600);
        assertFalse(visible(activity.infoBar));
    }

    @Test public void playerStatesShowWhyAChannelDoesNotPlay() throws Exception {
        play();
        playNumber(3);
        await(() -> shows("Stream ended \u2014 press OK to choose a channel"));
        playNumber(4);
        await(() -> shows("Unable to play this channel \u2014 press OK to retry or choose another"));
        activity.baseUrl = silentHost();
        // The silent host accepts the connection but never answers. The error appears between 17.9
        // s and 18.1 s, and its wording drops the "retry" offer.
        playNumber(0);
        idle(17900);
        assertFalse(shows("Unable to play this channel \u2014 press OK to choose another"));
        idle(200);
        assertTrue(shows("Unable to play this channel \u2014 press OK to choose another"));
    }

    @Test public void digitsPlayThatChannelNumberAfterAPause() {
        play();
        key(KeyEvent.KEYCODE_2);
        assertTrue(shows("2"));
        // At 1 s the entered number has not been acted on yet; by 1.2 s the channel has switched
        // to 12.
        idle(1000);
        assertEquals("11", activity.currentChannel.id);
        idle(200);
        assertEquals("12", activity.currentChannel.id);
        assertFalse(visible(activity.numberInput));
    }

    @Test public void numberEntryKeepsFourDigitsAndRejectsUnknownNumbers() {
        play();
        // After four digits a fifth starts a new entry, so 1, 2, 3, 4 and then numpad 5 leave the
        // buffer at "5".
        for (int code : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_NUMPAD_5}) {
            key(code);
        }
        assertEquals("5", activity.digitBuffer);
        // "59" matches no channel, so the toast appears and the channel stays 11.
        key(KeyEvent.KEYCODE_9);
        idle(1200);
        assertEquals("Channel number not found", ShadowToast.getTextOfLatestToast());
        assertEquals("11", activity.currentChannel.id);
        // A buffer that is not a number is simply cleared when the timeout runs, and the channel
        // does not change.
        activity.digitBuffer = "x";
        activity.digitTimeout.run();
        assertEquals("", activity.digitBuffer);
        assertEquals("11", activity.currentChannel.id);
    }

    @Test public void remoteKeysOpenTheBrowserSwitchChannelsAndCloseIt() {
        play();
        // OK down only sets okPending. The up event is consumed and clears it, and the browser
        // appears once the looper runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(activity.okPending);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertFalse(activity.okPending);
        idle(100);
        assertTrue(visible(activity.browseLayer));
        assertTrue(activity.channelViews.get(0).isFocused());
        activity.onBackPressed();
        assertFalse(visible(activity.browseLayer));

        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("12", activity.currentChannel.id);
        // From 12, DOWN goes back to 11, and a second DOWN wraps around to the last channel.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(activity.allChannels.get(activity.allChannels.size() - 1), activity.currentChannel);
    }

    @Test public void backTwiceWithinTwoSecondsExits() {
        play();
        activity.onBackPressed();
        assertTrue(shows("Press back again to exit."));
        // The exit hint is gone 2.1 s after the first back press.
        idle(2100);
        assertFalse(shows("Press back again to exit."));
        // This press only starts a new two-second window; a third press 1.9 s later exits.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(1900);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test public void stopPausesResumePlaysAndDestroyReleasesThePlayer() {
        play();
        C_2 player = activity.player;
        assertTrue(player.x());
        // player.x() reads true while resumed, false after stop, and true again after resume.
        controller.pause().stop();
        assertFalse(player.x());
        controller.start().resume();
        assertTrue(player.x());
        H_2 internal = player.k;
        // Destroying the activity clears activity.player. The checks that follow read the player's
        // internal object and list, which were captured or are reachable through the old player
        // reference.
        controller.pause().stop().destroy();
        assertNull(activity.player);
        assertTrue(internal.E_3);
        assertTrue(player.t_3.b.f.isEmpty());
    }

    @Test public void audioFocusLossPausesAndGainResumes() {
        play();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the last audio focus request the app made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        C_2 player = activity.player;
        assertEquals(1, player.playCommand);
        // A transient loss moves playCommand from 1 to 0, and a gain moves it back to 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(20);
        assertEquals(0, player.playCommand);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(20);
        assertEquals(1, player.playCommand);
        // A loss that allows ducking sets B.state to 4.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        idle(20);
        assertEquals(4, player.B.state);
        // A permanent loss sets playCommand to -1 and B.state to 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(20);
        assertEquals(-1, player.playCommand);
        assertEquals(1, player.B.state);
    }
}
