/*
 * Holds rate-informer data that never appears: canBeShown always returns false and show draws
 * nothing. The static hide method is the only one that changes views, setting both rate slots of a
 * RemoteViews layout to GONE.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import ru.yandex.searchlib.R;

public class RatesInformerDataFlavor extends BaseInformerData {

    @Override
    public boolean canBeShown() {
        return false;
    }

    @Override
    public void show(@NonNull final Context context,
            @NonNull final RemoteViews remoteViews,
            int countAdditional) {}

    /**
     * Hides slot 0 and then slot 1, the two rate slots that setRatesVisible knows, so no rate view
     * stays on screen.
     */
    public static void hide(@NonNull final RemoteViews remoteViews) {
        setRatesVisible(remoteViews, false, 0);
        setRatesVisible(remoteViews, false, 1);
    }

    private static void setRatesVisible(@NonNull final RemoteViews remoteViews,
            final boolean visible, final int num) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        // Each slot holds three views: currency, value and trend. A num other than 0 or 1 changes
        // nothing.
        if (num == 0) {
            remoteViews.setViewVisibility(R.id.yandex_bar_rates_first_currency, visibility);
            remoteViews.setViewVisibility(R.id.yandex_bar_rates_first_value, visibility);
            remoteViews.setViewVisibility(R.id.yandex_bar_rates_first_trend, visibility);
        } else if (num == 1) {
            remoteViews.setViewVisibility(R.id.yandex_bar_rates_second_currency, visibility);
            remoteViews.setViewVisibility(R.id.yandex_bar_rates_second_value, visibility);
            remoteViews.setViewVisibility(R.id.yandex_bar_rates_second_trend, visibility);
        }
    }
}
