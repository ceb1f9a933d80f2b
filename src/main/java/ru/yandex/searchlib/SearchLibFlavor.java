/*
 * Holds the application context, clid manager and notification preferences. It builds a single
 * LocationUtils from them the first time one is requested and returns that same instance
 * afterwards.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.lamesearch.LocationUtils;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;

public class SearchLibFlavor {
    @NonNull
    private final Context mAppContext;
    @NonNull
    private final ClidManager mClidManager;
    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;

    /**
     * Volatile so the double-checked locking in getLocationUtils publishes a fully built object to
     * other threads.
     */
    @Nullable
    private volatile LocationUtils mLocationProvider;

    public SearchLibFlavor(@NonNull Context appContext, @NonNull ClidManager clidManager,
            @NonNull NotificationPreferencesWrapper notificationPreferences) {
        mAppContext = appContext;
        mClidManager = clidManager;
        mNotificationPreferences = notificationPreferences;
    }

    @NonNull
    public LocationUtils getLocationUtils() {
        // The unlocked check is the fast path after creation. The second check inside the lock
        // stops two racing threads from both constructing an instance.
        if (mLocationProvider == null) {
            synchronized (this) {
                if (mLocationProvider == null) {
                    mLocationProvider = new LocationUtils(mAppContext, mClidManager,
                            mNotificationPreferences);
                }
            }
        }

        //noinspection ConstantConditions
        return mLocationProvider;
    }
}
