/*
 * Click handler that asks the given CategoryNavigator to show its tag dialog for the "relig" tag.
 */
package app.radio.ui;

import android.view.View;

public class ReligClickListener implements View.OnClickListener {

    public final CategoryNavigator controller;

    public ReligClickListener(CategoryNavigator controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        CategoryNavigator.showTagDialog(controller, "relig");
    }
}
