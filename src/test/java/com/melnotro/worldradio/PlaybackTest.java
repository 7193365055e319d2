package com.melnotro.worldradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.radio.ui.FullSearchPage;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Test
    public void explore() throws Exception {
        MainActivity main = Harness.launchMain();
        FullSearchPage page = main.pagerAdapter.fullSearchPage;
        Harness.waitFor(5000, () -> page.radioListAdapter.radios.size() > 0);
        for (int i = 0; i < page.radioListAdapter.radios.size(); i++) System.out.println("XX row " + i + " " + page.radioListAdapter.radios.get(i).sortOrder + " " + page.radioListAdapter.radios.get(i).title);
        page.radioList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        for (int i = 0; i < 10; i++) {
            Harness.pass(1000);
            System.out.println("XX t=" + i + " player=" + (Harness.service.player == null ? null : Harness.service.player.getPlaybackState() + "/" + Harness.service.player.getPlayWhenReady()) + " progress=" + page.radioListAdapter.showProgress + " playing=" + page.radioListAdapter.isPlaying + " artist=" + main.artistText.getText() + " title=" + main.titleText.getText() + " hist=" + main.audioItems.size());
        }
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(101);
        System.out.println("XX notif " + n.getChannelId() + " actions=" + n.actions.length + " " + n.actions[1].title);
        Intent pause = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        System.out.println("XX pause intent " + pause);
        Harness.service.onStartCommand(pause, 0, 2);
        Harness.pass(500);
        System.out.println("XX after pause " + Harness.service.player.getPlayWhenReady());
        long t0 = System.currentTimeMillis();
        Harness.pass(1000);
        System.out.println("XX ctm delta " + (System.currentTimeMillis() - t0));
        System.out.println("XX focus " + shadowOf((android.media.AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
    }
}
