package com.welratro.holoku;

import android.os.Handler;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * Updates a TextView once per second in HH:MM:SS. The no-argument Handler posts to the looper of
 * the thread that builds this.
 */
public class TimeRunner implements Runnable {

    private TextView timerView;
    private Handler handler;
    private long startTime;
    private long elapsedTime;
    private boolean cancelled = false;

    public TimeRunner(TextView timerView, long startTime, long elapsedTime) {
        this.timerView = timerView;
        this.startTime = startTime;
        this.elapsedTime = elapsedTime;
        this.handler = new Handler();
    }

    @Override
    public void run() {
        // Cancelling only stops the next repost; once cancelled, run returns at once until start.
        if (cancelled) return;

        // elapsedTime carries time from earlier sessions: started 5 s ago with 60000 elapsed shows
        // 00:01:05. Hours do not wrap, so 100 hours shows 100.
        final long millis = (System.currentTimeMillis() - startTime) + elapsedTime;

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

        String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        timerView.setText(time);

        handler.postDelayed(this, 1000);
    }

    public void start() {
        // A pending run is dropped first, so a restart never leaves two runs reposting.
        cancelled = false;
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void cancel() {
        cancelled = true;
    }
}
