/*
 * Filters a WebView's subresource requests against AdblockHosts, remembering the lowercased host
 * of the page being loaded and answering blocked requests with an empty stylesheet.
 * shouldInterceptRequestInt returns null to let a request through. The enabled setting and a
 * running count of blocked requests live in static fields, so all instances share them.
 */
package com.brimevo.browser.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.SpeedDialAnalytics;
import com.calvotor.common_lib.utils.Utils;

import java.io.ByteArrayInputStream;
import java.net.URI;

public class AdblockWebClient extends WebViewClient {
    private String mRootHost;
    /**
     * adblockTime and adblockValue cache the setting for two seconds; mAdblockCount is -1 until
     * loaded from preferences, and mAdblockCountTS is when it was last saved.
     */
    private static long adblockTime;
    private static boolean adblockValue = true;
    private static final String mAdblockSync = "";
    private static long mAdblockCount = -1L;
    private static long mAdblockCountTS = 0;

    public void loadUrl(String url) {
        setRootHost(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        setRootHost(url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        setRootHost(url);
        super.onPageStarted(view, url, favicon);
    }

    private void setRootHost(String url) {
        try {
            // Script URLs keep the current page host instead of replacing it.
            if (url.indexOf("javascript:") == 0) {
                return;
            }
            mRootHost = new URI(url).getHost();
            // A URL without a host gives an empty root, which turns filtering off until a page
            // with a host loads; a parse failure keeps the previous root.
            mRootHost = mRootHost == null ? "" : mRootHost.toLowerCase();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Checks run in order: setting on, root known, request to the page's own host or an
     * allow-listed page, block-listed host, then "/ads/" anywhere in the URL. So a request to the
     * page's own host passes even if its path contains /ads/.
     */
    protected WebResourceResponse shouldInterceptRequestInt(WebView view, String url) {
        Context context = view.getContext();
        if (!isAdblockEnabled(context)) {
            return null;
        }
        if (Utils.isStringEmpty(mRootHost)) {
            return null;
        }
        try {
            String hostname = new URI(url).getHost();
            if (hostname != null) {
                hostname = hostname.toLowerCase();
                // The allow list is tested against the page host, not the request host.
                if (hostname.equals(mRootHost) || AdblockHosts.isInWhiteList(context, mRootHost)) {
                    return null;
                }
                if (AdblockHosts.isInBlackList(context, hostname)) {
                    return getResponseData(context);
                }
                String[] pathInternal = new String[]{"/ads/"};
                for (String pathName : pathInternal) {
                    if (url.toLowerCase().contains(pathName)) {
                        return getResponseData(context);
                    }
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return null;
    }

    private static boolean isAdblockEnabled(Context c) {
        if (System.currentTimeMillis() - adblockTime > 2000) {
            adblockTime = System.currentTimeMillis();
            adblockValue = SettingsActivity.isAdblockEnabled(c);
        }
        return adblockValue;
    }

    /**
     * Answers with an empty body in place of the blocked resource, and counts each such answer as
     * one block.
     */
    private WebResourceResponse getResponseData(Context c) {
        try {
            incAdblockCount(c);
            return new WebResourceResponse("text/css", "UTF-8", new ByteArrayInputStream("".getBytes("UTF-8")));
        } catch (Exception e) {
        }
        return null;
    }

    private static SharedPreferences getSharedPreferences(Context c) {
        return c.getSharedPreferences("AdblockWebClient", Context.MODE_PRIVATE);
    }

    /**
     * Increments in memory on every block, but saves and reports to SpeedDialAnalytics at most
     * once every five seconds. Because the timestamp starts at zero, the first block is saved at
     * once; up to five seconds of later blocks may not yet be stored.
     */
    private static void incAdblockCount(Context c) {
        synchronized (mAdblockSync) {
            SharedPreferences sp = null;
            if (mAdblockCount < 0L) {
                sp = getSharedPreferences(c);
                mAdblockCount = sp.getLong("adblockCount", 0L);
            }
            mAdblockCount += 1L;
            if (System.currentTimeMillis() - mAdblockCountTS > 5 * 1000) {
                mAdblockCountTS = System.currentTimeMillis();
                if (sp == null) {
                    sp = getSharedPreferences(c);
                }
                sp.edit().putLong("adblockCount", mAdblockCount).apply();

                SpeedDialAnalytics.adblockCount(c, mAdblockCount);
            }
        }
    }

    /**
     * May return a value ahead of the stored one, since saving is throttled.
     */
    public static long getAdblockCount(Context c) {
        synchronized (mAdblockSync) {
            if (mAdblockCount < 0L) {
                mAdblockCount = getSharedPreferences(c).getLong("adblockCount", 0L);
            }
            return mAdblockCount;
        }
    }
}
