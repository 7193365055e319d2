package app.radio.ui;

import android.os.CountDownTimer;

/**
 * Delayed retry: when the countdown ends, it submits a SearchTask with the same query, region and
 * attempt to the owner's single-thread executor.
 */
public class CountdownTimer extends CountDownTimer {
    public final AlbumImageHelper owner;
    public final String query;
    public final String region;
    public final int attempt;

    public CountdownTimer(AlbumImageHelper owner, long millisInFuture, long countDownInterval, String query, String region, int attempt) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.query = query;
        this.region = region;
        this.attempt = attempt;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        System.out.println("seconds remaining: " + millisUntilFinished / 1000);
    }



    @Override
    public void onFinish() {
        this.owner.executor.submit(this.owner.new SearchTask(this.query, this.region, this.attempt));
    }
}
