/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "artist".
 */
package app.radio.ui;

import android.view.View;

public class ArtistClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public ArtistClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "artist");
  }
}
