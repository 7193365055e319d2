/*
 * Click handler that asks the given CategoryNavigator to show its tag dialog for the "talk" tag.
 */
package app.radio.ui;

import android.view.View;

public class TalkClickListener implements View.OnClickListener {

    public final CategoryNavigator controller;

    public TalkClickListener(CategoryNavigator controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        CategoryNavigator.showTagDialog(controller, "talk");
    }
}
