/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "classic".
 */
package app.radio.ui;

import android.view.View;

public class ClassicClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public ClassicClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "classic");
  }
}
