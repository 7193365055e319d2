/*
 * Click handler that asks the given CategoryNavigator to show its tag dialog for the "pop" tag.
 */
package app.radio.ui;

import android.view.View;

public class PopClickListener implements View.OnClickListener {

    public final CategoryNavigator controller;

    public PopClickListener(CategoryNavigator controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        CategoryNavigator.showTagDialog(controller, "pop");
    }
}
