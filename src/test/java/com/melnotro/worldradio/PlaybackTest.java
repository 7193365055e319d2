/*
 * Runs playback end to end. launchInUs sets the network country, launches MainActivity through
 * Harness and waits until page 0 lists at least three stations. play taps a row and waits until
 * the adapter and the player agree it is playing. record registers a LocalBroadcastManager
 * receiver on wradio.dataActivity and collects one extra per broadcast, so tests can compare
 * sequences. The static main is shared with stop, which also runs after PlaybackRulesTest. The
 * history helpers read and write radio_history through the activity's historyDb.
 */
package com.melnotro.worldradio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.radio.ui.AudioInfoPopup;
import app.radio.ui.PlaylistFragment;
import app.radio.ui.list.RadioListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5 to 8 through MainActivity and MediaPlayerService as the app joins them, with the station
 * stand-in's streams: station 1 MP3 with ICY titles, station 2 HLS with ID3 TXXX, station 3 404.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Titles that station 1's stream is expected to send as "artist - title"; station-1 tests
     * check that every received title is among them.
     */
    static final List<String> STATION_1 = Arrays.asList("Velvet Harbor - Paper Moon Motel", "Harlow Grey - Neon Harbour", "Wren Avery - Midnight Tram");
    static final List<String> STATION_2 = Arrays.asList("Tessa Quill - Open Window", "Amber Static - Radio Heart", "Copper Lane - Golden Dust");

    /**
     * Set only by launchInUs and cleared by stop.
     */
    static MainActivity main;

    @After
    public void stopPlayer() {
        stop();
    }

    /** Ends what a test left running: the player, and the activity's receivers (LocalBroadcastManager outlives a test). */
    static void stop() {
        // The player check lets stop run after tests that never played anything.
        if (Harness.service != null && Harness.service.player != null) Harness.service.player.release();
        if (main != null) {
            // Both receivers are unregistered and main is cleared, so a second stop call does
            // nothing.
            LocalBroadcastManager.getInstance(main).unregisterReceiver(main.dataReceiver);
            LocalBroadcastManager.getInstance(main).unregisterReceiver(main.exitReceiver);
            main = null;
        }
    }

    /** MainActivity on a phone whose network is in the US: page 0 lists stations 1, 2, 3 first. */
    static MainActivity launchInUs() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The country "us" decides which stations page 0 lists, and the expected names and streams
        // in these tests depend on it.
        shadowOf(phone).setNetworkCountryIso("us");
        MainActivity main = PlaybackTest.main = Harness.launchMain();
        // Stations load in the background, so this waits up to 5 s for at least three entries.
        assertTrue(Harness.waitFor(5000, () -> main.pagerAdapter.fullSearchPage.radioListAdapter.radios.size() >= 3));
        return main;
    }

    static View row(RecyclerView list, int position) {
        // Works only for rows the RecyclerView has laid out. A row off screen has no view holder,
        // which is why the history test scrolls first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of page 0 and waits until the service reports it playing. */
    static void play(MainActivity main, int position) {
        RadioListAdapter list = main.pagerAdapter.fullSearchPage.radioListAdapter;
        row(main.pagerAdapter.fullSearchPage.radioList, position).findViewById(R.id.item).performClick();
        // Playing means the adapter is marked playing with no progress shown and the service's
        // player reports playing; the wait lasts at most 10 s.
        assertTrue(Harness.waitFor(10000, () -> list.isPlaying && !list.showProgress && Harness.service.player != null && Harness.service.player.isPlaying()));
    }

    /** Records one extra of each wradio.dataActivity broadcast ("artist - title" for "radiometa"). */
    static List<String> record(Context context, String extra) {
        List<String> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Broadcasts without the wanted extra are skipped, so one receiver can share the
                // action with other kinds of data.
                if (!intent.hasExtra(extra)) return;
                // For "radiometa", an isMeta that is false or missing records "no metadata";
                // otherwise artist and title are joined with " - ".
                if (!extra.equals("radiometa")) seen.add(intent.getStringExtra(extra));
                else if (!intent.getBooleanExtra("isMeta", false)) seen.add("no metadata");
                else seen.add(intent.getStringExtra("artist") + " - " + intent.getStringExtra("title"));
            }
        }, new IntentFilter("wradio.dataActivity"));
        // The list fills on the main thread as broadcasts arrive, so callers read it only after
        // letting time pass.
        return seen;
    }

    static String uri() {
        return Harness.service.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    static long rows(MainActivity main, String where) {
        // where is an SQL selection such as "radio_id=1"; null counts every row.
        return DatabaseUtils.queryNumEntries(main.historyDb.getReadableDatabase(), "radio_history", where);
    }

    /** Stores a radio_history row as given: column, value, ... */
    static void insert(MainActivity main, String... columns) {
        ContentValues values = new ContentValues();
        // The arguments pair up as column and value, and every value is stored as a string. An odd
        // count throws on the last column.
        for (int i = 0; i < columns.length; i += 2) values.put(columns[i], columns[i + 1]);
        main.historyDb.getWritableDatabase().insert("radio_history", null, values);
    }

    static void assertIcon(ImageView view, int... oneOf) {
        int shown = shadowOf(view.getDrawable()).getCreatedFromResId();
        // Only the first and last resources are compared: a single resource must match exactly,
        // and with two, either variant passes.
        assertTrue(shown == oneOf[0] || shown == oneOf[oneOf.length - 1]);
    }

    @Test
    public void tappingARowPlaysPausesSkipsWithWrapAndMarksAFailedStream() {
        MainActivity main = launchInUs();
        RadioListAdapter list = main.pagerAdapter.fullSearchPage.radioListAdapter;
        RecyclerView rows = main.pagerAdapter.fullSearchPage.radioList;
        // The values sent under "playing" are recorded; the test expects "3" then "1" when a
        // stream starts, and "4" after the failing stream.
        List<String> states = record(main, "playing");
        row(rows, 0).findViewById(R.id.item).performClick();
        // The names change on the tap itself, before the stream starts.
        assertEquals("Sunset Radio", main.fullText.getText().toString());
        assertEquals("Sunset Radio", main.radioNameText.getText().toString());
        assertTrue(Harness.waitFor(10000, () -> states.contains("1")));
        assertEquals(Arrays.asList("3", "1"), states.subList(0, 2));
        assertEquals("https://stations.example/stream/1", uri());
        // 1.1 s passes so the row's icon and loading bar show the playing state.
        Harness.pass(1100);
        RadioListAdapter.RadioViewHolder holder = (RadioListAdapter.RadioViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertIcon(holder.statusIcon, R.drawable.on_pause);
        assertEquals(View.GONE, holder.loadingBar.getVisibility());
        assertIcon(main.playButton, R.drawable.pause_audio, R.drawable.pause_audio_white);

        // Pauses with the small button and resumes with the big one, letting 300 ms pass after
        // each so the broadcasts reach the adapter.
        main.playButton.performClick();
        Harness.pass(300);
        assertFalse(Harness.service.player.getPlayWhenReady());
        assertFalse(list.isPlaying);
        assertIcon(main.bigPlayButton, R.drawable.play_audio, R.drawable.play_audio_white);
        main.bigPlayButton.performClick();
        Harness.pass(300);
        assertTrue(Harness.service.player.getPlayWhenReady());
        assertTrue(list.isPlaying);

        int last = list.radios.size() - 1;
        // Previous from index 0 wraps to the last station, then next wraps back to 0, and a
        // further next plays the second station's HLS stream.
        main.bigPrevButton.performClick();
        Harness.pass(300);
        assertEquals(last, main.playbackState.getIndex());
        assertEquals(last, list.selectedPosition);
        assertEquals(list.radios.get(last).stream, uri());
        assertEquals(list.radios.get(last).name, main.radioNameText.getText().toString());
        main.nextButton.performClick();
        Harness.pass(300);
        assertEquals(0, main.playbackState.getIndex());
        main.bigNextButton.performClick();
        Harness.pass(300);
        assertEquals("https://stations.example/stream/2.m3u8", uri());
        assertEquals("Pacific Wave Radio", main.radioNameText.getText().toString());

        row(rows, 2).findViewById(R.id.item).performClick();
        // A failure takes longer to show, so the wait is 30 s. Afterwards the row shows the error
        // icon and report button, and the play button is back to play.
        assertTrue(Harness.waitFor(30000, () -> list.hasError));
        assertTrue(states.contains("4"));
        holder = (RadioListAdapter.RadioViewHolder) rows.findViewHolderForAdapterPosition(2);
        assertIcon(holder.statusIcon, R.drawable.on_error);
        assertEquals(View.VISIBLE, holder.reportButton.getVisibility());
        assertIcon(main.playButton, R.drawable.play_audio, R.drawable.play_audio_white);
    }

    @Test
    public void icyAndTxxxTitlesShowAndEachTrackIsStoredOnceAndListed() {
        MainActivity main = launchInUs();
        List<String> titles = record(main, "radiometa");
        play(main, 0);
        // four titles: the stand-in's three tracks and the first again, which is not stored again
        assertTrue(Harness.waitFor(30000, () -> titles.size() >= 4));
        // Every received title must be one of station 1's, and the fourth must equal the first
        // because the tracks repeat.
        assertTrue(STATION_1.containsAll(titles));
        assertEquals(titles.get(0), titles.get(3));
        String[] now = titles.get(3).split(" - ");
        assertEquals(now[0], main.artistText.getText().toString());
        assertEquals(now[1], main.titleText.getText().toString());
        assertEquals(titles.get(3), main.fullText.getText().toString());
        // Three rows rather than four, because the repeated first title is among the station's
        // last three.
        assertEquals(3, rows(main, "radio_id=1"));
        assertEquals(3, main.audioItems.size());
        // Item 0 is the newest stored row, the third title. Its name and artistName join in that
        // order to match "artist - title".
        assertEquals(titles.get(2), main.audioItems.get(0).name + " - " + main.audioItems.get(0).artistName);
        // Opening the small player shows the history list, and the first row's artist view holds
        // the item's name field.
        main.smallPlayer.performClick();
        Harness.pass(100);
        TextView artist = row(main.audioRecycler, 0).findViewById(R.id.artist);
        assertEquals(main.audioItems.get(0).name, artist.getText().toString());

        titles.clear();
        // Switching to station 2 brings TXXX titles, and exactly one row is stored under radio_id
        // 2.
        main.nextButton.performClick();
        assertTrue(Harness.waitFor(15000, () -> !titles.isEmpty()));
        assertTrue(STATION_2.contains(titles.get(0)));
        assertEquals(titles.get(0), main.artistText.getText() + " - " + main.titleText.getText());
        assertEquals(1, rows(main, "radio_id=2"));
        assertEquals(1, main.audioItems.size());

        // The playlist page lists all four stored rows, newest first.
        main.playlistMenu.performClick();
        Harness.pass(100);
        PlaylistFragment page = main.pagerAdapter.playlistPage;
        assertEquals(4, page.items.size());
        assertEquals(titles.get(0), page.items.get(0).name + " - " + page.items.get(0).artistName);
        assertEquals(View.VISIBLE, page.recyclerView.getVisibility());
    }

    @Test
    public void historyRowOpensDetailsCopiesNamesAndPlaysThePreview() {
        MainActivity main = launchInUs();
        String cover = "https://stations.example/img/1.jpg";
        // The row is stored with a preview and cover under radio_id 1, so it appears in station
        // 1's history with details.
        insert(main, "it", "1", "radio_id", "1", "artist", "Velvet Harbor", "title", "Paper Moon Motel (Single)", "r_artist", "Velvet Harbor",
                "r_title", "Paper Moon Motel", "previewUrl", "https://stations.example/stream/4", "smcover", cover, "album", cover);
        play(main, 0);
        main.smallPlayer.performClick();
        Harness.pass(100);
        // The inserted row is the oldest, so it sits last in the newest-first list.
        int row = main.audioItems.size() - 1;
        assertTrue(main.audioItems.get(row).hasDetails);
        AudioInfoPopup popup = main.itemMenu;
        main.audioRecycler.scrollToPosition(row);
        Harness.pass(100);
        row(main.audioRecycler, row).findViewById(R.id.item).performClick();
        assertTrue(popup.popup.isShowing());
        assertEquals("Paper Moon Motel (Single)", popup.titleText.getText().toString());
        assertEquals(View.VISIBLE, popup.copyNameGroup.getVisibility());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        popup.copyNameGroup.performClick();
        // Copy name joins artist and title with a space and closes the popup.
        assertEquals("Velvet Harbor Paper Moon Motel (Single)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.popup.isShowing());

        row(main.audioRecycler, row).findViewById(R.id.item).performClick();
        popup.copyRadioNameGroup.performClick();
        // Copy radio name uses r_artist and r_title instead.
        assertEquals("Velvet Harbor Paper Moon Motel", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(main.audioRecycler, row).findViewById(R.id.item).performClick();
        // The first press plays the preview with ignoreStateChanges set. The second press returns
        // to the station stream, paused and with the flag cleared.
        popup.playButton.performClick();
        Harness.pass(300);
        assertEquals("https://stations.example/stream/4", uri());
        assertTrue(Harness.service.player.getPlayWhenReady());
        assertTrue(Harness.service.ignoreStateChanges);
        popup.playButton.performClick();
        Harness.pass(300);
        assertEquals("https://stations.example/stream/1", uri());
        assertFalse(Harness.service.player.getPlayWhenReady());
        assertFalse(Harness.service.ignoreStateChanges);

        popup.playButton.performClick();
        Harness.pass(300);
        assertEquals("https://stations.example/stream/4", uri());
        // Dismissing the popup while the preview plays also returns to the station stream.
        popup.popup.dismiss();
        Harness.pass(300);
        assertEquals("https://stations.example/stream/1", uri());
        assertFalse(Harness.service.ignoreStateChanges);
    }

    @Test
    public void clearHistoryAsksFirstAndYesEmptiesTableAndPageThree() {
        MainActivity main = launchInUs();
        // Stores three rows directly in radio_history, without playing anything.
        for (String track : STATION_1) insert(main, "radio_id", "1", "r_artist", track.split(" - ")[0], "r_title", track.split(" - ")[1]);
        main.playlistMenu.performClick();
        Harness.pass(100);
        PlaylistFragment page = main.pagerAdapter.playlistPage;
        assertEquals(3, page.items.size());

        shadowOf(main).clickMenuItem(R.id.clear_playlist);
        // The negative button leaves both the table and page three unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Harness.pass(100);
        assertEquals(3, rows(main, null));
        assertEquals(3, page.items.size());

        shadowOf(main).clickMenuItem(R.id.clear_playlist);
        // The positive button empties the table and the page and shows the empty view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.pass(100);
        assertEquals(0, rows(main, null));
        assertEquals(0, page.items.size());
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
    }
}
