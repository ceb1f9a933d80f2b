/*
 * Builds the weather and traffic informer data for NotificationService from the intent that
 * started it. The constructor prefers a WeatherResponse carried in the intent, falls back to
 * CacheProvider, and starts a network request through the shared WeatherResponseModel when nothing
 * is found or the cache is older than ten minutes. The result on hand is turned into
 * WeatherInformerData and TrafficInformerData right away. Fresh data arrives later through
 * ResponseListener, which caches it and restarts the service with it. When the model returns to
 * state 0, the listener books the next alarm fifteen minutes ahead and stops the service ten
 * seconds later. Rates data is never provided here.
 */
package ru.yandex.searchlib.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.yandex.common.cache.CacheProvider;
import ru.yandex.common.model.OneResponseCommunicator;
import ru.yandex.common.model.State;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.UuidProviderFlavor;
import ru.yandex.searchlib.network.WeatherRequest;
import ru.yandex.searchlib.network.WeatherResponse;
import ru.yandex.searchlib.weather.Icon2;
import ru.yandex.searchlib.weather.WeatherFormatter;
import ru.yandex.searchlib.weather.WeatherResponseModel;

public class InformerDataProviderFlavor {
    /**
     * The same key is used to store, retrieve, timestamp and check the age of the cached response,
     * so all of these must agree on it.
     */
    public static final String CACHE_ID = "ru.yandex.searchlib.notification";

    public static final String TAG = "[YSearchLib:NotificationService]";

    @NonNull
    private final NotificationService service;

    /**
     * This stays null when the intent is null, both informers are disabled, no response is
     * available, or a NullPointerException cuts construction short.
     */
    @Nullable
    private TrafficInformerData mTrafficInformerData = null;

    @Nullable
    private WeatherInformerData mWeatherInformerData = null;

    public static final String KEY_INFORMERS_DATA = "informers_data";

    /**
     * One listener per provider; it is registered on the shared model each time a request is made.
     */
    @NonNull
    private final ResponseListener responseListener = new ResponseListener();

    public InformerDataProviderFlavor(@Nullable Intent intent, @NonNull NotificationService service) {
        this.service = service;

        // A null intent leaves both informer fields null, so the getters return null.
        if (intent == null) {
            Log.d(TAG, " Draw Notifications: intent is null!");
            Log.e(TAG, " Draw Notifications: intent is null!");
        } else {
            WeatherResponse response;
            try {
                response = getDataForInformers(intent);
            } catch (NullPointerException ex) {
                Log.d(TAG, " Draw Notifications: Unknown NULL POINTER EXCEPTION " + ex);
                Log.e(TAG, " Draw Notifications: Unknown NULL POINTER EXCEPTION ", ex);
                return;
            }

            if (response == null) {
                Log.d(TAG, " Draw Notifications: response is null");
            } else {
                Icon2 icon2 = response.getIcon2();
                Integer weatherIconResId;
                if (icon2 == null) {
                    weatherIconResId = null;
                } else {
                    Resources resources = service.getResources();
                    String resName = icon2.getIconDrawableId();
                    String resType = "drawable";
                    String packageName = service.getPackageName();
                    // getIdentifier returns 0 when the drawable name has no match in the service's
                    // package; a response without an icon yields null instead.
                    weatherIconResId = resources.getIdentifier(resName, resType, packageName);
                }

                mWeatherInformerData =
                        new WeatherInformerData(response.getTemp(), weatherIconResId, null);
                mTrafficInformerData =
                        new TrafficInformerData(response.getJamsIcon(), response.getJamsLevel());
            }
        }
    }

    @Nullable
    public TrafficInformerData getTrafficInformerData() {
        return mTrafficInformerData;
    }

    @Nullable
    public WeatherInformerData getWeatherInformerData() {
        return mWeatherInformerData;
    }

    @Nullable
    public RatesInformerDataFlavor getRatesInformerData() {
        // This class has no rates source, so callers always get null.
        return null;
    }

