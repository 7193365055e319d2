/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "rap".
 */
package app.radio.ui;

import android.view.View;

public class RapClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public RapClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "rap");
  }
}
