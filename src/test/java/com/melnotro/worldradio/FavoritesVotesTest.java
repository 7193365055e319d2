/*
 * Robolectric tests of favourites, votes, the big player and the report button, on rows of the
 * full search and favourites pages. Stars are checked through assertFavorites, which compares
 * favoriteIds with the favorite table of historyDb. Vote counts are read from the big player's
 * texts and rating bar, and row returns the view holder of a laid-out row.
 */
package com.melnotro.worldradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.radio.Station;
import app.radio.ui.AdBannerController;
import app.radio.ui.FavoritesFragment;
import app.radio.ui.FullSearchPage;
import app.radio.ui.list.RadioListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9, 10 and 11: the star on a row or in the player keeps favoriteIds and data.sq's favorite
 * table in step and page 1 lists them; like and dislike in the big player show the stand-in's
 * counts (the big player opens from the mini one when online); a row whose stream fails (station
 * 3 answers 404) offers the report button.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesVotesTest {

    @Test
    public void starsOnARowInThePlayerAndOnPageOne() {
        MainActivity main = Harness.launchMain();
        FullSearchPage home = main.pagerAdapter.fullSearchPage;
        BrowseTest.pickCountry(home, "us");
        // optionsLayout toggles a row's star; row 0 is station 1.
        row(home.radioList, 0).optionsLayout.performClick();
        assertFavorites(main, 1);
        // Tapping row 3 plays station 4 and the player's star adds it; the home row's favorite
        // flag follows.
        row(home.radioList, 3).itemLayout.performClick();
        main.favoritesIcon.performClick();
        assertFavorites(main, 1, 4);
        assertTrue(home.radioListAdapter.radios.get(3).favorite);

        main.favoriteMenu.performClick();
        Harness.pass(300);
        FavoritesFragment favorites = main.pagerAdapter.favoritesPage;
        assertEquals(View.GONE, favorites.notFavsView.getVisibility());
        // Page 1 lists the last starred station first.
        assertEquals(Arrays.asList(4, 1), BrowseTest.ids(favorites.favAdapter.radios));
        // Unstarring on page 1 also clears the flag on the same station's home row.
        row(favorites.radioList, 1).optionsLayout.performClick();
        assertFavorites(main, 4);
        assertFalse(home.radioListAdapter.radios.get(0).favorite);
        row(favorites.radioList, 0).optionsLayout.performClick();
        assertFavorites(main);

        // Leaving page 1 and opening it again reloads it, now empty, so the empty view shows.
        main.homeMenu.performClick();
        main.favoriteMenu.performClick();
        Harness.pass(300);
        assertEquals(0, favorites.favAdapter.getItemCount());
        assertEquals(View.VISIBLE, favorites.notFavsView.getVisibility());
    }

    @Test
    public void likeAndDislikeShowTheServiceCounts() {
        MainActivity main = Harness.launchMain();
        FullSearchPage home = main.pagerAdapter.fullSearchPage;
        BrowseTest.pickCountry(home, "us");
        row(home.radioList, 3).itemLayout.performClick();
        main.smallPlayer.performClick();
        assertEquals(View.VISIBLE, main.bigPlayer.getVisibility());
        assertEquals(4, main.playbackState.currentStation().id);
        int like = Integer.parseInt(main.likesText.getText().toString());
        int dlike = Integer.parseInt(main.dislikesText.getText().toString());

        main.likeButton.performClick();
        assertTrue(Harness.waitFor(5000, () -> main.likesText.getText().toString().equals(String.valueOf(like + 1))));
        assertEquals(String.valueOf(dlike), main.dislikesText.getText().toString());
        // The bar holds likes as a percentage of all votes, cut to an int: 3 likes and 1 dislike
        // before voting give (int)(100f / 5 * 4) = 80.
        assertEquals((int) (100f / (like + 1 + dlike) * (like + 1)), main.ratingBar.getProgress());

        main.dislikeButton.performClick();
        assertTrue(Harness.waitFor(5000, () -> main.dislikesText.getText().toString().equals(String.valueOf(dlike + 1))));
        assertEquals(String.valueOf(like + 1), main.likesText.getText().toString());
        // The dislike adds to the other count and keeps the like: 4 likes and 2 dislikes give
        // (int)(100f / 6 * 4) = 66.
        assertEquals((int) (100f / (like + dlike + 2) * (like + 1)), main.ratingBar.getProgress());
    }

    /** A vote for a station the service no longer knows gets 404, i.e. "ERROR": counts stay. */
    @Test
    public void aVoteErrorReplyLeavesTheCounts() {
        MainActivity main = Harness.launchMain();
        ContentValues gone = new ContentValues();
        gone.put("radio_id", 999);
        gone.put("title", "Gone Radio");
        gone.put("stream", "https://stations.example/stream/999");
        gone.put("tags", "pop ");
        gone.put("likes", 7);
        gone.put("dlikes", 3);
        // The station is written straight into the favorite table, so page 1 lists it without any
        // fetch.
        main.historyDb.getWritableDatabase().insert("favorite", null, gone);
        main.favoriteMenu.performClick();
        Harness.pass(300);
        row(main.pagerAdapter.favoritesPage.radioList, 0).itemLayout.performClick();
        main.smallPlayer.performClick();
        Station station = main.playbackState.currentStation();
        assertEquals(999, station.id);

        main.likeButton.performClick();
        // A fixed pass stands in for a wait, because success here is that nothing changes.
        Harness.pass(1500);
        assertEquals(7, station.likes);
        assertEquals(3, station.dislikes);
        assertEquals("7", main.likesText.getText().toString());
        assertEquals("3", main.dislikesText.getText().toString());
        // (int)(100f / 10 * 7) = 70, the bar the stored 7 likes and 3 dislikes give.
        assertEquals(70, main.ratingBar.getProgress());
    }

    /**
     * The mini player opens the big one only online, as connectivity is when tapped; each opening
     * shows the player banner, and an ad loaded then (the ads SDK calls onAdLoaded) moves into it.
     */
    @Test
    public void theBigPlayerOpensOnceOnlineAndItsBannerFollowsIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The active network is saved, then cleared, so the first tap finds the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Harness.launchMain();
        main.smallPlayer.performClick();
        assertEquals(View.GONE, main.bigPlayer.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.smallPlayer.performClick();
        assertEquals(View.VISIBLE, main.bigPlayer.getVisibility());
        AdBannerController banner = main.playerAdsHelper;
        // onAdLoaded is called by hand once for each opening of the big player; after the second
        // call the ad view sits in the player's container.
        banner.adListener.onAdLoaded();
        main.hideBigPlayerButton.performClick();
        main.smallPlayer.performClick();
        banner.adListener.onAdLoaded();
        assertSame(banner.adContainer, banner.adView.getParent());
    }

    @Test
    public void aRowInErrorReportsTheStation() {
        MainActivity main = Harness.launchMain();
        FullSearchPage home = main.pagerAdapter.fullSearchPage;
        BrowseTest.pickCountry(home, "us");
        row(home.radioList, 2).itemLayout.performClick();
        assertEquals(3, main.playbackState.currentStation().id);
        // The wait allows up to 20 s for the failed stream to swap the row's options for the
        // report button.
        assertTrue(Harness.waitFor(20000, () -> row(home.radioList, 2).reportButton.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, row(home.radioList, 2).optionsLayout.getVisibility());

        row(home.radioList, 2).reportButton.performClick();
        // The toast is the thanks string followed by the station id.
        assertEquals(main.getString(R.string.thanks_fix) + " radio_id=3", ShadowToast.getTextOfLatestToast());
    }

    static RadioListAdapter.RadioViewHolder row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        return (RadioListAdapter.RadioViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** favoriteIds and the favorite table hold exactly these station ids. */
    static void assertFavorites(MainActivity main, Integer... ids) {
        List<Integer> table = new ArrayList<>();
        Cursor cursor = main.historyDb.getReadableDatabase().rawQuery("SELECT radio_id FROM favorite ORDER BY radio_id", null);
        while (cursor.moveToNext()) table.add(cursor.getInt(0));
        cursor.close();
        List<Integer> held = new ArrayList<>(main.favoriteIds);
        // Both sides are sorted ascending, so the order the stars were added in does not matter;
        // with no ids, both must be empty.
        held.sort(null);
        assertEquals(Arrays.asList(ids), table);
        assertEquals(Arrays.asList(ids), held);
    }
}