    private class ResponseListener implements OneResponseCommunicator.Listener {
        @Override
        public void onCommunicatorEvent(OneResponseCommunicator model) {
            if (model != null) {
                Log.d(TAG, service.getPackageName() + " getDataForInformers onModelEvent " + State.STRING[model.getState()]);

                // Only state 0, state 3 and states 5 to 13 are handled; any other state is
                // ignored.
                switch (model.getState()) {
                    case 0:
                        // schedule the next update and stop the service a bit later
                        scheduleInformersUpdate(service);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Log.d(TAG, service.getPackageName() + " STOP SELF! ");
                                service.stopSelf();
                            }
                        }, 10000);
                        return;
                    case 3:
                        CacheProvider.store(CACHE_ID, (WeatherResponse) model.getResult());
                        Log.d(TAG, service.getPackageName() + "getDataForInformers: stored " + CACHE_ID);
                        // There is no break here, so after caching and restarting, state 3 falls
                        // through and also resets the model to state 0.
                        NotificationServiceStarter.restartOnInformersUpdated(service, (WeatherResponse) model.getResult());
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        model.setState(0);
                        break;
                }
            }
        }
    }

    /**
     * 1000 * 60 * 15 = 900000 ms, the fifteen-minute alarm delay used by scheduleInformersUpdate.
     */
    public static final int UPDATE_TIME = 1000 * 60 * 15;
    /**
     * 600000 ms, ten minutes: cached data younger than this suppresses a new network request.
     */
    public static final int MIN_UPDATE_TIME = 1000 * 60 * 10;

    private WeatherResponse getDataForInformers(@NonNull Intent intent) {
        Log.d(TAG, service.getPackageName() + " getDataForInformers ");

        // With both weather and traffic notifications disabled, nothing is read and no request is
        // made.
        if (NotificationPreferences.getIsWeatherNotificationEnabled() || NotificationPreferences.getIsTrafficNotificationEnabled()) {
            WeatherResponse result = null;

            // Data handed over in the intent, such as from a restart after a fresh download, wins
            // over the cache.
            if (intent.hasExtra(KEY_INFORMERS_DATA)) {
                result = intent.getParcelableExtra(KEY_INFORMERS_DATA);
            }


            if (result == null) {
                Log.d(TAG, service.getPackageName() + " Response is null - getting from cache ");
                // This age is only logged and plays no part in the decisions below.
                Log.d(TAG, " LOADING RESPONSE FROM CACHE: cache old nano: " + (System.nanoTime() - CacheProvider.getTimestamp(CACHE_ID)));
                result = (WeatherResponse) CacheProvider.retrieve(CACHE_ID);
            } else {
                Log.d(TAG, " LOADING RESPONSE FROM INTENT. cache old nano: " + (System.nanoTime() - CacheProvider.getTimestamp(CACHE_ID)));
                Log.d(TAG, service.getPackageName() + " Response is NOT null ");
            }

            if (result == null) {
                Log.d(TAG, " Draw Notifications: response is null");
            } else {
                if (result.getTemp() == null) {
                    Log.d(TAG, " Draw Notifications: weather: null, jams: " + result.getJamsLevel());
                } else {
                    Log.d(TAG, " Draw Notifications: weather: " + WeatherFormatter.format(service,
                            result.getTemp().getTemperature(), false, false) + ", jams: " + result.getJamsLevel());
                }
            }


            // The request runs alongside the return; the caller still gets the current, possibly
            // stale, result now, and the new data comes back through responseListener.
            if (result == null || CacheProvider.isOutdated(CACHE_ID, MIN_UPDATE_TIME)) {
                WeatherResponseModel.getInstance().setListener(responseListener);
                Log.d(TAG, service.getPackageName() + " request new data for informers!");
                Log.d(TAG, " HTTP weather request ");
                WeatherResponseModel.getInstance().execute(new WeatherRequest(UuidProviderFlavor.getUuidFromProvider()));
            }

            return result;

        } else {
            return null;
        }
    }

    /**
     * Sets a one-shot RTC alarm for now plus UPDATE_TIME that starts NotificationService with
     * update_preferences false. RTC alarms do not wake a sleeping device. Each call builds the
     * same PendingIntent, with request code 0 and FLAG_UPDATE_CURRENT, so a new call replaces the
     * alarm booked earlier instead of adding a second one.
     */
    public static void scheduleInformersUpdate(Context context) {
        Intent notificationServiceIntent = new Intent(context, NotificationService.class);
        notificationServiceIntent.putExtra("update_preferences", false);
        AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Log.d(TAG, " Schedule next update on: " + (System.currentTimeMillis() + UPDATE_TIME));
        scheduler.set(AlarmManager.RTC, System.currentTimeMillis() + UPDATE_TIME, PendingIntent.getService(
                context, 0, notificationServiceIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        ));
    }
}
