/*
 * Cancels the sleep timer's countdown, if one exists, whenever its popup window is dismissed.
 */
package app.radio.ui;

import android.widget.PopupWindow;

public class TimerDismissListener implements PopupWindow.OnDismissListener {

    public final SleepTimer owner;

    public TimerDismissListener(SleepTimer owner){
        this.owner=owner;
    }

    @Override
    public void onDismiss() {
        if(owner.timer!=null){
            owner.timer.cancel();
        }
    }
}
