/*
 * Closes the host's popup on click, checking isShowing first so a click on an already closed popup
 * does nothing.
 */
package app.radio.ui;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final AudioInfoPopup host;
    public DismissClickListener(AudioInfoPopup host) {
        this.host = host;
    }
    @Override
    public void onClick(View view) {
        if (host.popup.isShowing()) {
            host.popup.dismiss();
        }
    }
}
