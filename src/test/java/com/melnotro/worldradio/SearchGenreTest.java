/*
 * Robolectric tests of the search page. They cover typing a word, paging by scrolling to the end
 * of the list, and ignoring one-letter words. They also cover picking a genre through the category
 * popup and tag dialog, clearing it with the close icon, and sending a word typed while a load is
 * running. Error replies are fed straight to SearchResponseHandler with the loading state set by
 * hand. The static helpers share one order: openSearch, then clicking genreSelector, which opens
 * the popup that openTags requires. waitForResults and scrollToEnd wait on the page's loading
 * flag.
 */
package com.melnotro.worldradio;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import app.data.radio.HttpResponse;
import app.data.radio.Station;
import app.radio.ui.CategoryNavigator;
import app.radio.ui.SearchFragment;
import app.radio.ui.SearchResponseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3 and 4, page 2: a word of two or more letters searches the stand-in
 * (…/api/v2/radio/word) and pages on as the list scrolls; the genre button opens the genre screen,
 * a genre its tag list, and a tag runs the search with that genre.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGenreTest {

    @Test
    public void aWordListsMatchesAndPagesOnOneLetterSendsNothing() {
        SearchFragment page = openSearch(Harness.launchMain());
        page.searchInput.setText("radio");
        scrollToEnd(page, 31);
        assertEquals(View.GONE, page.emptyFrame.getVisibility());
        // Counting distinct ids shows that no page was added twice.
        assertEquals(31, page.stationAdapter.radios.stream().mapToInt(s -> s.id).distinct().count());
        for (Station s : page.stationAdapter.radios) assertTrue(s.name, s.name.toLowerCase().contains("radio"));

        // A one-letter word changes nothing: no load starts, the list keeps its 31 entries, and
        // the stored query still holds word=radio.
        page.searchInput.setText("j");
        assertFalse(page.loading);
        Harness.pass(500);
        assertEquals(31, page.stationAdapter.radios.size());
        assertTrue(page.requestParams.toQueryString().contains("word=radio"));
    }

    @Test
    public void aGenreTagRunsTheSearchAndTheCloseIconDropsIt() {
        MainActivity main = Harness.launchMain();
        SearchFragment page = openSearch(main);
        CategoryNavigator navigator = main.categoryNavigator;

        // the first entry of a tag list is "all": the genre's title and its all_<group> key
        page.genreSelector.performClick();
        AlertDialog tags = openTags(navigator, navigator.jazzButton);
        assertEquals(main.getString(R.string.all_tags), tags.getListView().getAdapter().getItem(0));
        shadowOf(tags).clickOnItem(0);
        waitForResults(page);
        // With the jazz genre and no word, five stations match.
        assertEquals(Arrays.asList(4, 14, 27, 30, 40), BrowseTest.ids(page.stationAdapter.radios));
        assertEquals(main.getString(R.string.st_jazzfunk), page.genreText.getText().toString());
        // Picking a tag closes both the genre popup and the tag dialog.
        assertFalse(navigator.popup.isShowing());
        assertFalse(tags.isShowing());
        assertEquals(View.VISIBLE, page.closeIcon.getVisibility());

        // any other entry sends its tag as label and genre
        page.genreSelector.performClick();
        tags = openTags(navigator, navigator.rockButton);
        ListAdapter items = tags.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Clicks the entry whose text is "classic rock".
            if (items.getItem(i).equals("classic rock")) shadowOf(tags).clickOnItem(i);
        }
        waitForResults(page);
        assertEquals(Arrays.asList(3), BrowseTest.ids(page.stationAdapter.radios));
        assertEquals("classic rock", page.genreText.getText().toString());

        // The close icon resets the label to select_genre and hides itself. A search for "jazz"
        // then runs without a genre and gives 4, 27 and 40.
        page.closeIcon.performClick();
        assertEquals(main.getString(R.string.select_genre), page.genreText.getText().toString());
        assertEquals(View.GONE, page.closeIcon.getVisibility());
        page.searchInput.setText("jazz");
        waitForResults(page);
        assertEquals(Arrays.asList(4, 27, 40), BrowseTest.ids(page.stationAdapter.radios));
    }

    /**
     * One request at a time: a word typed meanwhile goes out when the load ends. A failed reply
     * ("ERROR") to a next page keeps the list, to a new search shows the empty view; the gates stay
     * usable.
     */
    @Test
    public void aWordTypedWhileLoadingIsSentAfterAndAnErrorReplyKeepsTheGates() {
        SearchFragment page = openSearch(Harness.launchMain());
        page.searchInput.setText("radio");
        // Typed while the "radio" load is still running. The results that follow are for "jazz",
        // which shows the queued word was sent when the load ended.
        page.searchInput.setText("jazz");
        waitForResults(page);
        assertEquals(3, page.stationAdapter.loadMoreThreshold);
        assertEquals(Arrays.asList(4, 27, 40), BrowseTest.ids(page.stationAdapter.radios));
        int shown = page.stationAdapter.radios.size();

        // the state requestPage leaves for a next page, then the reply HttpTask gives on failure
        page.loading = true;
        page.stationAdapter.loadingMore = true;
        page.progressBar.setVisibility(View.VISIBLE);
        // An offset equal to the shown count, with true, stands for a next page. The error leaves
        // the list as it was and clears every loading flag.
        new SearchResponseHandler(page, shown, true).onResponse(new HttpResponse("ERROR", true));
        assertEquals(shown, page.stationAdapter.radios.size());
        assertFalse(page.loading);
        assertFalse(page.stationAdapter.loadingMore);
        assertEquals(View.GONE, page.progressBar.getVisibility());

        // Offset 0 with false stands for a new search. The error empties the list and shows the
        // empty frame.
        new SearchResponseHandler(page, 0, false).onResponse(new HttpResponse("ERROR", true));
        assertEquals(0, page.stationAdapter.getItemCount());
        assertEquals(View.VISIBLE, page.emptyFrame.getVisibility());
        // After both errors, a new search still loads all 31 matches.
        page.searchInput.setText("radio");
        scrollToEnd(page, 31);
        assertEquals(View.GONE, page.emptyFrame.getVisibility());
    }

    /**
     * Clicks the search menu, waits, and returns the page from the pager adapter.
     */
    static SearchFragment openSearch(MainActivity main) {
        main.searchMenu.performClick();
        Harness.pass(300);
        return main.pagerAdapter.searchPage;
    }

    static AlertDialog openTags(CategoryNavigator navigator, View genre) {
        // The genre popup must already be open, which the caller does by clicking genreSelector.
        assertTrue(navigator.popup.isShowing());
        genre.performClick();
        Harness.pass(100);
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tags.isShowing());
        return tags;
    }

    static void waitForResults(SearchFragment page) {
        Harness.pass(100);
        // The waitFor result is not checked. A timeout shows up as a failed assertion in the
        // caller.
        Harness.waitFor(5000, () -> !page.loading);
    }

    static void scrollToEnd(SearchFragment page, int size) {
        waitForResults(page);
        // Up to 20 rounds. Each scrolls to the last item to ask for the next page, and the loop
        // stops once no load is running and the size has been reached.
        for (int i = 0; i < 20 && (page.loading || page.stationAdapter.radios.size() < size); i++) {
            page.radioList.scrollToPosition(page.stationAdapter.getItemCount() - 1);
            Harness.pass(300);
        }
        assertEquals(size, page.stationAdapter.radios.size());
    }
}
