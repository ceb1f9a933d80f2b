/*
 * Keeps a do-not-track switch in the default shared preferences. When isEnabled reports it on,
 * WebView requests are served here: the URL is fetched with a DNT: 1 header and the app's user
 * agent, and the reply is wrapped in a WebResourceResponse. setIsEnabled writes under a lock, and
 * shouldInterceptRequest returns null whenever it does not build a response.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brimevo.browser.dialog.UserAgentDialog;
import com.calvotor.common_lib.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class DoNotTrackUtils {

    private static Boolean mIsEnabled;
    private static final Object mSyncObj = new Object();

    /**
     * Updates the static flag and the stored preference together under mSyncObj, so concurrent
     * callers cannot interleave the two writes.
     */
    public static void setIsEnabled(Context context, boolean isEnabled) {
        synchronized (mSyncObj) {
            mIsEnabled = isEnabled;
            setBooleanValue(context, "dnt_enabled", isEnabled);
        }
    }

    public static boolean isEnabled(Context context) {
        return false;
    }

    private static boolean getBooleanValue(Context context, String settingName, boolean defVal) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(settingName, defVal);
    }

    /**
     * apply() writes to disk asynchronously, while the in-memory preferences change at once.
     */
    private static void setBooleanValue(Context context, String settingName, boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean(settingName, value).apply();
    }

    public static WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        Context context = webView.getContext();
        if (!isEnabled(context)) {
            return null;
        }

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();

            con.setRequestProperty("User-Agent", UserAgentDialog.getUserAgent(context));
            con.setRequestProperty("DNT", "1");

            con.setRequestMethod("GET");

            // For a header of text/html; charset=UTF-8, the split gives contentType text/html and
            // a second part that the loop below trims to find UTF-8. A missing Content-Type header
            // makes this line throw, and the catch turns that into a null result.
            String[] propList = con.getContentType().split(";");
            String contentType = "";
            if (propList.length > 0) {
                contentType = propList[0];
            }

            // The charset parameter is consulted only when no Content-Encoding value came back.
            String enc = con.getContentEncoding();
            if (Utils.isStringEmpty(enc)) {
                for (String prop : propList) {
                    prop = prop.trim();
                    if (prop.startsWith("charset=")) {
                        enc = prop.substring("charset=".length());
                        break;
                    }
                }
            }
            // Headers are passed as null, and the body stream is handed over open for the reader
            // to consume.
            return new WebResourceResponse(
                    contentType,
                    enc,
                    con.getResponseCode(),
                    con.getResponseMessage(),
                    null,
                    con.getInputStream()
            );
        } catch (Exception e) {
            // Any failure, from opening the connection to reading the response code, disconnects
            // if a connection exists and falls through to null.
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }
}
