/*
 * Holds the library's fixed settings: preference names, service URLs and query fragments, timing
 * intervals and the history limit. It also holds one lazily computed flag that says whether the
 * device can place phone calls.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Config {
    public static final boolean DEBUG = false;

    public static final String IDENTITY = "ru.yandex.searchplugin";
    public static final String USER_AGENT = "Yandex Search Plugin Android/404";
    /**
     * The same version number is written into the metrics URL below, so STAT_URL always reports
     * this value.
     */
    public static final int VERSION = 404;
    public static final String SETTINGS = "settings";
    public static final String LEGACY_SETTINGS_SEARCH_HISTORY = "history";

    public static final String SETTINGS_EXAMPLES = "examples";
    public static final String PREF_EXAMPLES_VERSION = "examples_version";
    static final int EXAMPLE_VERSION = 1;

    private static final String STARTUP_HOST = "mobile.yamobile.yandex.net";
    public static final String URL = "https://" + STARTUP_HOST + "/yamobile/";

    /**
     * 300000 ms is five minutes.
     */
    public static final long MAX_FILL_CACHE_TIME = 300000;

    public static final String  MAPS_AUDIO_URL = "https://mobile.maps.yandex.net/searchaudio?&widget_sample=1";

    public static final String SEARCH_URL_LBS = "https://api.lbs.mobile.maps.yandex.net/getlocation?geolocation=%s&url=%s";

    public static final String VOICE_QUERY_PARAM = "&qvoice=1";
    public static final String APP_INPUT_PARAM = "&reqmethod=input";
    public static final String APP_HISTORY_PARAM = "&reqmethod=history";
    public static final String APP_SUGGEST_PARAM = "&reqmethod=suggest";

    public static final String STAT_URL = "https://" + STARTUP_HOST + "/yamobile/metric?app_version=" + VERSION + "&app_platform=android&widgettype=3&";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
     */
    public static final long STAT_UPLOAD_INTERVAL = 60 * 60 * 1000;

    public static final long GPS_TIME_ACCURACY = 1000 * 10; // 10 sec

    /**
     * PreferencesManagerFlavor.addToHistory trims the stored history to this many records.
     */
    static final int HISTORY_COUNT = 15;

    static final String PREF_CLID = "clid";

    static final String LOG_ID = "yaSearchWidget";

    /**
     * Null means the check has not run yet; after the first call it keeps the cached answer for
     * the life of the process.
     */
    private static Boolean canCall = null;

    public static boolean canCall(final Context ctx) {
        if (canCall == null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:123"));
            // resolveActivity returns null when no installed activity handles ACTION_CALL with a
            // tel: URI, so the flag is false on devices that cannot dial.
            canCall = intent.resolveActivity(ctx.getPackageManager()) != null;
        }
        return canCall;
    }
}
