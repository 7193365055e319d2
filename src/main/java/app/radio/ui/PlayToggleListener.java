/*
 * Toggles preview playback of the host's audio item: each click flips host.previewPlaying, swaps
 * the play/pause icon and sends a "wradio.PlayNewAudio" broadcast through the host activity asking
 * to start or stop.
 */
package app.radio.ui;

import android.content.Intent;
import android.view.View;

import com.melnotro.worldradio.R;

public class PlayToggleListener implements View.OnClickListener {
    public final AudioInfoPopup host;

    public PlayToggleListener(AudioInfoPopup host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        String playAudio = "";
        String key;
        Intent broadcastIntent = new Intent("wradio.PlayNewAudio");
        // Stopping sends only status "stopAudioMp3"; starting sends status "PlayAudioMp3" with
        // info.subtitle as the "data" extra.
        if (host.previewPlaying) {
            host.previewPlaying = false;
            playAudio = "stopAudioMp3";
            host.playPauseIcon.setImageResource(R.drawable.play_audio);

            key = "status";
        } else {
            host.previewPlaying = true;
            host.playPauseIcon.setImageResource(R.drawable.pause_audio);
            key = "data";
            playAudio = host.info.subtitle;

            broadcastIntent.putExtra("status", "PlayAudioMp3");
        }
        broadcastIntent.putExtra(key, playAudio);
        host.activity.sendBroadcast(broadcastIntent);

    }
}
