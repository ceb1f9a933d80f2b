/*
 * Keeps notification-bar and search settings in one named preference store that is created lazily
 * from a static context, so setContext must run before any getter or setter. update refreshes that
 * store and then runs firstTimeCheck, which uses a stored version number to decide whether the
 * splash-screen flag and the weather and traffic informer flags still need their first values.
 * Most accessors are a single read with a default or a single asynchronous apply() write. A few
 * setters write only when the value changes or the key is missing, and the informer setters also
 * raise a shared "changed" flag that firstTimeCheck reads.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.yandex.common.clid.CommonPreferences;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.Utils;

@Deprecated
public class NotificationPreferences {

    public static final String TAG = "[YSearch:NotificationPreferences]";

    public static final String FILENAME = "preferences";

    public static final String KEY_SPLASH_SCREEN_ON = "splash-screen-on";

    /**
     * Shared by every method: used to build the store, and directly for log package names, the
     * package manager lookup, the raw splash-count file and dropPreferencesFiles; a null here
     * fails on first use.
     */
    private static Context context;

    /**
     * Must be called before any other method. The store built on first access keeps whatever
     * context was set then; a later call does not rebuild it and only affects the methods that
     * read this field directly.
     */
    public static void setContext(Context context) {
        NotificationPreferences.context = context;
    }

    /**
     * volatile so that the double-checked locking in getCommonPreferences never hands another
     * thread a reference before the constructor's writes are visible.
     */
    private static volatile CommonPreferences commonPreferences = null;

    /**
     * Lazily builds the one store for FILENAME: the unlocked null check skips the lock once it
     * exists, and the second check inside the lock keeps two racing threads from each building
     * one.
     */
    static CommonPreferences getCommonPreferences() {
        if (commonPreferences == null) {
            synchronized (NotificationPreferences.class) {
                if (commonPreferences == null) {
                    commonPreferences = new CommonPreferences(context,
                            FILENAME);
                }
            }
        }
        return commonPreferences;
    }

    /**
     * Order matters: the store is refreshed first so that firstTimeCheck reads its version and
     * flag keys from the updated store.
     */
    public static void update() {
        getCommonPreferences().update();
        firstTimeCheck();
    }

    /**
     * Package-private rather than private, unlike most keys here; initSplashScreen also checks
     * whether this key exists at all, not only its value.
     */
    static final String KEY_NOTIFICATION_ENABLED = "notification-enabled";
    private static final String KEY_NB_CLICKED = "nb-clicked";
    private static final String KEY_SPLASH_SCREEN_COUNT = "splash-screen-count";
    public static final String KEY_SPLASH_SCREEN_TIME = "splash-screen-time";
    private static final String KEY_NOTIFICATION_STATUS_CODE = "notification-status-code";

    private static final String KEY_LOCK_NOTIFICATION_ENABLED = "lock-notification-enabled";
    private static final String KEY_ASK_FOR_TURN_OFF = "ask_for_turn_off";

    private static final String KEY_PREFS_CHANGED = "prefs-changed";

    private static final String KEY_NOTIFICATION_SPLASH_PACKAGE = "notification-status-package";

    /* flags to show weather, traffic and rates notifications */
    private static final String KEY_WEATHER_ENABLED = "weather-enabled";
    private static final String KEY_TRAFFIC_ENABLED = "traffic-enabled";
    private static final String KEY_RATES_ENABLED = "rates-enabled";

    private static final String KEY_CURRENT_VERSION = "current-version";

    private static final String KEY_PREFERENCES_HINT_ENABLED = "preferences-hint-enabled";

    /**
     * Returns false both when the flag was stored as false and when it was never stored; use
     * contains on the store to tell the two apart.
     */
    public static boolean getIsNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_NOTIFICATION_ENABLED, false);
    }

    /**
     * Reports whether the key was ever written, which getIsLockNotificationEnabled cannot show
     * because it returns false for a missing key.
     */
    public static boolean hasLockNotificationEnabled() {
        return getCommonPreferences().contains(KEY_LOCK_NOTIFICATION_ENABLED);
    }

    public static boolean getIsLockNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_LOCK_NOTIFICATION_ENABLED, false);
    }

    public static void setIsLockNotificationEnabled(final boolean enable) {
        getCommonPreferences().edit()
                .putBoolean(KEY_LOCK_NOTIFICATION_ENABLED, enable)
                .apply();
    }

    /**
     * Writes when the code differs from the stored one or when the key is missing. Example:
     * nothing stored and code 0 gives orig 0 from the default, equal, but the key is absent, so 0
     * is written explicitly.
     */
    public static void setNotificationStatusCode(@NotificationStatus int code) {
        int orig = getNotificationStatusCode();
        if (orig != code || !getCommonPreferences().contains(KEY_NOTIFICATION_STATUS_CODE)) {
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putInt(KEY_NOTIFICATION_STATUS_CODE, code);
            editor.apply();
        }
    }

    public static void setAskForTurnOff(boolean askForTurnOff) {
        getCommonPreferences().edit()
                .putBoolean(KEY_ASK_FOR_TURN_OFF, askForTurnOff)
                .apply();
    }

    /**
     * Defaults to true, so asking is on until setAskForTurnOff(false) is stored.
     */
    public static boolean isAskForTurnOff() {
        return getCommonPreferences().getBoolean(KEY_ASK_FOR_TURN_OFF, true);
    }

    /**
     * The annotation is only checked at compile time; any int found under the key is returned as
     * is, and a missing key gives NOTIFICATION_STATUS_CODE_UNKNOWN (0).
     */
    @NotificationStatus
    public static int getNotificationStatusCode() {
        @NotificationStatus final int res = getCommonPreferences().getInt(KEY_NOTIFICATION_STATUS_CODE, NOTIFICATION_STATUS_CODE_UNKNOWN);
        return res;
    }

    /**
     * Writes when nothing is stored (orig null), when the stored package differs, or when the key
     * is missing; an identical stored name is left untouched.
     */
    public static void setLastSplashApplication(String pkg) {
        String orig = getLastSplashApplication();
        if ((orig == null || !orig.equals(pkg)) || !getCommonPreferences().contains(KEY_NOTIFICATION_SPLASH_PACKAGE)) {
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putString(KEY_NOTIFICATION_SPLASH_PACKAGE, pkg);
            editor.apply();
        }
    }

    public static String getLastSplashApplication() {
        return getCommonPreferences().getString(KEY_NOTIFICATION_SPLASH_PACKAGE, null);
    }

    /**
     * Weather, traffic and rates informers all default to true, so they count as on until a false
     * is stored.
     */
    public static boolean getIsWeatherNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_WEATHER_ENABLED, true);
    }

    /**
     * Writes when the value differs from the stored one (or the default true) or when the key is
     * missing, but raises the informers-changed flag only on a real difference. Example: nothing
     * stored and value false makes orig true, so the flag is set and false is written; nothing
     * stored and value true writes true without setting the flag.
     */
    public static void setIsWeatherNotificationEnabled(boolean value) {
        boolean orig = getIsWeatherNotificationEnabled();
        if (orig != value || !getCommonPreferences().contains(KEY_WEATHER_ENABLED)) {
            if (orig != value) {
                setInformersStateChanged();
            }
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putBoolean(KEY_WEATHER_ENABLED, value);
            editor.apply();
        }
    }

    public static boolean getIsTrafficNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_TRAFFIC_ENABLED, true);
    }

    /**
     * Same write-and-flag rule as the weather setter, applied to the traffic key.
     */
    public static void setIsTrafficNotificationEnabled(boolean value) {
        boolean orig = getIsTrafficNotificationEnabled();
        if (orig != value || !getCommonPreferences().contains(KEY_TRAFFIC_ENABLED)) {
            if (orig != value) {
                setInformersStateChanged();
            }
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putBoolean(KEY_TRAFFIC_ENABLED, value);
            editor.apply();
        }
    }

    public static boolean getIsRatesNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_RATES_ENABLED, true);
    }

    /**
     * Same write-and-flag rule as the weather setter, applied to the rates key.
     */
    public static void setIsRatesNotificationEnabled(boolean value) {
        boolean orig = getIsRatesNotificationEnabled();
        if (orig != value || !getCommonPreferences().contains(KEY_RATES_ENABLED)) {
            if (orig != value) {
                setInformersStateChanged();
            }
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putBoolean(KEY_RATES_ENABLED, value);
            editor.apply();
        }
    }

    public static boolean getShowPreferenceHint() {
        return getCommonPreferences().getBoolean(KEY_PREFERENCES_HINT_ENABLED, true);
    }

    public static void setShowPreferenceHint(boolean value) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_PREFERENCES_HINT_ENABLED, value);
        editor.apply();
    }

    /**
     * Sets first values by stored version. A stored version of 404 or more returns at once. A
     * lower stored version is passed to initSplashScreen and written back unchanged, then the code
     * falls through. With no stored version, 205 is used. Below 404, the weather and traffic flags
     * are forced on and 404 is stored only if no informer setter has raised the changed flag.
     */
    private static void firstTimeCheck() {
        Log.d(TAG, context.getPackageName() + " NOTIFICATION PREFERENCES FIRST TIME CHECK ");
        SharedPreferences preferences = getCommonPreferences();
        if (preferences.contains(KEY_CURRENT_VERSION)) {
            // The contains check above means the 205 default is never used here; the stored value
            // is always read.
            int version = preferences.getInt(KEY_CURRENT_VERSION, 205);
            if (404 <= version) {
                return;
            } else {
                initSplashScreen(version);
                // Writes back the same number it just read, so the key stays present and the later
                // read gets the same version.
                setCurrentVersion(version);
            }
        }

        // Reached with no stored version (read as 205) or with one below 404. A repeat
        // initSplashScreen call does nothing once the splash key exists.
        int version = preferences.getInt(KEY_CURRENT_VERSION, 205);
        initSplashScreen(version);

        if (version >= 404) {
            if (Log.isEnable()) {
                Log.d(TAG, context.getPackageName() + " NOTIFICATION PREFERENCES: IT IS !NOT! FIRST TIME ");
                Log.d(TAG, context.getPackageName() + " WEATHER:  " + getIsWeatherNotificationEnabled());
                Log.d(TAG, context.getPackageName() + " JAMS:  " + getIsTrafficNotificationEnabled());
            }
        } else {
            if (isInformersStateChanged()) {
                Log.d(TAG, context.getPackageName() + " NOTIFICATION PREFERENCES: INFORMERS STATE CHANGED ");
            } else {
                // Fresh install example: no keys, so version 205 and the flag is false; 404 is
                // stored, and both informers are written as true. Because 404 is stored, later
                // runs return at the first check.
                setCurrentVersion(404);
                Log.d(TAG, context.getPackageName());
                setIsWeatherNotificationEnabled(true);
                setIsTrafficNotificationEnabled(true);
            }
        }
    }

    /**
     * Uses apply(), so the write is asynchronous and returns without waiting for disk.
     */
    private static void setCurrentVersion(int version) {
        getCommonPreferences().edit().putInt(KEY_CURRENT_VERSION, version).apply();
    }

    /* key of preference, which stores speech recognition language.
     * AUTO_SPEECH_LANGUAGE is the default value
     * */
    private static final String KEY_SPEECH_LANGUAGE = "speech-language";
    private static final String KEY_SAVE_SEARCH_HISTORY = "save-search-history";
    private static final String KEY_SEARCH_PHONE_CONTENT = "search-phone-content";
    /**
     * Both the default for getSpeechLanguage and the value a caller can store to get the same
     * result explicitly.
     */
    public static final String AUTO_SPEECH_LANGUAGE = "auto";

    public static void setSpeechLanguage(String speechLanguage) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putString(KEY_SPEECH_LANGUAGE, speechLanguage);
        editor.apply();
    }

    public static String getSpeechLanguage() {
        return getCommonPreferences().getString(KEY_SPEECH_LANGUAGE, AUTO_SPEECH_LANGUAGE);
    }

    public static void setSaveSearchHistory(boolean value) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_SAVE_SEARCH_HISTORY, value);
        editor.apply();
    }

    /**
     * Saving history and searching phone content both default to true until false is stored.
     */
    public static boolean getSaveSearchHistory() {
        return getCommonPreferences().getBoolean(KEY_SAVE_SEARCH_HISTORY, true);
    }

    public static void setSearchPhoneContent(boolean value) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_SEARCH_PHONE_CONTENT, value);
        editor.apply();
    }

    public static boolean getSearchPhoneContent() {
        return getCommonPreferences().getBoolean(KEY_SEARCH_PHONE_CONTENT, true);
    }

    /**
     * Only ever sets true; nothing in this class writes false, so once raised the flag stops
     * firstTimeCheck from forcing the informers on.
     */
    public static void setInformersStateChanged() {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_PREFS_CHANGED, true);
        editor.apply();
    }

    public static boolean isInformersStateChanged() {
        return getCommonPreferences().getBoolean(KEY_PREFS_CHANGED, false);
    }

    /**
     * Offsets added to an informer code from getInformersState: 0 to 3 when the bar is on, 10 to
     * 13 when it is off.
     */
    public static final int EXP_BAR_ON = 0;
    public static final int EXP_BAR_OFF = 10;
    public static final String EXPERIMENT_PREFIX = "bar_exp";

    public static final int EXP_NO_INFORMERS = 0;
    public static final int EXP_WEATHER_INFORMER = 1;
    public static final int EXP_JAMS_INFORMER = 2;
    public static final int EXP_BOTH_INFORMERS = 3;

    /**
     * Adds the bar offset to the informer code. Example: notifications enabled with weather on and
     * traffic off gives 0 + 1 = 1; disabled with both on gives 10 + 3 = 13.
     */
    public static int getNotificationBarState() {
        final boolean enabled = NotificationPreferences.getIsNotificationEnabled();
        return (enabled) ? EXP_BAR_ON + getInformersState() : EXP_BAR_OFF + getInformersState();
    }

    /**
     * Only weather and traffic count here; rates do not. Both on gives 3, weather only 1, traffic
     * only 2, neither 0.
     */
    public static int getInformersState() {
        boolean weather = getIsWeatherNotificationEnabled();
        boolean jams = getIsTrafficNotificationEnabled();

        return (weather && jams) ? EXP_BOTH_INFORMERS : (weather) ? EXP_WEATHER_INFORMER : (jams) ? EXP_JAMS_INFORMER : EXP_NO_INFORMERS;
    }

    /**
     * Example: bar off and both informers on gives "bar_exp=13".
     */
    public static String getInformersStateString() {
        return EXPERIMENT_PREFIX + "=" + getNotificationBarState();
    }

    public static int getNbClickedCount() {
        return getCommonPreferences().getInt(KEY_NB_CLICKED, 0);
    }

    public static void setNbClickedCount(int count) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putInt(KEY_NB_CLICKED, count);
        editor.apply();
    }

    /**
     * Reads the platform preference file named FILENAME directly through the context in private
     * mode rather than through the cached store, with a default of 1; setSplashScreenCount writes
     * the same file the same way.
     */
    public static int getSplashScreenCount() {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getInt(KEY_SPLASH_SCREEN_COUNT, 1);
    }

    public static void setSplashScreenCount(int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SPLASH_SCREEN_COUNT, count);
        editor.apply();
    }

    /**
     * Returns Long.MAX_VALUE when no time was ever stored.
     */
    public static long getSplashTime() {
        return getCommonPreferences().getLong(KEY_SPLASH_SCREEN_TIME, Long.MAX_VALUE);
    }

    public static void setSplashTime(long time) {
        Log.d(TAG, context.getPackageName() + " SET SPLASH SCREEN TIME: " + time);
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putLong(KEY_SPLASH_SCREEN_TIME, time);
        editor.apply();
    }

    /**
     * Defaults to false; initSplashScreen gives this key its first value on versions below 404.
     */
    public static boolean isSplashScreenOn() {
        return getCommonPreferences().getBoolean(KEY_SPLASH_SCREEN_ON, false);
    }

    public static void turnOffSplashScreen() {
        Log.d(TAG, context.getPackageName() + " SET SPLASH SCREEN OFF!!");
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_SPLASH_SCREEN_ON, false);
        editor.apply();
    }

    public static void turnOnSplashScreen() {
        Log.d(TAG, context.getPackageName() + " SET SPLASH SCREEN ON!!");
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_SPLASH_SCREEN_ON, true);
        editor.apply();
    }

    /**
     * Runs only while the splash key is missing. A version of 207 or less with neither the
     * notification-enabled key nor the clicked-count key stored turns the splash on. Otherwise the
     * splash is off if notifications are enabled and on if they are not. After that, a fixed
     * package installed with versionCode 205, 206 or 207 turns it off, overriding the earlier
     * choice. Example: version 205, fresh store, and that package at 206 ends off.
     */
    private static void initSplashScreen(int version) {
        CommonPreferences prefs = getCommonPreferences();
        if (!prefs.contains(KEY_SPLASH_SCREEN_ON)) {
            Log.d(TAG, "INIT SPLASH SCREEN - VERSION = " + version);
            if (version <= 207 && !prefs.contains(KEY_NOTIFICATION_ENABLED) && !prefs.contains(KEY_NB_CLICKED)) {
                //first time start
                Log.d(TAG, "INIT SPLASH SCREEN - 3");
                NotificationPreferences.turnOnSplashScreen();
            } else {
                Log.d(TAG, "INIT SPLASH SCREEN - 1");
                if (NotificationPreferences.getIsNotificationEnabled()) {
                    NotificationPreferences.turnOffSplashScreen();
                } else {
                    turnOnSplashScreen();
                }
            }

            // Runs after the choice above so that it can override it; it only ever turns the
            // splash off.
            try {
                PackageInfo searchplugin = context.getPackageManager().getPackageInfo("ru.yandex.searchplugin", 0);

                if (searchplugin.versionCode == 205 || searchplugin.versionCode == 206 || searchplugin.versionCode == 207) {
                    NotificationPreferences.turnOffSplashScreen();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Utils.e(e);
            }
        }
    }

    /**
     * Source-retention IntDef: it lets lint flag ints outside these five constants at call sites
     * and has no effect at run time.
     */
    @IntDef({
            NOTIFICATION_STATUS_CODE_UNKNOWN,
            NOTIFICATION_STATUS_CODE_OK,
            NOTIFICATION_STATUS_CODE_YES,
            NOTIFICATION_STATUS_CODE_NO,
            NOTIFICATION_STATUS_CODE_BACK
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationStatus {
    }

    public static final int NOTIFICATION_STATUS_CODE_UNKNOWN = 0;
    public static final int NOTIFICATION_STATUS_CODE_OK = 1;
    public static final int NOTIFICATION_STATUS_CODE_YES = 2;
    public static final int NOTIFICATION_STATUS_CODE_NO = 3;
    public static final int NOTIFICATION_STATUS_CODE_BACK = 4;

    private static final String KEY_YANDEX_BAR_TRAFFIC_VALUE = "yandex_bar_traffic_value";

    public static void setYandexBarTrafficValue(int value) {
        getCommonPreferences().edit()
                .putInt(KEY_YANDEX_BAR_TRAFFIC_VALUE, value)
                .apply();
    }

    /**
     * Returns -1 when no traffic value was ever stored.
     */
    public static int getYandexBarTrafficValue() {
        return getCommonPreferences().getInt(KEY_YANDEX_BAR_TRAFFIC_VALUE, -1);
    }

    private static final String KEY_YANDEX_BAR_TRAFFIC_COLOR = "yandex_bar_traffic_color";

    public static void setYandexBarTrafficColor(String color) {
        getCommonPreferences().edit()
                .putString(KEY_YANDEX_BAR_TRAFFIC_COLOR, color)
                .apply();
    }

    public static String getYandexBarTrafficColor() {
        return getCommonPreferences().getString(KEY_YANDEX_BAR_TRAFFIC_COLOR, null);
    }

    private static final String KEY_YANDEX_BAR_TRAFFIC_DESCRIPTION = "yandex_bar_traffic_description";

    public static void setYandexBarTrafficDescription(String description) {
        getCommonPreferences().edit()
                .putString(KEY_YANDEX_BAR_TRAFFIC_DESCRIPTION, description)
                .apply();
    }

    public static String getYandexBarTrafficDescription() {
        return getCommonPreferences().getString(KEY_YANDEX_BAR_TRAFFIC_DESCRIPTION, null);
    }

    private static final String KEY_YANDEX_BAR_WEATHER_DESCRIPTION = "yandex_bar_weather_description";

    public static void setYandexBarWeatherDescription(String description) {
        getCommonPreferences().edit()
                .putString(KEY_YANDEX_BAR_WEATHER_DESCRIPTION, description)
                .apply();
    }

    public static String getYandexBarWeatherDescription() {
        return getCommonPreferences().getString(KEY_YANDEX_BAR_WEATHER_DESCRIPTION, null);
    }

    private static final String KEY_YANDEX_BAR_RATES_LOCAL_CURRENCY = "yandex_bar_rates_local_currency";

    /**
     * Rate entries are kept per slot by appending " - " and the slot number, e.g. slot 1 uses the
     * key "yandex_bar_rates_local_currency - 1"; the other rate getters and setters build keys the
     * same way.
     */
    public static void setYandexBarRateLocalCurrency(String currency, int num) {
        getCommonPreferences().edit()
                .putString(KEY_YANDEX_BAR_RATES_LOCAL_CURRENCY + " - " + num, currency)
                .apply();
    }

    public static String getYandexBarRateLocalCurrency(int num) {
        return getCommonPreferences().getString(KEY_YANDEX_BAR_RATES_LOCAL_CURRENCY + " - " + num, null);
    }

    private static final String KEY_YANDEX_BAR_RATES_CURRENCY = "yandex_bar_rates_currency";

    public static void setYandexBarRateCurrency(String currency, int num) {
        getCommonPreferences().edit()
                .putString(KEY_YANDEX_BAR_RATES_CURRENCY + " - " + num, currency)
                .apply();
    }

    public static String getYandexBarRateCurrency(int num) {
        return getCommonPreferences().getString(KEY_YANDEX_BAR_RATES_CURRENCY + " - " + num, null);
    }

    private static final String KEY_YANDEX_BAR_RATES_TREND = "yandex_bar_rates_trend";

    public static void setYandexBarRateTrend(String trend, int num) {
        getCommonPreferences().edit()
                .putString(KEY_YANDEX_BAR_RATES_TREND + " - " + num, trend)
                .apply();
    }

    public static String getYandexBarRateTrend(int num) {
        return getCommonPreferences().getString(KEY_YANDEX_BAR_RATES_TREND + " - " + num, null);
    }

    private static final String KEY_YANDEX_BAR_RATES_FORMATTED_VALUE = "yandex_bar_rates_formatted_value";

    /**
     * Unlike the other rate getters, a missing value returns an empty string rather than null.
     */
    public static String getYandexBarRateValue(int num) {
        return getCommonPreferences().getString(KEY_YANDEX_BAR_RATES_FORMATTED_VALUE + " - " + num, "");
    }

    public static void setYandexBarRateValue(String value, int num) {
        getCommonPreferences().edit()
                .putString(KEY_YANDEX_BAR_RATES_FORMATTED_VALUE + " - " + num, value)
                .apply();
    }

    /**
     * Clears slots 0 and 1 only, removing all four slot keys in one apply() per slot; a slot
     * number above 1 passed to the setters is left stored.
     */
    public static void removeYandexBarRateInfo() {
        for (int i = 0; i <= 1; ++i) { //two informers for rates
            getCommonPreferences().edit()
                    .remove(KEY_YANDEX_BAR_RATES_FORMATTED_VALUE + " - " + i)
                    .remove(KEY_YANDEX_BAR_RATES_CURRENCY + " - " + i)
                    .remove(KEY_YANDEX_BAR_RATES_TREND + " - " + i)
                    .remove(KEY_YANDEX_BAR_RATES_LOCAL_CURRENCY + " - " + i)
                    .apply();
        }
    }

    private static final String KEY_YANDEX_BAR_WEATHER_VALUE = "yandex_bar_weather_value";

    public static void setYandexBarWeatherTemp(int value) {
        getCommonPreferences().edit()
                .putInt(KEY_YANDEX_BAR_WEATHER_VALUE, value)
                .apply();
    }

    public static int getYandexBarWeatherTemp() {
        // Returns 0 when nothing is stored, so an unset value reads the same as a stored 0.
        return getCommonPreferences().getInt(KEY_YANDEX_BAR_WEATHER_VALUE, 0);
    }

    private static final String KEY_YANDEX_BAR_WEATHER_ICON_CONTENT_URI = "yandex_bar_weather_icon_content_uri";

    public static void setYandexBarWeatherIconContentUri(String contentUri) {
        getCommonPreferences().edit()
                .putString(KEY_YANDEX_BAR_WEATHER_ICON_CONTENT_URI, contentUri)
                .apply();
    }

    public static String getYandexBarWeatherIconContentUri() {
        return getCommonPreferences().getString(KEY_YANDEX_BAR_WEATHER_ICON_CONTENT_URI, null);
    }

    public static final String KEY_MAIN_ACTIVITY_LAUNCH_COUNT = "main_activity_launch_count";
    /**
     * Stored under the string "bar_current_update_interval", which differs from the constant's
     * name; search by the string when tracing stored data.
     */
    private static final String KEY_BAR_INCORRECT_UPDATE_INTERVAL = "bar_current_update_interval";
    private static final String KEY_BAR_SCHEDULED_UPDATE_TIME = "bar_scheduled_update_time";

    /**
     * Returns -1 when no time was stored; the interval getter below uses the same default.
     */
    public static long getBarScheduledUpdateTime() {
        return getCommonPreferences().getLong(KEY_BAR_SCHEDULED_UPDATE_TIME, -1);
    }

    public static void setBarScheduledUpdateTime(long time) {
        getCommonPreferences().edit()
                .putLong(KEY_BAR_SCHEDULED_UPDATE_TIME, time)
                .apply();
    }

    public static long getBarIncorrectUpdateInterval() {
        return getCommonPreferences().getLong(KEY_BAR_INCORRECT_UPDATE_INTERVAL, -1);
    }

    public static void setBarIncorrectUpdateInterval(long time) {
        getCommonPreferences().edit()
                .putLong(KEY_BAR_INCORRECT_UPDATE_INTERVAL, time)
                .apply();
    }

    /**
     * Passes the static context and FILENAME to CommonPreferences; the cached instance in
     * commonPreferences is not reset here.
     */
    public static void dropPreferencesFiles() {
        CommonPreferences.dropPreferencesFiles(context, FILENAME);
    }

    public static final String KEY_UPDATE_MESSAGE_CLOSE_TIME = "update_message_close_time";
    public static final String KEY_UPDATE_MESSAGE_CLOSE_COUNT = "update_message_close_count";

    /**
     * The close time and close count both default to 0 when never stored.
     */
    public static long getInstallDialogCloseTime() {
        return getCommonPreferences().getLong(KEY_UPDATE_MESSAGE_CLOSE_TIME, 0);
    }

    public static void setInstallDialogCloseTime(final long time) {
        getCommonPreferences().edit()
                .putLong(KEY_UPDATE_MESSAGE_CLOSE_TIME, time)
                .apply();
    }

    public static int getInstallDialogCloseCount() {
        return getCommonPreferences().getInt(KEY_UPDATE_MESSAGE_CLOSE_COUNT, 0);
    }

    public static void setInstallDialogCloseCount(int closeCount) {
        getCommonPreferences().edit()
                .putInt(KEY_UPDATE_MESSAGE_CLOSE_COUNT, closeCount)
                .apply();
    }

    /**
     * Defaults to 0; the key constant is public, so other code can read or write the same entry by
     * name.
     */
    public static int getMainActivityLaunchCount() {
        return getCommonPreferences().getInt(KEY_MAIN_ACTIVITY_LAUNCH_COUNT, 0);
    }

    public static void setMainActivityLaunchCount(int count) {
        getCommonPreferences().edit()
                .putInt(KEY_MAIN_ACTIVITY_LAUNCH_COUNT, count)
                .apply();
    }
}
