/*
 * Ties the sleep timer's seek bar to the shown time and the media service: dragging updates the
 * display, releasing copies the seconds to the service.
 */
package app.radio.ui;

import android.widget.SeekBar;

public class TimerSeekListener implements SeekBar.OnSeekBarChangeListener{

    public final SleepTimer owner;

    public TimerSeekListener(SleepTimer owner){
        this.owner=owner;
    }

    public void onProgressChanged(SeekBar seek,  int progress, boolean fromUser) {
        // progress is in minutes
        owner.remainingSeconds=progress*60;
        // Progress 15 gives 900 seconds, which formatTime shows.
        owner.timeText.setText(owner.formatTime(owner.remainingSeconds));
    }
    public void onStartTrackingTouch(SeekBar seek) {
    }
    public void onStopTrackingTouch(SeekBar seek) {
        System.out.println("onStopTrackingTouch ");

        // The service gets the value only on release, so values passed during a drag never reach
        // it.
        owner.activity.mediaService.remainingSeconds=owner.remainingSeconds;

    }
}
