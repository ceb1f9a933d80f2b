package com.calvotor.common_lib.listener;

import android.view.View;

/**
 * Класс-обертка для OnClickListener
 * Не берет в обработку клики, которые идут в то же самое время, что и ранее
 * Можно отдельно для каждой вью (как обычный OnClickListener)
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private long mClickTime = 0;
    protected long mClickDeltaTime = 600;

    @Override
    public void onClick(View v) {

        long currentTime = System.currentTimeMillis();

        // Drops clicks that come within mClickDeltaTime ms of the last accepted one. With 600, a
        // tap 400 ms later is ignored.
        if (currentTime - mClickTime > mClickDeltaTime) {
            // Only accepted clicks move the window, so a run of rapid taps cannot stretch it.
            mClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
