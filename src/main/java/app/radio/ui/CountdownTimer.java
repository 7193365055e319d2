package app.radio.ui;

import android.os.CountDownTimer;

/**
 * Delayed search: when the countdown ends, it submits a SearchTask with the same artist, title and
 * row id to the owner's single-thread executor.
 */
public class CountdownTimer extends CountDownTimer {
    public final AlbumImageHelper owner;
    public final String artist;
    public final String title;
    public final int rowId;

    public CountdownTimer(AlbumImageHelper owner, long millisInFuture, long countDownInterval, String artist, String title, int rowId) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.artist = artist;
        this.title = title;
        this.rowId = rowId;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        System.out.println("seconds remaining: " + millisUntilFinished / 1000);
    }



    @Override
    public void onFinish() {
        this.owner.executor.submit(this.owner.new SearchTask(this.artist, this.title, this.rowId));
    }
}
