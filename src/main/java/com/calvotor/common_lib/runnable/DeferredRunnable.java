package com.calvotor.common_lib.runnable;

import android.os.Handler;

/**
 * Runnable, который запускается через заданное время
 */
public abstract class DeferredRunnable implements Runnable {

    private Handler mHandler;

    /**
     * Отсроченное запуск метода через конкретное количество времени
     * @param runtime задержка (в мс)
     */
    public DeferredRunnable(long runtime) {
        // Posting here schedules run() for a later looper pass, after construction finishes.
        runDelayed(runtime);
    }

    public DeferredRunnable() {
        runDelayed(0);
    }

    public void runDelayed(long runtime) {
        // The Handler binds to the calling thread's Looper, so the first call must come from a
        // Looper thread.
        if (mHandler == null)
            mHandler = new Handler();
        mHandler.postDelayed(this, runtime);
    }
}
