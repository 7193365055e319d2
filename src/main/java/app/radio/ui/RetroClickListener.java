/*
 * On click, calls CategoryNavigator.showTagDialog with the stored host and the category key
 * "retro".
 */
package app.radio.ui;

import android.view.View;

public class RetroClickListener implements View.OnClickListener {
  public final CategoryNavigator host;

  public RetroClickListener(CategoryNavigator host) {
    this.host = host;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(host, "retro");
  }
}
