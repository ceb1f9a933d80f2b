/*
 * Repeats execute every mInterval ms on the thread that constructed the timer, through its
 * Handler. start posts the first run at once, each run reposts itself, and stop clears the flag
 * and removes pending posts.
 */
package com.calvotor.common_lib.runnable;

import android.os.Handler;

/**
 * Таймер, который периодически выполняет заданное действие с заданным интервалом
 */
public abstract class Timer implements Runnable {

    private Handler mHandler;
    private boolean mIsRunning = false;
    private int mInterval;

    public Timer(int interval) {
        mInterval = interval;
        mHandler = new Handler();
    }

    public void start() {
        mIsRunning = true;
        mHandler.post(this);
    }

    public void stop() {
        mIsRunning = false;
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // The flag check ends the chain if a run was already dequeued when stop was called.
        if (mIsRunning) {
            execute();
            mHandler.postDelayed(this, mInterval);
        }
    }

    public abstract void execute ();
}
