/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "lite".
 */
package app.radio.ui;

import android.view.View;

public class LiteClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public LiteClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "lite");
  }
}
