/*
 * Repeats a task on the main looper every 500 ms by having tick repost itself. The running flag
 * and removeCallbacks together end the chain when stop is called.
 */
package com.mivorio.dev491009.app450293;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread every half second between start() and stop(); the screens
 * use it to blink the elapsed time while paused.
 */
public class ProgressTicker {
    private static final long INTERVAL_MILLIS = 500L;

    private final Runnable task;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already in the queue when stop ran finds running false and neither runs the
            // task nor reposts.
            if (running) {
                task.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public ProgressTicker(Runnable task) {
        this.task = task;
    }

    public void start() {
        // Repeated start calls do not post a second chain. The first run comes 500 ms after start,
        // not at once.
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL_MILLIS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
