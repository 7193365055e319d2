package com.melnotro.worldradio;

import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.radio.ui.SearchFragment;
import app.radio.ui.CategoryNavigator;

@RunWith(RobolectricTestRunner.class)
public class SearchGenreTest {
    @Test
    public void explore() {
        MainActivity main = Harness.launchMain();
        main.searchMenu.performClick();
        Harness.pass(500);
        SearchFragment page = main.pagerAdapter.searchPage;
        page.searchInput.setText("radio");
        Harness.pass(2000);
        System.out.println("XX list " + page.stationAdapter.radios.size() + " thr " + page.stationAdapter.loadMoreThreshold + " h=" + page.radioList.getHeight()+ " child=" + page.radioList.getChildCount());
        page.radioList.scrollToPosition(page.stationAdapter.getItemCount() - 1);
        Harness.pass(2000);
        System.out.println("XX list " + page.stationAdapter.radios.size());
        page.genreSelector.performClick();
        Harness.pass(500);
        CategoryNavigator nav = main.playerDialogHelper;
        System.out.println("XX popup " + nav.popup.isShowing());
        nav.jazzButton.performClick();
        Harness.pass(500);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("XX dialog " + d + " " + d.isShowing() + " items " + d.getListView().getCount());
        org.robolectric.Shadows.shadowOf(d).clickOnItem(0);
        Harness.pass(2000);
        System.out.println("XX list " + page.stationAdapter.radios.size() + " genre " + page.genreText.getText() + " popup " + nav.popup.isShowing() + " dlg " + d.isShowing());
    }
}
