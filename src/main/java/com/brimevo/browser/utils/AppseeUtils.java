/*
 * Gates Appsee session recording behind a per-process on/off decision held in static fields. start
 * and startScreen first ask isActive(Context), which turns recording on when the install referrer
 * carries the bubblesbutton campaign and otherwise draws once at random on devices with enough
 * RAM, caching the outcome in mIsActive. After starting, recording is stopped again unless
 * isVideoSession picks the current session. addEvent reads only the cached flag, so events are
 * dropped until a start call has decided.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsee.Appsee;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.calvotor.common_lib.utils.Utils;

import java.util.Map;
import java.util.Random;

public class AppseeUtils {

    /**
     * Null means not yet decided in this process.
     */
    private static Boolean mIsActive = null;
    private static Integer mSessionNumber = null;
    private static boolean mIsAdvertisingPushed = false;

    public static void start(Context context) {
        if (isActive(context)) {
            Appsee.start("YOUR_APPSEE_API_KEY");

            if (!isVideoSession(context)) {
                Appsee.stop();
            }

            // The advertising ID is sent at most once per process, from its own thread.
            if (!mIsAdvertisingPushed) {
                mIsAdvertisingPushed = true;
                pushAdvertisingIdToAppsee(context);
            }
        }
    }

    public static void startScreen(Context context, String screenName) {
        if (isActive(context)) {
            Appsee.startScreen(screenName);

            if (!isVideoSession(context)) {
                Appsee.stop();
            }
        }
    }

    public static void addEvent(String name, Map<String, Object> props) {
        if (isActive()) {
            Appsee.addEvent(name, props);
        }
    }

    private static void pushAdvertisingIdToAppsee(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

                    if (adInfo != null) {
                        String id3rdPartyName = "AppsFlyer";
                        boolean onlyImsMatch = true;
                        Appsee.set3rdPartyId(id3rdPartyName, adInfo.getId(), onlyImsMatch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A new referrer can turn recording on later in the process, since isActive(Context) checks
     * the campaign on every call.
     */
    public static void onSharedPreferenceChanged(Context context, String key) {
        if (Utils.isStringsEquals(key, "referrer") &&
                (mIsActive == null || !mIsActive)) {
            start(context);

        }
    }

    private static boolean isActive() {
        // Treats an undecided state as inactive.
        return mIsActive == null ? false : mIsActive;
    }

    private static boolean isActive(Context context) {
        String params = ReferrerReceiver.getReferrer(context);
        boolean isCampaign = !Utils.isStringEmpty(params) && params.contains("utm_campaign=bubblesbutton");
        if (isCampaign) {
            mIsActive = true;
        }

        // A campaign match overrides a cached false; without one the cached or newly drawn value
        // is used.
        return isCampaign ? mIsActive : isActive2(context);
    }

    private static boolean isActive2(Context context) {
        if (mIsActive == null) {
            // Compares against whatever Utils.getPhoneRam reports; at or below 700 * 1000 * 1000
            // recording stays off.
            if (Utils.getPhoneRam(context) > 700 * 1000 * 1000) {
                // nextInt(100) gives 0 to 99, and values 0 to 5 pass, so 6 of the 100 outcomes
                // turn recording on.
                mIsActive = new Random().nextInt(100) <= 5;
            } else {
                mIsActive = false;
            }
        }

        return mIsActive;
    }

    // Video is kept for the first sessions and then for every fifth one.
    private static boolean isVideoSession(Context context) {
        if (mSessionNumber == null) {
            SharedPreferences prefs = Utils.getNonsyncPrefs(context);
            mSessionNumber = prefs.getInt("appseeSessionNumber", 0);
            prefs.edit().putInt("appseeSessionNumber", mSessionNumber + 1).apply();
        }

        // The counter is read and bumped once per process, so sessions 0, 1, 2, 5, 10, 15 keep
        // video and 3, 4, 6 do not.
        return mSessionNumber < 3 || mSessionNumber % 5 == 0;
    }
}
