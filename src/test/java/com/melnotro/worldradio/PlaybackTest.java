package com.melnotro.worldradio;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.radio.ui.FullSearchPage;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Test
    public void explore() {
        MainActivity main = Harness.launchMain();
        FullSearchPage page = main.pagerAdapter.fullSearchPage;
        Harness.waitFor(5000, () -> page.radioListAdapter.radios.size() > 0);
        System.out.println("XX list " + page.radioListAdapter.radios.size() + " child=" + page.radioList.getChildCount());
        page.radioList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        for (int i = 0; i < 20; i++) {
            Harness.pass(1000);
            System.out.println("XX t=" + i + " player=" + (Harness.service.player == null ? null : Harness.service.player.getPlaybackState() + "/" + Harness.service.player.getPlayWhenReady()) + " progress=" + page.radioListAdapter.showProgress + " playing=" + page.radioListAdapter.isPlaying + " artist=" + main.artistText.getText() + " title=" + main.titleText.getText() + " hist=" + main.audioItems.size());
        }
    }
}
