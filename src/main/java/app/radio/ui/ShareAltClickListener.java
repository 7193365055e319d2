/*
 * Copies the shown item's name and artistName, joined by one space, through
 * MainActivity.copyToClipboard, then dismisses the info popup if it is showing.
 */
package app.radio.ui;

import android.view.View;

import app.data.radio.MediaItem;

public class ShareAltClickListener implements View.OnClickListener {
  public final AudioInfoPopup panel;

  public ShareAltClickListener(AudioInfoPopup panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    AudioInfoPopup owner = this.panel;
    MediaItem info = owner.info;
    owner.activity.copyToClipboard(info.name + " " + info.artistName);
    if (this.panel.popup.isShowing()) {
      this.panel.popup.dismiss();
    }
  }
}
