/*
 * Bridges a page script to native theme settings. inject adds the bundled vk_theme.js to pages
 * that AppUtils.isVkAndTheme accepts, and an instance exposed to the page answers the script's
 * calls. The bridge methods keep a theme id and a small key-value store in two private
 * SharedPreferences files, refresh tabs, and show a dialog that applies colors and wallpapers and
 * reports the choice back to a script callback. Most of these methods do nothing until
 * setEnabled(true) is called, because mIsEnabled starts false. Work that touches views or tabs is
 * posted to the main looper, because JavascriptInterface calls arrive on a WebView background
 * thread.
 */
package com.brimevo.browser.js_interface;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.dialog.VkThemeDialog;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.AnalyticsEventUtils;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.HomePageWallpapersUtils;
import com.brimevo.browser.utils.WallpaperUtils;
import com.brimevo.browser.view.BrimevoWebView;
import com.calvotor.common_lib.utils.Utils;

import java.util.Set;

public class VkThemeInterface extends JsInterface {
    public static String INTERFACE = "_VkTheme";
    private static final boolean IS_DISABLED = false;
    private static int LOCAL_STORAGE = 0;
    private static int JS_STORAGE = 1;

    private WebView  mWebView;
    private Context  mContext;
    private boolean  mIsEnabled;

    public VkThemeInterface(WebView webView, Context context) {
        mWebView = webView;
        mContext = context;
    }

    public static void inject(WebView webView, String url) {
        if (IS_DISABLED) {
            return;
        }
        if (AppUtils.isVkAndTheme(url)) {
            jsInjectBase64(webView, "js/vk_theme.js");
        }
    }

    /**
     * Maps the storage type to one of two preference files: LOCAL_STORAGE holds the themeId that
     * getThemeId reads, and JS_STORAGE backs getItem, setItem and removeItem. Any value other than
     * LOCAL_STORAGE falls into the JS_STORAGE file.
     */
    private static SharedPreferences getSharedPreferences(Context context, int storageType) {
        return context.getSharedPreferences((storageType == LOCAL_STORAGE ? "VkThemeInterface" : "VkThemeStorage"), Context.MODE_PRIVATE);
    }

