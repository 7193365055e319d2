/*
 * Keeps the sleep-timer countdown display in step with the media service: setTimerActive starts a
 * one-hour CountDownTimer that each second copies activity.mediaService.remainingSeconds into
 * remainingSeconds and shows it as mm:ss in timeText, or cancels the timer, and either way
 * relabels the start/stop button.
 */
package app.radio.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;
import com.melnotro.worldradio.skiner.designGroup;

public class SleepTimer {

    public PopupWindow popup;
    public View anchor;
    public Context context;
    public MainActivity activity;

    /**
     * Seconds left as last read from the media service; holds 60 until the first tick.
     */
    public int remainingSeconds = 60;
    public LinearLayout sleepLine;
    public FrameLayout sleepFrame;
    public TextView sleepLabel;
    public TextView timeText;
    public TextView startStopText;
    public SeekBar timeBar;
    public designGroup startStopButton;


    public boolean created = false;
    public CountDownTimer timer;

    public SleepTimer(Context context, View anchor, MainActivity activity) {
        this.context = context;
        this.activity = activity;
        this.anchor = anchor;
    }

    /**
     * Minutes are taken modulo the hour, so the result stays within 00:00 to 59:59, e.g. 125
     * seconds gives "02:05".
     */
    public String formatTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds % 3600) / 60;
        return twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Pads to two digits, e.g. 7 gives "07" and 42 gives "42".
     */
    public final String twoDigits(int value) {
        if (value == 0) return "00";
        if (value / 10 == 0) return "0" + value;
        return String.valueOf(value);
    }

    /**
     * Any earlier timer is cancelled first, so only one ticks at a time. startStopText and
     * timeText must be assigned before this is called, because the constructor leaves them null.
     */
    public void setTimerActive(boolean run) {
        if (run) {
            if (timer != null) {
                timer.cancel();
            }

            // Lasts 3,600,000 ms, one hour, ticking every 1000 ms; the shown time comes from the
            // media service, not from millisUntilFinished.
            timer = new CountDownTimer(60 * 1000 * 60L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainingSeconds = activity.mediaService.remainingSeconds;
                    System.out.println("seconds remaining: " + millisUntilFinished / 1000);
                    timeText.setText(formatTime(remainingSeconds));
                }

                @Override
                public void onFinish() {
                }
            };

            timer.start();
            startStopText.setText(R.string.stop);
        } else {
            // Stopping cancels any running timer; timeText keeps the last value shown.
            if (timer != null) {
                timer.cancel();
            }
            startStopText.setText(R.string.start);
        }
    }
}
