/*
 * On click, calls CategoryNavigator.showTagDialog with the stored panel and the category key
 * "country".
 */
package app.radio.ui;

import android.view.View;

public class CountryClickListener implements View.OnClickListener {
  public final CategoryNavigator panel;

  public CountryClickListener(CategoryNavigator panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    CategoryNavigator.showTagDialog(panel, "country");
  }
}
