package com.jalrevio.runtime.cast;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task again and again, once a minute, on a daemon timer thread (the Cast+ sink uses it to
 * announce itself anew).
 */
public class TimerUtils {

    private static final long PERIOD_MS = 60 * 1000L;

    private Timer timer;

    public void startTimer(Runnable task) {
        stopTimer();
        timer = new Timer("cast-timer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // A failed run must not end the timer thread and with it the later runs.
                    Log.e("--==>", "timer task failed", e);
                }
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
