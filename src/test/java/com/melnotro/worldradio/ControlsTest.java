/*
 * Robolectric tests of the playback controls on a running MediaPlayerService. Each test starts
 * station 0 through PlaybackTest, drives the sleep timer, notification actions, media button
 * intents or audio focus, lets the looper run with Harness.pass, then checks the player's
 * playWhenReady and the queue index; stopPlayer stops playback after each test. The
 * SystemMediaSession shadow carries MediaController transport calls into the service's session
 * callback.
 */
package com.melnotro.worldradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.radio.ui.SleepTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 to 15: the sleep timer, the notification's actions, media keys and headset presses,
 * audio focus and noisy output, each while a station of page 0 plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControlsTest.SystemMediaSession.class)
public class ControlsTest {

    /**
     * Plays the system between a MediaController and its MediaSession (under Robolectric the
     * session's binder is an empty proxy): each transport control reaches the session's callback.
     */
    @Implements(MediaController.TransportControls.class)
    public static class SystemMediaSession {
        /**
         * Each transport call becomes the session callback stub method for the same action.
         */
        @Implementation protected void play() { deliver("onPlay"); }
        @Implementation protected void pause() { deliver("onPause"); }
        @Implementation protected void skipToNext() { deliver("onNext"); }
        @Implementation protected void skipToPrevious() { deliver("onPrevious"); }

