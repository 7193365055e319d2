package app.radio.ui;

import android.content.Intent;
import android.widget.PopupWindow;

import com.melnotro.worldradio.R;

/**
 * When the popup closes while preview audio is playing, this broadcasts a stop and resets the icon
 * to play. previewPlaying is cleared first, so the stop is sent only once.
 */
public class StopOnDismissListener implements PopupWindow.OnDismissListener {
    public final AudioInfoPopup host;
    public StopOnDismissListener(AudioInfoPopup host) {
        this.host = host;
    }
    @Override
    public void onDismiss() {
        if (host.previewPlaying) {
            host.previewPlaying = false;
            Intent broadcastIntent = new Intent("wradio.PlayNewAudio");
            broadcastIntent.putExtra("status", "stopAudioMp3");
            host.activity.sendBroadcast(broadcastIntent);
            host.playPauseIcon.setImageResource(R.drawable.play_audio);
        }
    }
}
