package com.brimevo.browser.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvotor.common_lib.utils.Utils;

import java.net.URLDecoder;

/**
 * Receives the store's com.android.vending.INSTALL_REFERRER broadcast and keeps its "referrer"
 * extra (a query string such as "utm_source=...&utm_campaign=...") under the pref key "referrer".
 */
public class ReferrerReceiver extends BroadcastReceiver {

    private static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(KEY_REFERRER);
        log("onReceive " + referrer);
        if (referrer != null) {
            Utils.getNonsyncPrefs(context).edit().putString(KEY_REFERRER, referrer).apply();
        }
    }

    /**
     * The stored referrer, or "" before the broadcast has come.
     */
    public static String getReferrer(Context context) {
        return Utils.getNonsyncPrefs(context).getString(KEY_REFERRER, "");
    }

    public static void log(String message) {
        Utils.log("ReferrerReceiver", message);
    }

    /**
     * The address in the referrer's "torrent" parameter, or "" when it has none.
     */
    public static String getTorrentForDownload(Context context) {
        return getParameter(getReferrer(context), "torrent");
    }

    /**
     * True when the install came from a campaign: a referrer is stored and it is not the store's
     * organic one (utm_medium=organic).
     */
    public static boolean isReferrerNeedful(Context context) {
        String referrer = getReferrer(context);
        return !Utils.isStringEmpty(referrer)
                && !Utils.isStringsEquals(getParameter(referrer, "utm_medium"), "organic");
    }

    private static String getParameter(String referrer, String name) {
        if (Utils.isStringEmpty(referrer)) return "";
        for (String pair : referrer.split("&")) {
            int pos = pair.indexOf('=');
            if (pos > 0 && Utils.isStringsEquals(pair.substring(0, pos), name)) {
                try {
                    return URLDecoder.decode(pair.substring(pos + 1), "UTF-8");
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                    return pair.substring(pos + 1);
                }
            }
        }
        return "";
    }
}