        static void deliver(String call) {
            // Reads the framework's private mCbStub field by reflection and calls the named method
            // on it with a caller package and two int arguments.
            Object session = Harness.service.mediaSession.getMediaSession();
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), call,
                    ClassParameter.from(String.class, "com.android.systemui"), ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1000));
        }
    }

    @After
    public void stopPlayer() {
        // Stops playback so the next test starts with a stopped service.
        PlaybackTest.stop();
    }

    static MainActivity playFirstStation() {
        MainActivity main = PlaybackTest.launchInUs();
        PlaybackTest.play(main, 0);
        return main;
    }

    static boolean playing() {
        // playWhenReady is the requested state, true even while the stream is still buffering.
        return Harness.service.player.getPlayWhenReady();
    }

    @Test
    public void sleepTimerCountsDownPausesAtZeroAndStops() {
        MainActivity main = playFirstStation();
        MediaPlayerService service = Harness.service;
        shadowOf(main).clickMenuItem(R.id.timer_menu);
        SleepTimer timer = main.sleepTimer;
        assertTrue(timer.popup.isShowing());
        // The bar counts minutes: 2 shows 02:00, and 1 later sets remainingSeconds to 60.
        timer.timeBar.setProgress(2);
        assertEquals("02:00", timer.timeText.getText().toString());
        timer.startStopButton.performClick();
        assertTrue(service.isProgressActive());
        assertEquals(main.getString(R.string.stop), timer.startStopText.getText().toString());
        // 118 or less means at least two seconds have ticked off 120; the pass lets the text catch
        // up.
        assertTrue(Harness.waitFor(60000, () -> service.remainingSeconds <= 118));
        Harness.pass(1000);
        assertTrue(timer.timeText.getText().toString().startsWith("01:5"));

        // Stopping the timer ends its thread but leaves the station playing.
        timer.startStopButton.performClick();
        assertFalse(service.isProgressActive());
        assertFalse(service.progressThread.isAlive());
        assertEquals(main.getString(R.string.start), timer.startStopText.getText().toString());
        Harness.pass(1000);
        assertTrue(playing());

        timer.timeBar.setProgress(1);
        timer.startStopButton.performClick();
        assertEquals(60, service.remainingSeconds);
        service.remainingSeconds = 1; // the last second of the minute
        // At zero the player pauses, the timer thread ends and the list row no longer marks the
        // station as playing.
        assertTrue(Harness.waitFor(60000, () -> !playing()));
        assertFalse(service.progressThread.isAlive());
        assertFalse(main.pagerAdapter.fullSearchPage.radioListAdapter.isPlaying);
    }

    @Test
    public void notificationActionsReachTheServiceAndCloseFinishesTheApp() {
        MainActivity main = playFirstStation();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // 101 is the id the service posts its notification under, on the channel named "TRadio".
        Notification note = shadowOf(manager).getNotification(101);
        assertEquals(Harness.service.channelId, note.getChannelId());
        assertEquals("TRadio", manager.getNotificationChannel("TRadio_chanel").getName().toString());
        assertEquals("Sunset Radio", shadowOf(note).getContentTitle().toString());
        assertEquals(4, note.actions.length);
        String[] titles = {"previous", "pause", "next", "close"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], note.actions[i].title.toString());

        // Action 1 pauses; the notification is then fetched again, so the second tap uses the
        // action the current notification holds.
        tap(note, 1);
        assertFalse(playing());
        tap(shadowOf(manager).getNotification(101), 1);
        assertTrue(playing());
        // The older notification's next, previous and close actions still work: the index moves
        // from 0 to 1 and back to 0, and close finishes the activity.
        tap(note, 2);
        assertEquals(1, main.playbackState.getIndex());
        tap(note, 0);
        assertEquals(0, main.playbackState.getIndex());
        tap(note, 3);
        assertTrue(main.isFinishing());
    }

    static void tap(Notification note, int action) {
        // The action's saved Intent is taken from its PendingIntent and handed straight to
        // onStartCommand, as a tap would deliver it.
        Harness.service.onStartCommand(shadowOf(note.actions[action].actionIntent).getSavedIntent(), 0, 2);
        Harness.pass(300);
    }

    @Test
    public void mediaKeysAndOneTwoOrThreeHeadsetPressesPlaySkipAndGoBack() throws Exception {
        MainActivity main = playFirstStation();
        Harness.service.pausePlayback();
        // Each key goes out as one ACTION_DOWN press; play-pause resumes the paused player.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1, 0);
        assertTrue(playing());
        press(KeyEvent.KEYCODE_MEDIA_NEXT, 1, 0);
        assertEquals(1, main.playbackState.getIndex());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1, 0);
        assertEquals(0, main.playbackState.getIndex());

        Harness.service.pausePlayback();
        // Headset presses are counted: one plays, two 335 ms apart skip forward, three 80 ms apart
        // go back. The 1100 ms sleeps keep each group apart from the one before.
        press(KeyEvent.KEYCODE_HEADSETHOOK, 1, 0);
        assertTrue(playing());
        Thread.sleep(1100);
        press(KeyEvent.KEYCODE_HEADSETHOOK, 2, 335);
        assertEquals(1, main.playbackState.getIndex());
        Thread.sleep(1100);
        press(KeyEvent.KEYCODE_HEADSETHOOK, 3, 80);
        assertEquals(0, main.playbackState.getIndex());
    }

    /**
     * Presses a key the given times, gap ms apart, as the system hands each press to the app's
     * receiver (the system copies each intent it is sent), then lets the service act.
     */
    static void press(int keyCode, int times, int gap) throws InterruptedException {
        Context system = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendBroadcast(Intent intent) {
                super.sendBroadcast(new Intent(intent));
            }
        };
        // A new receiver handles each press, with the gap slept between presses.
        for (int i = 0; i < times; i++) {
            if (i > 0) Thread.sleep(gap);
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            new MediaControlReceiver().onReceive(system, intent);
        }
        Harness.pass(300);
    }

    @Test
    public void focusLossPausesRegainResumesAndNoisyOutputPauses() {
        playFirstStation();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener is the one the service passed with its last audio focus request, made when
        // playback began.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Harness.pass(300);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Harness.pass(300);
        assertTrue(playing());

        // The noisy-output broadcast, sent when audio is about to move to the speaker, pauses the
        // player.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Harness.pass(300);
        assertFalse(playing());
        // regaining focus resumes only what a focus loss paused
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Harness.pass(300);
        assertFalse(playing());
    }
}
