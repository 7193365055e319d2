/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "rock".
 */
package app.radio.ui;

import android.view.View;

public class RockClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public RockClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "rock");
  }
}
