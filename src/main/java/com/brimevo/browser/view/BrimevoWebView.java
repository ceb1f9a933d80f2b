package com.brimevo.browser.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.dialog.UserAgentDialog;
import com.brimevo.browser.js_interface.KeyStoreInterface;
import com.brimevo.browser.js_interface.MobilePluginLoaderInterface;
import com.brimevo.browser.js_interface.SearcherInterface;
import com.brimevo.browser.js_interface.VkThemeInterface;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.TorrentUtils;
import com.calvotor.common_lib.utils.Utils;

/**
 * The browser's web view: applies the user's web settings and user agent, carries the page
 * scripts' bridges, hands downloads on and shows the long-press menu for links.
 */
public class BrimevoWebView extends WebView {
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    private static String mDefaultUserAgent;

    private boolean mIsVkMode = false;
    private boolean mIsIncognitoMode = false;
    private boolean mIsDesktopMode = false;
    private boolean mIsPopupMenuEnabled = true;
    /**
     * When TabManager last gave this view to a tab; the oldest is taken back first.
     */
    private long mAssignTime = 0L;

    private KeyStoreInterface mKeyStoreInterface;

    public BrimevoWebView(Context context) {
        super(context);
        init(context);
    }

    public BrimevoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        // Pages open windows through the chrome client's onCreateWindow, where the popup blocker
        // decides.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        changeWebviewSettings();
        changeUserAgent();

        // Password forms; switched off in incognito mode.
        mKeyStoreInterface = new KeyStoreInterface(context);
        addJavascriptInterface(mKeyStoreInterface, KeyStoreInterface.INTERFACE);

        // Find in page reports "i of n".
        addJavascriptInterface(new SearcherInterface(this, context), SearcherInterface.INTERFACE);

        // Off until enabled; its methods answer only while enabled.
        VkThemeInterface vkThemeInterface = new VkThemeInterface(this, context);
        vkThemeInterface.setEnabled(true);
        addJavascriptInterface(vkThemeInterface, VkThemeInterface.INTERFACE);

        addJavascriptInterface(new MobilePluginLoaderInterface(this, context), MobilePluginLoaderInterface.INTERFACE);

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadFile(getContext(), url);
            }
        });
    }

    /**
     * Reads the text zoom and image settings again.
     */
    public void changeWebviewSettings() {
        Context context = getContext();
        getSettings().setTextZoom(SettingsActivity.getWebviewTextZoom(context));
        setIsImagesEnabled(SettingsActivity.isImagesEnabled(context));
    }

    /**
     * The desktop agent in desktop mode, otherwise the one chosen in UserAgentDialog.
     */
    public void changeUserAgent() {
        String userAgent = mIsDesktopMode ? DESKTOP_USER_AGENT : UserAgentDialog.getUserAgent(getContext());
        getSettings().setUserAgentString(userAgent);
    }

    public void setIsImagesEnabled(boolean enabled) {
        WebSettings settings = getSettings();
        settings.setLoadsImagesAutomatically(enabled);
        settings.setBlockNetworkImage(!enabled);
    }

    public void setIsVkMode(boolean isVkMode) {
        mIsVkMode = isVkMode;
    }

    public boolean isVkMode() {
        return mIsVkMode;
    }

    public KeyStoreInterface getKeyStoreInterface() {
        return mKeyStoreInterface;
    }

    /**
     * An incognito page neither saves nor fills logins.
     */
    public void setIncognitoMode(boolean mode) {
        mIsIncognitoMode = mode;
        mKeyStoreInterface.setEnabled(!mode);
    }

    /**
     * Takes effect with the next load.
     */
    public void setDesktopMode(boolean mode) {
        if (mIsDesktopMode != mode) {
            mIsDesktopMode = mode;
            changeUserAgent();
        }
    }

    public long getAssignTime() {
        return mAssignTime;
    }

    public void setAssignTime(long assignTime) {
        mAssignTime = assignTime;
    }

    /**
     * Off while a touch drags the address bar, so a long press during the drag opens no menu.
     */
    public void setIsPopupMenuEnabled(boolean isEnabled) {
        mIsPopupMenuEnabled = isEnabled;
    }

    /**
     * The device's own user agent, the default of UserAgentDialog.
     */
    public static String getUserAgent() {
        if (mDefaultUserAgent == null) {
            mDefaultUserAgent = WebSettings.getDefaultUserAgent(BrimevoApplication.getInstance());
        }
        return mDefaultUserAgent;
    }

    /**
     * A torrent file goes to the torrent client while its service is on; anything else to the
     * system download manager.
     */
    public static void downloadFile(Context context, String url) {
        if (TorrentUtils.isTorrentTaskServiceEnabled(context) && isTorrentFile(url)) {
            TorrentUtils.downloadTorrent(context, url);
        } else {
            Utils.downloadFileWithDownloadManager(context, url, R.string.popup_download_begin, R.string.popup_download_fail);
        }
    }

    private static boolean isTorrentFile(String url) {
        String path = Uri.parse(url).getPath();
        return AppUtils.isTorrentUrl(url) || (path != null && path.toLowerCase().endsWith(".torrent"));
    }

    /**
     * Long press on a link: open it in a new tab or in a background tab.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        if (!mIsPopupMenuEnabled) {
            return;
        }
        HitTestResult result = getHitTestResult();
        if (result == null || result.getType() != HitTestResult.SRC_ANCHOR_TYPE || Utils.isStringEmpty(result.getExtra())) {
            return;
        }
        final String url = result.getExtra();
        menu.setHeaderTitle(url);
        menu.add(R.string.webview_menu_open_in_new_tab).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                BrimevoApplication.openUrlInNewTab(url, mIsIncognitoMode);
                return true;
            }
        });
        menu.add(R.string.webview_menu_open_in_background_tab).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Context context = Utils.getContext(BrimevoWebView.this);
                if (context instanceof Activity) {
                    BrimevoApplication.openUrlInNewTabBackground((Activity) context, url);
                }
                return true;
            }
        });
    }
}
