package com.melnotro.worldradio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.radio.ui.FullSearchPage;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void explore() {
        MainActivity main = Harness.launchMain();
        FullSearchPage page = main.pagerAdapter.fullSearchPage;
        Harness.pass(2000);
        System.out.println("XX countries " + page.countries.get(0).code + " sel=" + page.countrySpinner.getSelectedItemPosition());
        System.out.println("XX list " + page.radioListAdapter.radios.size() + " thr " + page.radioListAdapter.loadMoreThreshold + " h=" + page.radioList.getHeight()+ " child=" + page.radioList.getChildCount());
        for (int i = 0; i < page.countries.size(); i++) if (page.countries.get(i).code.equals("us")) page.countrySpinner.setSelection(i);
        Harness.pass(2000);
        System.out.println("XX list " + page.radioListAdapter.radios.size() + " thr " + page.radioListAdapter.loadMoreThreshold + " h=" + page.radioList.getHeight()+ " child=" + page.radioList.getChildCount());
        page.radioList.scrollToPosition(page.radioListAdapter.getItemCount() - 1);
        Harness.pass(2000);
        System.out.println("XX list " + page.radioListAdapter.radios.size());
        page.radioList.scrollToPosition(page.radioListAdapter.getItemCount() - 1);
        Harness.pass(2000);
        System.out.println("XX list " + page.radioListAdapter.radios.size());
    }
}
