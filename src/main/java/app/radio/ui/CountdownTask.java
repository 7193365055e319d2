/*
 * Countdown that prints the whole seconds left on each tick and does nothing when it finishes.
 */
package app.radio.ui;

import android.os.CountDownTimer;

import com.melnotro.worldradio.MainActivity.LoaderCallback;

public class CountdownTask extends CountDownTimer {

    public CountdownTask(LoaderCallback owner, long millisInFuture, long countDownInterval){
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value, so 4500 ms left prints 4.
        System.out.println("seconds remaining: " + millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
    }
}
