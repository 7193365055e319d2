/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "other".
 */
package app.radio.ui;

import android.view.View;

public class OtherClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public OtherClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "other");
  }
}
