/*
 * Start and stop button of the sleep timer. When the media service reports no active progress
 * timer, it copies the chosen seconds to the service. For a positive value it stops any live
 * worker thread, then calls startProgressTimer. Otherwise it zeroes the seconds and stops the
 * worker. Stopping clears progressRunning and joins the worker on the click's thread, so the click
 * blocks until the worker ends. Both paths finish by telling the SleepTimer whether it is active.
 */
package app.radio.ui;

import android.view.View;

import com.melnotro.worldradio.MediaPlayerService;

public class TimerStartClick implements View.OnClickListener{

    public final SleepTimer owner;

    public TimerStartClick(SleepTimer owner){
        this.owner=owner;
    }

    public void onClick(View v) {
        if(!this.owner.activity.mediaService.isProgressActive()){
            MediaPlayerService mediaPlayerService=this.owner.activity.mediaService;
            mediaPlayerService.remainingSeconds = this.owner.remainingSeconds;
            System.out.println("START_BTN");
            if (mediaPlayerService.remainingSeconds > 0) {
                Thread workThread = mediaPlayerService.progressThread;
                if (workThread != null) {
                    // stop the running worker before starting a new one
                    if (workThread.isAlive()) {
                        mediaPlayerService.progressRunning = false;
                        System.out.println("workService:DISABLE");
                        try {
                            // This thread waits until the old worker has ended, so the old worker
                            // is no longer running when startProgressTimer starts a new one.
                            mediaPlayerService.progressThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        System.out.println("workService:START_NOW");
                    }
                    mediaPlayerService.startProgressTimer();
                } else {
                    mediaPlayerService.startProgressTimer();
                }
            }

            owner.setTimerActive(true);
        }else{
            MediaPlayerService mediaPlayerService=this.owner.activity.mediaService;
            mediaPlayerService.remainingSeconds =0;
            System.out.println("STOP_BTN");
            if (mediaPlayerService.progressThread.isAlive()) {
                System.out.println("workService:DISABLE");
                mediaPlayerService.progressRunning = false;
                try {
                    mediaPlayerService.progressThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("workService:DISABLE_NEXT");
            }

            owner.setTimerActive(false);
        }
    }

}