    /**
     * The JSON is stored as received, without parsing, and getThemeId later returns it verbatim.
     * Every tab is then asked to refresh, with true passed only for the tab at the manager's
     * current index.
     */
    @JavascriptInterface
    public void setTheme(final String json) {
        if (IS_DISABLED || !mIsEnabled) {
            return;
        }
        Utils.log("VkThemeInterface.setTheme", json);

        try {
            SharedPreferences sharedPreferences = getSharedPreferences(mContext, LOCAL_STORAGE);
            sharedPreferences.edit().putString("themeId", json).apply();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        // The preference write above has already run on the calling thread; only the tab refresh
        // is moved to the main thread, because it touches tab objects.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TabManager tabManager = BrimevoApplication.getTabManager();
                if (tabManager != null) {
                    for (int i = 0; i < tabManager.size(); i++) {
                        tabManager.getTab(i).needRefreshIsVk((i == tabManager.getItemIndex()), null);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public String getItem(String key) {
        if (IS_DISABLED || !mIsEnabled) {
            return null;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(mContext, JS_STORAGE);
        // contains is checked first so that a missing key yields null. Without it, getString would
        // return its default empty string, and the script could not tell an absent key from a
        // stored empty one.
        if (sharedPreferences.contains(key)) {
            return sharedPreferences.getString(key, "");
        }
        return null;
    }

    @JavascriptInterface
    public void setItem(String key, String data) {
        if (IS_DISABLED || !mIsEnabled) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(mContext, JS_STORAGE);
        // A null value from the script removes the key instead of storing it, so a later getItem
        // returns null.
        if (data == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putString(key, data).apply();
        }
    }

    @JavascriptInterface
    public void removeItem(String key) {
        if (IS_DISABLED || !mIsEnabled) {
            return;
        }
        getSharedPreferences(mContext, JS_STORAGE).edit().remove(key).apply();
    }

    @JavascriptInterface
    public void log(String key) {
        Utils.log("_VkTheme", key);
    }

    /**
     * The event JSON is turned into script source by getJSBase64FromSource. It goes first to the
     * vk fragment's tab browser, marked as current, and then to every tab, where only the
     * manager's current index gets true.
     */
    @JavascriptInterface
    public void sendEvent(final String json) {
        if (IS_DISABLED || !mIsEnabled) {
            return;
        }
        Utils.log("VkThemeInterface.setTheme", json);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String data = JsInterface.getJSBase64FromSource(mContext, json);

                // Each link of the chain is null-checked because the main activity, its fragment
                // or its tab browser may be null here.
                if (BrimevoApplication.getMainActivity() != null && BrimevoApplication.getMainActivity().getVkFragment() != null && BrimevoApplication.getMainActivity().getVkFragment().getTabBrowser() != null) {
                    BrimevoApplication.getMainActivity().getVkFragment().getTabBrowser().needRefreshIsVk(true, data);
                }

                TabManager tabManager = BrimevoApplication.getTabManager();
                if (tabManager != null) {
                    for (int i = 0; i < tabManager.size(); i++) {
                        tabManager.getTab(i).needRefreshIsVk((i == tabManager.getItemIndex()), data);
                    }
                }
            }
        });
    }

    /**
     * Reads without the enabled check and returns an empty string when setTheme has never stored a
     * value.
     */
    public static String getThemeId(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, LOCAL_STORAGE);
        return sharedPreferences.getString("themeId", "");
    }

    @JavascriptInterface
    public void wallpaperChange(final String colorMain, final String colorSecondary, final String isDark, final String wallpaperUrl, final String jsCallback) {
        if (IS_DISABLED || !mIsEnabled) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Utils.log("VkThemeInterface.wallpaperChange", "colorMain:" + colorMain + "\n" + "colorSecondary:" + colorSecondary + "\n" + "isDark:" + isDark + "\n" + "wallpaperUrl:" + wallpaperUrl + "\n" + "jsCallback:" + jsCallback);

                // An empty jsCallback selects DialogType.BRIMEVO_THEME and any non-empty callback
                // selects VK_THEME. The third argument tells the dialog whether a wallpaper URL
                // was supplied.
                VkThemeDialog.DialogType dialogType = Utils.isStringEmpty(jsCallback) ? VkThemeDialog.DialogType.BRIMEVO_THEME : VkThemeDialog.DialogType.VK_THEME;

                VkThemeDialog.show(mContext, dialogType, !Utils.isStringEmpty(wallpaperUrl), new VkThemeDialog.OnOkClickListener() {
                    @Override
                    public void onOk(Set<VkThemeDialog.VkThemeType> checkedItems) {
                        if (checkedItems.contains(VkThemeDialog.VkThemeType.WALLPAPER)) {
                            Utils.setWallpaper(mContext, wallpaperUrl);
                        }
                        if (checkedItems.contains(VkThemeDialog.VkThemeType.BROWSER)) {
                            // colorMain and colorSecondary go through str2int, so an unparsable
                            // string falls back to its default color instead of failing. The top
                            // bar and the main activity are then redrawn with the new scheme.
                            SchemeSelectDialog.setVkTheme(mContext, str2int(colorMain), str2int(colorSecondary));
                            TopBar.changeTheme(BrimevoApplication.getMainActivity());
                            BrimevoApplication.getMainActivity().changeTheme();
                        }
                        // The speed-dial wallpaper option is applied only for the BRIMEVO_THEME
                        // dialog type.
                        if (dialogType == VkThemeDialog.DialogType.BRIMEVO_THEME && checkedItems.contains(VkThemeDialog.VkThemeType.WALLPAPER_SPEED_DIAL)) {
                            HomePageWallpapersUtils.setWallpaper(mContext, wallpaperUrl);
                        }

                        // Builds a JSON array literal in the fixed order PAGE, WALLPAPER, BROWSER,
                        // SHARE. For example, PAGE and BROWSER checked gives
                        // [true,false,true,false].
                        String userSelect = "["
                                + (checkedItems.contains(VkThemeDialog.VkThemeType.PAGE) ? "true" : "false") + ","
                                + (checkedItems.contains(VkThemeDialog.VkThemeType.WALLPAPER) ? "true" : "false") + ","
                                + (checkedItems.contains(VkThemeDialog.VkThemeType.BROWSER) ? "true" : "false") + ","
                                + (checkedItems.contains(VkThemeDialog.VkThemeType.SHARE) ? "true" : "false") + "]";
                        // The placeholder is replaced together with its surrounding double quotes,
                        // so the script receives a real array: done("[$UserSelect]") becomes
                        // done([true,false,true,false]). Only VK_THEME dialogs reach the call,
                        // since they are the ones shown with a callback.
                        if (!Utils.isStringEmpty(jsCallback)) {
                            mWebView.loadUrl("javascript:" + jsCallback.replace("\"[$UserSelect]\"", userSelect));
                        }
                        BrimevoApplication.analyticsUserEvent("VK_THEME_INSTALLED", userSelect);

                        // The same install event is passed to three monthly frequency counters
                        // whose last arguments, 1, 3 and 10, match their labels.
                        AnalyticsEventUtils.freqEventMonth(mContext, "vk_theme_installed", "1_in_a_month", 1);
                        AnalyticsEventUtils.freqEventMonth(mContext, "vk_theme_installed", "3_in_a_month", 3);
                        AnalyticsEventUtils.freqEventMonth(mContext, "vk_theme_installed", "10_in_a_month", 10);

                        if (checkedItems.contains(VkThemeDialog.VkThemeType.SHARE)) {
                            BrimevoApplication.analyticsUserEvent("vk_theme_sharing", userSelect);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel still answers the callback, with all four choices false.
                        if (!Utils.isStringEmpty(jsCallback)) {
                            mWebView.loadUrl("javascript:" + jsCallback.replace("\"[$UserSelect]\"", "[false,false,false,false]"));
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void userThemesClick() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Opening the gallery needs an Activity, so with any other context the click does
                // nothing.
                if (mContext instanceof Activity) {
                    WallpaperUtils.getImageFromGallery((Activity) mContext);
                }
            }
        });
    }

    @JavascriptInterface
    public void themeReset() {
        if (IS_DISABLED || !mIsEnabled) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context baseContext = Utils.getBaseContext(mContext);
                // Only a stored scheme of -1 is replaced, with 0. Any other scheme is left as is,
                // and the top bar is not redrawn.
                if (SettingsActivity.getScheme(baseContext) == -1) {
                    SettingsActivity.setScheme(baseContext, 0);
                    if (baseContext instanceof Activity) {
                        TopBar.changeTheme((Activity) baseContext);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isThemeButton() {
        // Returns true only when the bridge is enabled and the WebView is a BrimevoWebView in vk
        // mode; a plain WebView always gives false.
        return !IS_DISABLED && mIsEnabled && mWebView instanceof BrimevoWebView && ((BrimevoWebView) mWebView).isVkMode();
    }

    /**
     * "#FF8800" parses to 0x00FF8800; its alpha byte is zero, so it becomes 0xFFFF8800, while
     * "80FF8800" keeps alpha 0x80. An explicit 00 alpha is also forced opaque. Longer hex strings
     * keep only their last eight digits after the int cast, and null, non-hex or long-overflowing
     * input returns the fixed fallback color.
     */
    private static int str2int(String str) {
        try {
            //8 chars AARRGGBB(hex) format or just RRGGBB; a missing alpha becomes opaque
            int color = (int) Long.parseLong(str.replace("#", ""), 16);
            if ((color & 0xFF000000) == 0) {
                color |= 0xFF000000;
            }
            return color;
        } catch (Exception e) {
            return -855310;
        }
    }

    @SuppressWarnings("unused")
    private boolean str2bool(String str) {
        return Utils.isStringsEquals(str, "true") || Utils.isStringsEquals(str,"TRUE");
    }

    public void setEnabled(boolean enabled) {
        this.mIsEnabled = enabled;
    }
}
