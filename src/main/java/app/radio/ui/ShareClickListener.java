/*
 * Copies the shown item's key and kind, joined by one space, through MainActivity.copyToClipboard,
 * then dismisses the popup if showing.
 */
package app.radio.ui;

import android.view.View;

import app.data.radio.MediaItem;

public class ShareClickListener implements View.OnClickListener {
  public final AudioInfoPopup panel;

  public ShareClickListener(AudioInfoPopup panel) {
    this.panel = panel;
  }
  
  /**
   * Its button is hidden unless the item has details, so clicks come only for such items.
   */
  @Override
  public void onClick(View v) {
    AudioInfoPopup owner = this.panel;
    MediaItem info = owner.info;
    owner.activity.copyToClipboard(info.key + " " + info.kind);
    if (this.panel.popup.isShowing()) {
      this.panel.popup.dismiss();
    }
  }
}
