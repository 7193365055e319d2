/*
 * Tests the rules below playback without the network flow. Metadata events are pushed straight
 * into the player's listener and the resulting broadcasts are recorded. PlaybackQueue is driven
 * directly for mode switches, index resets and wrap-around, then handed to the service to check
 * skipping. showTrackInfo is called directly to check history de-duplication. The headset, media
 * key and notification tests exercise MediaControlReceiver and buildNotification. Every test ends
 * with PlaybackTest.stop, because the tests share the static service and the activity receivers.
 */
package com.melnotro.worldradio;

import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.data.radio.PlaybackQueue;
import app.data.radio.Station;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules playback rests on: metadata parsing, queue moves, history de-duplication, headset timing, notification state. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    /**
     * Releases the player and unregisters the activity's receivers after each test, reusing
     * PlaybackTest's cleanup.
     */
    @After
    public void stopPlayer() {
        PlaybackTest.stop();
    }

    /**
     * Builds a Station whose stream path ends in the id and whose name is "Station " plus the id;
     * for example, station(7) is named "Station 7".
     */
    static Station station(int id) {
        return new Station(id, 0, 0, 0, "https://stations.example/stream/" + id, "Station " + id, "", false, 0, 0);
    }

    @Test
    public void icyAndTxxxParsingAndTheNoMetadataFallback() {
        MediaPlayerService service = Harness.startService();
        // A stream must be playing so that the service's player exists and holds its metadata
        // listener.
        service.playStream("https://stations.example/stream/3", false);
        // the service's metadata listener, as the player holds it
        Set<MetadataOutput> outputs = ReflectionHelpers.getField(service.player, "metadataOutputs");
        MetadataOutput listener = outputs.iterator().next();
        List<String> seen = PlaybackTest.record(service, "radiometa");
        Metadata[] events = {
                new Metadata(new IcyInfo(new byte[0], "Velvet Harbor - Paper Moon Motel", null)),
                new Metadata(new IcyInfo(new byte[0], "Station Jingle", null)),
                new Metadata(new IcyInfo(new byte[0], "", null)),
                new Metadata(new IcyInfo(new byte[0], " - ", null)),
                new Metadata(new TextInformationFrame("TXXX", "", "{\"artist\":\"Tessa Quill\",\"title\":\"Open Window\"}")),
                new Metadata(new TextInformationFrame("TXXX", "", "{\"title\":\"Open Window\"}")),
                new Metadata(new TextInformationFrame("TXXX", "", "{\"artist\":\"Tessa Quill\"}")),
                new Metadata(new TextInformationFrame("TXXX", "", "Open Window")),
                new Metadata(new TextInformationFrame("TIT2", null, "Open Window")),
                new Metadata(), // empty: nothing is sent
        };
        // The events are fed synchronously, and the looper is then idled so the queued broadcasts
        // reach the recorder before the comparison.
        for (Metadata event : events) listener.onMetadata(event);
        shadowOf(getMainLooper()).idle();
        String none = "no metadata";
        // Ten events give nine results because the empty Metadata sends nothing. An ICY title
        // without " - " becomes the artist with an empty title, while "" and " - " give no
        // metadata. A TXXX frame with a JSON artist and title gives both, and a JSON title alone
        // gets WRadio as its artist. A JSON artist alone, a plain-text TXXX frame and a TIT2 frame
        // all give no metadata.
        assertEquals(Arrays.asList("Velvet Harbor - Paper Moon Motel", "Station Jingle - ", none, none,
                "Tessa Quill - Open Window", "WRadio - Open Window", none, none, none), seen);

        // MainActivity without metadata shows the station's name and the app's title
        MainActivity main = PlaybackTest.launchInUs();
        // FULL_SEARCH at index 1 selects the second station on page 0, whose name the texts below
        // are expected to show.
        main.playbackState.setMode(PlaybackQueue.Mode.FULL_SEARCH, 1);
        // With an empty artist and title, the artist and full texts fall back to the station's
        // name and the title text to the app's name.
        main.showTrackInfo("", "", false);
        assertEquals("Pacific Wave Radio", main.artistText.getText().toString());
        assertEquals("Pacific Wave Radio", main.fullText.getText().toString());
        assertEquals("360 Radio", main.titleText.getText().toString());
    }

    @Test
    public void aTrackIsStoredAgainOnlyWhenNotAmongTheStationsLastThree() {
        MainActivity main = PlaybackTest.launchInUs();
        main.playbackState.setMode(PlaybackQueue.Mode.FULL_SEARCH, 0);
        // Trace for station index 0 (radio_id 1): A, B and C are stored. The second C is among the
        // last three (A, B, C) and is skipped. A is also among the last three and is skipped. D is
        // stored, which makes four rows.
        for (String track : new String[]{"A", "B", "C", "C", "A", "D"}) main.showTrackInfo(track, "1", true);
        assertEquals(4, PlaybackTest.rows(main, "radio_id=1"));
        assertEquals("D - 1", main.fullText.getText().toString());
        // The last three are now B, C and D, so A is stored again, giving five rows and five
        // listed items.
        main.showTrackInfo("A", "1", true);
        assertEquals(5, PlaybackTest.rows(main, "radio_id=1"));
        assertEquals(5, main.audioItems.size());
        // another station's rows are not among this station's last three
        main.playbackState.setMode(PlaybackQueue.Mode.FULL_SEARCH, 1);
        main.showTrackInfo("D", "1", true);
        assertEquals(1, PlaybackTest.rows(main, "radio_id=2"));
        assertEquals(1, main.audioItems.size());
    }

    @Test
    public void queueModesIndexesAndSkippingOnEmptyAndFullLists() {
        PlaybackQueue queue = new PlaybackQueue();
        // A queue with no stations in the current mode has no current station.
        assertNull(queue.currentStation());
        List<Station> search = queue.getStations(PlaybackQueue.Mode.SEARCH);
        search.addAll(Arrays.asList(station(1), station(2), station(3)));
        queue.setMode(PlaybackQueue.Mode.SEARCH, 2);
        assertSame(search.get(2), queue.currentStation());
        // With the stored index set past the three entries, setMode(SEARCH, 1) leaves getIndex at
        // 0. With a stored 7, currentStation returns the first station and resets the index to 0.
        queue.modes.get(PlaybackQueue.Mode.SEARCH).index = 5;
        queue.setMode(PlaybackQueue.Mode.SEARCH, 1);
        assertEquals(0, queue.getIndex());
        queue.modes.get(PlaybackQueue.Mode.SEARCH).index = 7;
        assertSame(search.get(0), queue.currentStation());
        assertEquals(0, queue.getIndex());
        // FAVORITES has no stations, so there is no current station.
        queue.setMode(PlaybackQueue.Mode.FAVORITES, 0);
        assertNull(queue.currentStation());

        MediaPlayerService service = Harness.startService();
        service.playlist = queue;
        List<String> updates = PlaybackTest.record(service, "update_metadata");
        // Skipping on the empty list creates no player and leaves no current station. The
        // update_metadata values sent are still recorded for the check below.
        service.skipToNext();
        service.skipToPrevious();
        shadowOf(getMainLooper()).idle();
        assertNull(service.player);
        assertNull(queue.currentStation());
        assertEquals(Arrays.asList("1", "3", "1", "3"), updates);

        // Back in SEARCH at index 0: previous wraps to the last index, 2; next wraps to 0; and the
        // following next moves to index 1, whose stream path ends in 2.
        queue.setMode(PlaybackQueue.Mode.SEARCH, 0);
        service.skipToPrevious();
        assertEquals(2, queue.getIndex());
        assertEquals("https://stations.example/stream/3", service.player.getCurrentMediaItem().playbackProperties.uri.toString());
        service.skipToNext();
        assertEquals(0, queue.getIndex());
        service.skipToNext();
        assertEquals("https://stations.example/stream/2", service.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void headsetDoublePressSkipsOnlyWithAGapBetween220And450Ms() throws Exception {
        MediaPlayerService service = Harness.startService();
        // Three copies of station 3 ensure a skip from index 0 has an index 1 to land on.
        service.playlist.getStations(PlaybackQueue.Mode.FULL_SEARCH).addAll(Arrays.asList(station(3), station(3), station(3)));
        // Going by the test's name, the last argument is the gap between presses: 80 and 600 ms
        // leave the index at 0, while 335 ms moves it to 1 and keeps playback on.
        ControlsTest.press(KeyEvent.KEYCODE_HEADSETHOOK, 1, 0);
        // Real time passes here, not looper time, between one press sequence and the next.
        Thread.sleep(1100);
        ControlsTest.press(KeyEvent.KEYCODE_HEADSETHOOK, 2, 80);
        assertEquals(0, service.playlist.getIndex());
        Thread.sleep(1100);
        ControlsTest.press(KeyEvent.KEYCODE_HEADSETHOOK, 2, 600);
        assertEquals(0, service.playlist.getIndex());
        Thread.sleep(1100);
        ControlsTest.press(KeyEvent.KEYCODE_HEADSETHOOK, 2, 335);
        assertEquals(1, service.playlist.getIndex());
        assertTrue(service.player.getPlayWhenReady());
    }

    /** A media key other than the headset button sends its own command and nothing after it. */
    @Test
    public void eachMediaKeySendsOnlyItsCommand() {
        List<String> sent = new ArrayList<>();
        // Replaces sendBroadcast so that each broadcast's "type" extra is captured instead of
        // being sent.
        Context recorder = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendBroadcast(Intent intent) {
                sent.add(intent.getStringExtra("type"));
            }
        };
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            // A fresh receiver handles each key, and only ACTION_DOWN events are built.
            new MediaControlReceiver().onReceive(recorder, intent);
        }
        // Exactly one entry per key shows that no further broadcast follows any of them.
        assertEquals(Arrays.asList("next", "prev", "play"), sent);
    }

    @Test
    public void notificationShowsTheActionOppositeToTheState() {
        MediaPlayerService service = Harness.startService();
        // While PLAYING, both the small icon and the second action show pause and send the pause
        // action. With an empty list, the title is the app's name.
        Notification playing = service.buildNotification(MediaPlayerService.PlayState.PLAYING);
        assertEquals(R.drawable.ic_pause_audio, playing.getSmallIcon().getResId());
        assertEquals(R.drawable.ic_pause_audio, playing.actions[1].getIcon().getResId());
        assertEquals("wradio.ACTION_PAUSE", shadowOf(playing.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals("360 Radio", shadowOf(playing).getContentTitle().toString());
        // After a station is added to FULL_SEARCH, the paused notification shows play and takes
        // that station's name as its title.
        service.playlist.getStations(PlaybackQueue.Mode.FULL_SEARCH).add(station(7));
        Notification paused = service.buildNotification(MediaPlayerService.PlayState.PAUSED);
        assertEquals(R.drawable.ic_play_audio, paused.getSmallIcon().getResId());
        assertEquals(R.drawable.ic_play_audio, paused.actions[1].getIcon().getResId());
        assertEquals("wradio.ACTION_PLAY", shadowOf(paused.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals("Station 7", shadowOf(paused).getContentTitle().toString());
    }
}
