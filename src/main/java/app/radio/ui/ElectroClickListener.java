/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "electro".
 */
package app.radio.ui;

import android.view.View;

public class ElectroClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public ElectroClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "electro");
  }
}
