/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "jazz_funk".
 */
package app.radio.ui;

import android.view.View;

public class JazzFunkClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public JazzFunkClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "jazz_funk");
  }
}
