/*
 * Keeps this app's Google Cloud Messaging registration ID in the "GCM" preferences, together with
 * the versionCode it was obtained under. getRegistrationId returns the stored ID and, when the
 * versionCode has changed, re-registers in the background. getDeviceId registers synchronously
 * when nothing is stored.
 */
package com.brimevo.browser.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calvotor.common_lib.utils.Utils;

public class GcmHelper {
    public static final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    private static final String REG_ID = "regId";
    private static final String APP_VERSION = "appVersion";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
    }

    public static boolean isRegister(Context context) {
        return !TextUtils.isEmpty(getRegistrationId(context));
    }

    /**
     * gcm.register is a blocking network call, so this must run off the main thread. On failure,
     * the empty result of getRegistrationId is returned.
     */
    public static String getDeviceId(Context context) {
        String id = getRegistrationId(context);
        if (TextUtils.isEmpty(id)) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
            try {
                id = gcm.register(GOOGLE_PROJECT_ID);
                storeRegistrationId(context, id);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
        return id;
    }

    public static String getRegistrationId(final Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        String registrationId = prefs.getString(REG_ID, "");
        if (Utils.isStringEmpty(registrationId)) {
            return "";
        }
        // A missing version reads as Integer.MIN_VALUE, which never equals a real versionCode or
        // the 0 fallback, so an ID stored without a version is refreshed.
        int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // The old ID is still returned now; the new one replaces it if the background registration
        // succeeds.
        if (registeredVersion != currentVersion) {
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
                    String regId;
                    try {
                        regId = gcm.register(GOOGLE_PROJECT_ID);
                        storeRegistrationId(context, regId);
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return registrationId;
    }

    private static void storeRegistrationId(Context context, String regId) {
        // The ID is stored with the current versionCode so getRegistrationId can tell when it is
        // stale.
        getSharedPreferences(context).edit().putString(REG_ID, regId).
                putInt(APP_VERSION, getAppVersion(context)).apply();
    }

    public static void clearInfo(Context context) {
        getSharedPreferences(context).edit().remove(REG_ID).remove(APP_VERSION).apply();
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return 0;
    }

}
