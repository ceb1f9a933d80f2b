package com.brimevo.browser.WebView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.component.AdblockWebClient;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.HtaccessDialog;
import com.brimevo.browser.dialog.SslErrorDialog;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.extra_tab.FavoriteTab;
import com.brimevo.browser.extra_tab.HistoryTab;
import com.brimevo.browser.extra_tab.HomePageTab;
import com.brimevo.browser.extra_tab.IncognitoTab;
import com.brimevo.browser.extra_tab.RecentTab;
import com.brimevo.browser.js_interface.KeyStoreInterface;
import com.brimevo.browser.js_interface.MobilePluginLoaderInterface;
import com.brimevo.browser.js_interface.NightModeInterface;
import com.brimevo.browser.js_interface.SearcherInterface;
import com.brimevo.browser.js_interface.VkThemeInterface;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.model.MostVisitedModel;
import com.brimevo.browser.popup_block.PopupBlocker;
import com.brimevo.browser.utils.AnalyticsEventUtils;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.DoNotTrackUtils;
import com.brimevo.browser.utils.PdfCreator;
import com.brimevo.browser.utils.PermissionHelper;
import com.brimevo.browser.view.BrimevoWebView;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class TabBrowser {

    /**
     * Prefix of the local error page; getUrl checks for it with startsWith and reports mErrorUrl
     * instead of the error page address.
     */
    public static final String ERROR_PAGE = "file:///android_asset/error_page.html?url=";

    /**
     * URL-level callbacks; onNewWindow and onURLChangeBefore return true to claim the event, which
     * stops the default window creation or navigation.
     */
    public interface OnURLChangeListener {
        void onURLChange(TabBrowser tab, String url);

        boolean onNewWindow(TabBrowser tab, String url);

        boolean onURLChangeBefore(TabBrowser tab, String url);

        void onSslError(TabBrowser tab);

        void onTopBarLayeredChanged(TabBrowser tab, boolean layered);

    }

    /**
     * percent runs from 0 to 1: chrome progress is divided by 100, and onPageFinished always
     * reports 1.0.
     */
    public interface OnProgressChangeListener {
        void onProgress(TabBrowser tab, float percent);
    }

    public interface OnPageFinishedListener {
        void onPageFinished(TabBrowser tab, String url);
    }

    /**
     * openFileChooser receives the single-Uri callback of the legacy overloads; openFilesChooser
     * receives the Uri array callback from onShowFileChooser.
     */
    public interface OnOpenFileChooserListener {
        void openFileChooser(ValueCallback<Uri> filePathCallback);

        void openFilesChooser(ValueCallback<Uri[]> filePathCallback);
    }

    /**
     * Called only after every mapped Android permission prompt has finished, whatever each result
     * was.
     */
    public interface OnPermissionRequestListener {
        void onPermission(PermissionRequest request);
    }

    /**
     * start runs at the end of onPageStarted, except when the same ExtraTab class is already
     * shown; stop runs in onPageFinished before the script injections.
     */
    public interface OnPageStartStopListener {
        void start(TabBrowser tab, String url);

        void stop(TabBrowser tab, String url);

    }

    public interface OnNewWnidowOpenListener {
        boolean onNewWindow(String url);
    }

    /**
     * Last URL passed to loadUrl. It is the fallback for getUrl while the WebView reports an empty
     * URL, it is saved with the tab state, and reloadEmptyWebView consumes it once.
     */
    private String mLoadUrl;
    /**
     * True from onPageStarted until onPageFinished; isLoading ignores it while an ExtraTab is
     * shown.
     */
    private Boolean mIsLoading = false;
    /**
     * Real URL behind the local error page; set in VK mode on network errors and persisted, so
     * that getUrl and the saved state keep the failing address.
     */
    private String mErrorUrl;

    private OnURLChangeListener mUrlChangeListener;
    private OnProgressChangeListener mProgressChangeListener;
    private OnPageFinishedListener mPageFinishedListener;
    private OnOpenFileChooserListener mOpenFileChooserListener;
    private OnPermissionRequestListener mPermissionRequestListener;

    /**
     * Consulted in onCreateWindow only for windows opened without a user gesture, and told when
     * the tab goes to the foreground or background.
     */
    private PopupBlocker mPopupBlocker;

    /**
     * Layout handed to ExtraTab.init so that the overlay can place its own views next to the
     * WebView.
     */
    private ViewGroup mContainer; // Parent layout
    /**
     * Null while the tab is detached. loadUrl, toFrontSoft and endExtractScreenshot dereference it
     * without a check, so they need an attached WebView.
     */
    private BrimevoWebView mWebView;
    /**
     * Non-null only while one of the internal pages is shown; onPageStarted picks its class from
     * the exact URL.
     */
    private ExtraTab mExtraTab;

    /**
     * Snapshot read by getUrl while detached; filled by resetWebView and restoreState.
     */
    private String mUrl;
    private String mTitle;
    private String mVkJs;
    private boolean mIsFullscreen = false;
    private boolean mIsIncognito = false;
    private boolean mIsDesktopMode = false;
    private boolean mIsSearchMode = false;
    /**
     * When true, back() on the first history entry loads the homepage, so the homepage acts as a
     * virtual entry before the real history. restoreState reads it with a default of false when
     * the key is missing.
     */
    private boolean mIsHomepageInHistory = true;
    private boolean mIsOpenFromIntent = false;
    private boolean mIsVkMode;
    /**
     * Both save file names derive from this id, so two tabs with the same id read and overwrite
     * each other's state.
     */
    private int mId;

    /**
     * Failed URLs from both onReceivedError overloads, handed to MostVisitedModel.add; additions
     * lock on the set itself, and the final field keeps that lock object fixed.
     */
    private final HashSet<String> mErrorUrls = new HashSet<>();

    /**
     * Built once on the first setWebView, with the WebView attached at that time; later WebViews
     * get the same instance.
     */
    private VideoEnabledWebChromeClient mWebChromeClient;

    /**
     * Notified in the order they were added; the for-each loops mean a listener must not add or
     * remove listeners from inside start or stop, or the iteration throws
     * ConcurrentModificationException.
     */
    private ArrayList<OnPageStartStopListener> mPageStartStopListeners = new ArrayList<>();

    /**
     * Creates the chrome client on the first call only, then installs it on whichever WebView is
     * currently attached.
     */
    private void setWebChromeClient() {

        if (null == mWebChromeClient) {
            (mWebChromeClient = new VideoEnabledWebChromeClient(mWebView) {
                @Override
                public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                    super.onShowCustomView(view, customViewCallback);
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    updateModel(view.getUrl(), title, null);
                }

                @Override
                public void onReceivedIcon(WebView view, Bitmap icon) {
                    super.onReceivedIcon(view, icon);
                    updateModel(view.getUrl(), null, icon);
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (null == result) {
                        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                    }

                    if (!isUserGesture && mPopupBlocker.onCreateWindow(view)) {
                        // Сигнализируем что ок, у нас отлов
                        return true;
                    }

                    // Href of the touched element; it may be empty, and isOldStyleNewWindow then
                    // answers false.
                    String url = result.getExtra();

                    if (mUrlChangeListener != null
                            && mUrlChangeListener.onNewWindow(TabBrowser.this, url)) {
                        return true;
                    }

                    // Returning false when no new tab could be made tells WebView that no window
                    // was created for the request.
                    if (Utils.isAndroid4_4() && !isOldStyleNewWindow(view, url)) {
                        TabBrowser tb = BrimevoApplication.createNewTab(true);
                        if (null == tb) {
                            return false;
                        } else {
                            // Standard WebView handoff: the page's new window is bound to the new
                            // tab's WebView once the result message is sent.
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(tb.getWebView());
                            resultMsg.sendToTarget();
                            return true;
                        }
                    }
                    // Старый способ открытия ссылок в новой вкладке
                        else {
                            // The Handler is created on the calling thread, and
                            // requestFocusNodeHref later fills the message bundle under the "url"
                            // key; the new tab takes this tab's incognito flag.
                            view.requestFocusNodeHref(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Bundle bundle = msg.getData();
                                    if (bundle == null) {
                                        return;
                                    }
                                    String url = bundle.getString("url");
                                    if (!Utils.isStringEmpty(url)) {
                                        BrimevoApplication.openUrlInNewTab(url, isIncognitoMode());
                                    }
                                }
                            }.obtainMessage());
                        }
                    // Also reached after the asynchronous branch; WebView creates no window, and
                    // the link opens only through the handler above.
                    return false;
                }

                // True for two fixed redirect-link prefixes, and for any link when the current
                // page URL contains a listed host; lowercasing makes every match case-insensitive.
                private boolean isOldStyleNewWindow(WebView view, String url) {
                    if (Utils.isStringEmpty(url)) {
                        return false;
                    }
                    url = url.toLowerCase();

                    if (url.startsWith("https://share.yandex.net/go.xml?")) {
                        return true;
                    }
                    if (url.startsWith("https://lm.facebook.com/l.php?")) {
                        return true;
                    }

                    try {
                        // view.getUrl() can be null; the resulting exception is swallowed, and the
                        // method falls through to false.
                        String myUrl = view.getUrl().toLowerCase();
                        if (myUrl.contains("zen.yandex.ru")) {
                            return true;
                        }
                    } catch (Throwable e) {
                    }

                    return false;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (mProgressChangeListener != null) {
                        // Example: newProgress 45 becomes 0.45f.
                        mProgressChangeListener.onProgress(TabBrowser.this, (float) newProgress / (float) 100);
                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Sends page console output to the app log; returning true marks the message
                    // as handled.
                    Utils.log("[WebView console]", consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId());
                    return true;
                }

                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // With no main activity the request is left unanswered here.
                    MainActivity mainActivity = BrimevoApplication.getMainActivity();
                    if (null == mainActivity) {
                        return;
                    }

                    // Only audio capture maps to RECORD_AUDIO and video capture to CAMERA; other
                    // resource types add no permission but still reach the listener with the
                    // request.
                    String[] resources = request.getResources();
                    ArrayList<String> perms = new ArrayList<>();
                    if (null != resources && resources.length > 0) {
                        for (String resource : resources) {
                            switch (resource) {
                                case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                                    perms.add(android.Manifest.permission.RECORD_AUDIO);
                                    break;
                                case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                                    perms.add(android.Manifest.permission.CAMERA);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Starts the chain at index 0; an empty list goes straight to the listener.
                    permissionRequest(mainActivity, 0, perms, request);
                }

                // Asks for one permission at a time and recurses on each result, whether it was
                // granted or not. Example: with audio and video the calls run index 0, then 1,
                // then the listener at index 2.
                private void permissionRequest(final Activity activity, final int index, final ArrayList<String> perms, final PermissionRequest request) {
                    if (index >= perms.size()) {
                        if (mPermissionRequestListener != null) {
                            mPermissionRequestListener.onPermission(request);
                        }

                        return;
                    }

                    PermissionHelper.getPermission(activity, perms.get(index), new PermissionHelper.RequestPermissionResult() {
                        @Override
                        public void requestPermissionsResult(boolean result) {
                            permissionRequest(activity, index + 1, perms, request);
                        }
                    });
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                    final MainActivity mainActivity = BrimevoApplication.getMainActivity();
                    if (null == mainActivity) {
                        return;
                    }
                    PermissionHelper.getPermission(mainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION, new PermissionHelper.RequestPermissionResult() {
                        @Override
                        public void requestPermissionsResult(boolean result) {
                            if (result) {
                                PermissionHelper.getPermission(mainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionHelper.RequestPermissionResult() {
                                    @Override
                                    public void requestPermissionsResult(boolean result) {
                                        callback.invoke(origin, result, false);
                                    }
                                });
                            } else {
                                callback.invoke(origin, false, false);
                            }
                        }
                    });
                }

                // Funnel for the legacy overloads; a null callback or missing listener is ignored.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    if (null != mOpenFileChooserListener && null != uploadMsg) {
                        mOpenFileChooserListener.openFileChooser(uploadMsg);
                    }

                }

                // Legacy overload; acceptType is not used and the call funnels into the
                // single-argument version.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    openFileChooser(uploadMsg);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    openFileChooser(uploadMsg);
                }

                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {

                    if (null != mOpenFileChooserListener && null != filePathCallback) {
                        mOpenFileChooserListener.openFilesChooser(filePathCallback);
                    }
                    return true;
                }


            }).setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                @Override
                public void toggledFullscreen(boolean fullscreen) {
                    Context context = Utils.getContext(mWebView);
                    if (!(context instanceof Activity)) {
                        return;
                    }
                    Activity activity = (Activity) context;
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    if (fullscreen) {
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        if (!mIsVkMode) {
                            BrimevoApplication.setAddressBarVisible(false);
                        }
                    } else {
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        if (!mIsVkMode) {
                            BrimevoApplication.setAddressBarVisible(true);
                        }
                    }
                    window.setAttributes(attrs);
                    window.getDecorView().setSystemUiVisibility(fullscreen ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);

                    // Recorded last, so isFullscreen reports the state only after the window has
                    // been updated.
                    mIsFullscreen = fullscreen;
                }
            });
        }
        // Runs on every call, so a newly attached WebView gets the client that was already built.
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    public boolean isFullscreen() {
        return mIsFullscreen;
    }

    /**
     * Delegates to the chrome client's back handling; mIsFullscreen changes only if that triggers
     * the toggled callback.
     */
    public void exitFullscreen() {
        if (mWebChromeClient != null) {
            mWebChromeClient.onBackPressed();
        }

    }

    /**
     * Created once by setWebClient and shared by every WebView this tab hosts.
     */
    WebViewClient mWebViewClient;

    /**
     * Builds the ad-blocking web client on the first call only, then installs it on the current
     * WebView.
     */
    private void setWebClient() {
        if (null == mWebViewClient) {
            mWebViewClient = new AdblockWebClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    mIsLoading = true;
                    ((BrimevoWebView) view).getKeyStoreInterface().setPageUrl(url);
                    if (mUrlChangeListener != null) {
                        mUrlChangeListener.onURLChange(TabBrowser.this, url);
                    }
                    Class extraCls = null;

                    // An internal URL that matches none of the four pages leaves extraCls null and
                    // is handled like a web page, removing any overlay.
                    if (ExtraTab.isExtraTabUrl(url)) {
                        if (Utils.isStringsEquals(url, "brimevo://recent")) {
                            extraCls = RecentTab.class;
                        } else if (Utils.isStringsEquals(url, "brimevo://history")) {
                            extraCls = HistoryTab.class;
                        } else if (Utils.isStringsEquals(url, "brimevo://favorite")) {
                            extraCls = FavoriteTab.class;
                        } else if (Utils.isStringsEquals(url, "brimevo://homepage")) {
                            if (isIncognitoMode()) {
                                extraCls = IncognitoTab.class;
                            } else {
                                extraCls = HomePageTab.class;
                            }
                        }
                    }

                    // Captured before the swap, so a change in top-bar layering can be detected
                    // afterwards.
                    boolean wasOverlaid = (mExtraTab != null && mExtraTab.isTopBarOverlaid());

                    if (extraCls == null) {
                        if (mExtraTab != null) {
                            mExtraTab.remove(mWebView);
                            mExtraTab = null;
                        }
                    } else {
                        if (mExtraTab != null) {
                            if (extraCls.isInstance(mExtraTab)) {
                                return;
                            }
                            mExtraTab.remove(mWebView);
                            mExtraTab = null;
                        }

                        try {
                            // Built by reflection with the no-arg constructor; on failure the
                            // exception is logged and mExtraTab stays null, so the page shows
                            // without an overlay.
                            mExtraTab = (ExtraTab) extraCls.newInstance();
                            mExtraTab.init(mContainer, mWebView);
                        } catch (Exception e) {
                            Utils.printStackTrace(e);
                        }
                    }

                    boolean isOverlaid = (mExtraTab != null && mExtraTab.isTopBarOverlaid());

                    // Only a change is reported: going from a web page to an overlaid homepage
                    // fires once with true.
                    if (wasOverlaid != isOverlaid && mUrlChangeListener != null) {
                        mUrlChangeListener.onTopBarLayeredChanged(TabBrowser.this, isOverlaid);
                    }

                    for (OnPageStartStopListener l : mPageStartStopListeners) {
                        l.start(TabBrowser.this, url);
                    }
                }

                @Override
                public void onPageFinished(final WebView view, String url) {
                    super.onPageFinished(view, url);
                    Utils.log("onPageFinished: " + url);

                    AppUtils.rutrackerHardcode(view.getContext(), url);

                    if (mProgressChangeListener != null) {
                        mProgressChangeListener.onProgress(TabBrowser.this, 1.0f);
                    }
                    if (mPageFinishedListener != null) {
                        mPageFinishedListener.onPageFinished(TabBrowser.this, url);
                    }
                    mIsLoading = false;

                    for (OnPageStartStopListener l : mPageStartStopListeners) {
                        l.stop(TabBrowser.this, url);
                    }

                    // When the finished URL is claimed by handleUrl, the tab can go back, and more
                    // than one tab exists, this tab removes itself and skips the injections and
                    // stats.
                    if (AppUtils.handleUrl(view.getContext(), url)
                            && getWebView() != null && getWebView().canGoBack() && (BrimevoApplication.getTabsCount() > 1)) {
                        BrimevoApplication.removeTab(TabBrowser.this);
                        return;
                    }
                    // The script bridges are injected after each finished load, after the
                    // listeners and before the URL report.
                    KeyStoreInterface.inject(view, url);
                    VkThemeInterface.inject(view, url);
                    SearcherInterface.inject(view);
                    MobilePluginLoaderInterface.inject(view, url);

                    NightModeInterface.inject(view, url);

                    // Placeholder URLs such as about:blank are not reported as the tab's address.
                    if (mUrlChangeListener
                            != null
                            && !Utils.isStringsEquals(url, "data:text/html,chromewebdata")
                            && !Utils.isStringsEquals(url, "about:blank")
                            ) {
                        mUrlChangeListener.onURLChange(TabBrowser.this, url);
                    }
                    //Update model in db
                    MostVisitedModel.add(view.getContext(), url, mErrorUrls);
                    BrimevoApplication.analyticsUserEvent("onPageFinished", url);
                    BrimevoApplication.analyticsScreenEvent(ExtraTab.isExtraTabUrl(url) ?
                            "MainActivity extraTab" : "MainActivity webTab");

                    Context ctx = view.getContext();
                    // Counts finished pages per month against four thresholds: 1, 10, 30 and 300.
                    AnalyticsEventUtils.freqEventMonth(ctx, "on_page_finished", "1_in_a_month", 1);
                    AnalyticsEventUtils.freqEventMonth(ctx, "on_page_finished", "10_in_a_month", 10);
                    AnalyticsEventUtils.freqEventMonth(ctx, "on_page_finished", "30_in_a_month", 30);
                    AnalyticsEventUtils.freqEventMonth(ctx, "on_page_finished", "300_in_a_month", 300);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Utils.log("shouldOverrideUrlLoading: " + url);
                    if (AppUtils.handleUrl(view.getContext(), url)) {
                        return true;
                    }

                    if (mUrlChangeListener != null) {
                        if (mUrlChangeListener.onURLChangeBefore(TabBrowser.this, url)) {
                            return true;
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, String host, String realm) {
                    HtaccessDialog.show(view.getContext(), host, realm, new HtaccessDialog.OnHtaccessResultListener() {
                        @Override
                        public void ok(String name, String password) {
                            handler.proceed(name, password);
                        }

                        @Override
                        public void cancel() {
                            handler.cancel();
                        }
                    });
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Errors for URLs containing the listed host return at once, with no listener
                    // call and no dialog; other errors notify the listener before the dialog
                    // opens.
                    String url = error.getUrl();
                    if (null != url && url.contains("https://hdrc.yandex.net")) {
                        return;
                    }
                    if (mUrlChangeListener != null) {
                        mUrlChangeListener.onSslError(TabBrowser.this);
                    }
                    SslErrorDialog.show(view.getContext(), view, handler, error);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    Utils.log("onReceivedError: " + error.toString());
                    if(null != request) {
                        Uri url = request.getUrl();
                        if (null != url) {
                            synchronized (mErrorUrls) {
                                mErrorUrls.add(url.toString());
                            }
                        }
                    }
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    synchronized (mErrorUrls) {
                        mErrorUrls.add(failingUrl);
                    }

                    boolean isExtra = ExtraTab.isExtraTabUrl(failingUrl);

                    if (!isExtra && isVkMode() && (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT)) {
                        try {
                            Context ctx = view.getContext();
                            mErrorUrl = failingUrl;
                            view.loadUrl(ERROR_PAGE + URLEncoder.encode(failingUrl, "utf-8")
                                    + "&title=" + URLEncoder.encode(ctx.getString(R.string.error_page_title), "utf-8")
                                    + "&button=" + URLEncoder.encode(ctx.getString(R.string.error_page_update), "utf-8"));
                            // Skips the default error handling, so the error page stays in place.
                            return;
                        } catch (Exception e) {
                            // If building the error page URL throws, handling falls through to the
                            // default path below.
                            Utils.printStackTrace(e);
                        }
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    //Чистим отображение extra tab на ошибку соединения
                    if (isExtra && view instanceof BrimevoWebView) {
                        ((BrimevoWebView) view).clearView();
                    }
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    WebResourceResponse answer = null;

                    answer = shouldInterceptRequestInt(view, url);
                    if (null == answer) {
                        answer = DoNotTrackUtils.shouldInterceptRequest(view, url);
                    }

                    if (null == answer) {
                        answer = super.shouldInterceptRequest(view, url);
                    }
                    return answer;
                }
            };
        }
        mWebView.setWebViewClient(mWebViewClient);
    }

    /**
     * Records a visit for web pages only: internal URLs, incognito tabs, detached tabs and URLs
     * that fail isUrlValid are skipped. The row is looked up with the URL as its id and created if
     * missing. A title raises the count, an icon sets the favicon, and every call refreshes the
     * date before the upsert.
     */
    private void updateModel(String url, String title, Bitmap icon) {
        if (ExtraTab.isExtraTabUrl(url) || mIsIncognito || mWebView == null) {
            return;
        }

        if (!HistoryModel.isUrlValid(url)) {
            return;
        }

        Context ctx = mWebView.getContext();
        HistoryModel model = Model.getModelById(ctx, HistoryModel.class, url);
        if (model == null) {
            model = new HistoryModel();
            model.setUrl(url);
        }

        if (title != null) {
            model.setTitle(title);
            model.setCount(model.getCount() + 1);
        }
        if (icon != null) {
            model.setFavorite(icon);
        }
        model.setDate(new Date());
        Model.updateOrInsertModelInDb(model, ctx);
    }

    /**
     * Needs an attached WebView. Reloading the internal page already shown with its overlay is a
     * no-op. Leaving an internal page for a web URL clears the view first, so the old overlay
     * content does not linger.
     */
    public void loadUrl(final String url) {
        String cur = mWebView.getUrl();
        if (ExtraTab.isExtraTabUrl(cur)) {
            if (Utils.isStringsEquals(url, cur) &&
                    mExtraTab != null) {
                return;
            }
            if (!ExtraTab.isExtraTabUrl(url)) {
                mWebView.clearView();
            }
        }
        mLoadUrl = url;
        mWebView.loadUrl(url);


    }

    /**
     * Lists every history entry as "index url" and brackets the current one. A click loads the URL
     * as a new navigation, not as a history jump, and reports the URL change directly.
     */
    public void debugShowHistoryMenu(View from) {
        PopupMenu popup = new PopupMenu(from.getContext(), from);

        WebBackForwardList h = mWebView.copyBackForwardList();

        for (int i = 0; i < h.getSize(); ++i) {
            WebHistoryItem item = h.getItemAtIndex(i);
            String title = i + " " + item.getUrl();
            if (h.getCurrentIndex() == i) {
                title = "[" + title + "]";
            }
            MenuItem mi = popup.getMenu().add(title);

            final String url = item.getUrl();
            mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    loadUrl(url);
                    if (mUrlChangeListener != null) {
                        mUrlChangeListener.onURLChange(TabBrowser.this, url);
                    }
                    return true;
                }
            });
        }

        popup.show();
    }

    public BrimevoWebView getWebView() {
        return mWebView;
    }

    /**
     * Snapshots URL and title for getUrl and getTitle, clears history, then screenshots and saves
     * before dropping the WebView, because both steps read from it.
     */
    public void resetWebView(Context ctx) {
        if (mWebView != null) {
            mUrl = mWebView.getUrl();
            mTitle = mWebView.getTitle();
            mWebView.clearHistory();
            Bitmap bitmap = extractScreenshot(ctx);
            saveState(ctx, bitmap);
            mWebView = null;
        }
    }

    public void setWebView(Context ctx, BrimevoWebView webView) {
        setWebView(ctx, webView, true);
    }

    /**
     * Attaches only when no WebView is held and one is given. It installs the clients, resumes the
     * view and restores from disk; restoreTab decides whether the saved URL is loaded. The VK flag
     * is pushed on every call, even when nothing new was attached.
     */
    public void setWebView(Context ctx, BrimevoWebView webView, boolean restoreTab) {
        if (mWebView == null && webView != null) {
            mWebView = webView;
            setWebChromeClient();
            setWebClient();

            mWebView.onResume();
            restoreState(ctx, restoreTab);
        }
        if (mWebView != null) {
            mWebView.setIsVkMode(mIsVkMode);
        }

    }

    public String getUrl() {
        if (mWebView == null) {
            return mUrl;
        }
        String url = mWebView.getUrl();
        if (null != url && url.startsWith(ERROR_PAGE)) {
            url = mErrorUrl;
        }
        if (Utils.isStringEmpty(url)) {
            url = mLoadUrl;
        }
        return url;
    }

    /**
     * Internal pages get their title from ExtraTab, by URL and incognito flag, not from the page
     * itself.
     */
    public String getTitle() {
        if (mExtraTab != null) {
            return ExtraTab.getTitle(BrimevoApplication.getInstance().getApplicationContext(), getUrl(), isIncognitoMode());
        }

        return mWebView == null ? mTitle : mWebView.getTitle();
    }

    public Bitmap getFavicon() {
        return mWebView == null ? null : mWebView.getFavicon();
    }

    /**
     * A detached tab passes an empty URL, so the answer is false.
     */
    public boolean isCanBack() {
        return isCanBack(mWebView == null ? "" : mWebView.getUrl());
    }

    /**
     * At history index 1 whose entry 0 is the homepage, going back is allowed only when the
     * homepage counts as history; otherwise any index above 0 allows it. A detached tab or an
     * exception falls back to isCanBack.
     */
    public boolean isCanBackToPrevious() {
        try {
            if (mWebView != null) {
                WebBackForwardList backForwardList = mWebView.copyBackForwardList();
                final int currentIndex = backForwardList.getCurrentIndex();
                if (currentIndex == 1) {
                    WebHistoryItem prevElement = backForwardList.getItemAtIndex(0);
                    String prevUrl = prevElement.getUrl();
                    return mIsHomepageInHistory || !"brimevo://homepage".equals(prevUrl);
                }
                return backForwardList.getCurrentIndex() > 0;
            }
        } catch (Throwable th) {

        }
        return isCanBack(mWebView == null ? "" : mWebView.getUrl());
    }

    public boolean isCanBack(String url) {
        boolean canBack = mWebView != null && mWebView.canGoBack()
                && !Utils.isStringsEquals(url, "brimevo://homepage");
        if (mIsHomepageInHistory && mWebView != null && !mWebView.canGoBack()
                && !Utils.isStringsEquals(url, "brimevo://homepage")
                && !Utils.isStringEmpty(url)) {
            canBack = true;
        }
        return canBack;
    }

    public boolean isCanForward() {
        return mWebView != null && mWebView.canGoForward();
    }

    /**
     * Exact string comparison, so a homepage URL with any query or fragment does not count.
     */
    public boolean isHome() {
        return mWebView != null && Utils.isStringsEquals("brimevo://homepage", mWebView.getUrl());
    }

    /**
     * A detached tab counts as empty.
     */
    public boolean isEmpty() {
        return mWebView == null || (mWebView.copyBackForwardList().getSize() == 0);
    }

    /**
     * Mirrors isCanBack: with no real history and the homepage flag set, back loads the homepage
     * instead of calling goBack.
     */
    public void back() {
        if (mWebView != null) {
            if (mIsHomepageInHistory && !mWebView.canGoBack()) {
                mWebView.loadUrl("brimevo://homepage");
            } else {
                mWebView.goBack();
            }
        }
    }

    public void clearHistory() {
        if (mWebView != null) {
            mWebView.clearHistory();
        }
    }

    public void forward() {
        if (mWebView != null) {
            mWebView.goForward();
        }
    }

    public void refresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void stop() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * onResume is called first, so onPause always follows a resumed state even if the view was
     * already paused; fullscreen video is then left as well.
     */
    public void videoPause() {
        try {
            if (mWebView != null) {
                mWebView.onResume();
                mWebView.onPause();

                if (isFullscreen()) {
                    exitFullscreen();
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public void resume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }


    /**
     * For a plain web page, a WebView missing from the layout is added, and one at an index above
     * 0 is re-added to become the last child; at index 0 it stays. An overlay places both views
     * itself. Every call then makes the WebView visible, reapplies incognito and desktop flags and
     * resumes it.
     */
    public void addToLayout(ViewGroup parentLayout) {
        try {
            if (mExtraTab == null) {
                if (mWebView != null) {
                    int index = parentLayout.indexOfChild(mWebView);
                    //Отображается - ничего не делаем, просто ставим мод
                    if (index == -1) {
                        parentLayout.addView(mWebView);
                    } else if (index > 0) {
                        parentLayout.removeView(mWebView);
                        parentLayout.addView(mWebView);
                    }
                }
            } else {
                mExtraTab.addToLayout(parentLayout, mWebView);
            }

            if (mWebView != null) {
                if (mWebView.getVisibility() != View.VISIBLE) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                mWebView.setIncognitoMode(mIsIncognito);
                mWebView.setDesktopMode(mIsDesktopMode);

                resume();
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Leaves search mode and pauses video before the views are removed.
     */
    public void removeFromLayout(ViewGroup parentLayout) {
        if (mIsSearchMode) {
            setSearchMode(false);
        }

        videoPause();
        try {
            if (mExtraTab == null) {
                if (mWebView != null) {
                    parentLayout.removeView(mWebView);
                }
            } else {
                mExtraTab.removeFromLayout(parentLayout);
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Acts only when an overlay exists: it drops the WebView reference and deletes the overlay. A
     * plain web tab is left untouched.
     */
    public void delete(ViewGroup parentLayout) {
        if (mExtraTab != null) {
            if (mWebView != null) {
                try {
                    parentLayout.removeView(mWebView);
                    mWebView = null;
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
            mExtraTab.delete(parentLayout);
        }

    }

    public boolean isIncognitoMode() {
        return mIsIncognito;
    }

    /**
     * Changes app-wide theme and the tab counter, not just this WebView.
     */
    public void setIncognitoMode(boolean mode) {
        mIsIncognito = mode;
        if (mWebView != null) {
            mWebView.setIncognitoMode(mode);
        }
        BrimevoApplication.applyTheme();
        BrimevoApplication.setTabButtonCount();
    }

    public boolean isVkMode() {
        return mIsVkMode;
    }

    /**
     * Only stored: the WebView receives it on the next setWebView call, and restoreState is
     * skipped while it is true.
     */
    public void setVkMode(boolean vkMode) {
        this.mIsVkMode = vkMode;
    }

    public boolean isDesktopMode() {
        return mIsDesktopMode;
    }

    public void setDesktopMode(boolean mode) {
        mIsDesktopMode = mode;
        if (mWebView != null) {
            mWebView.setDesktopMode(mode);
        }
    }

    /**
     * Internal pages always report not loading.
     */
    public boolean isLoading() {
        return mExtraTab == null ? mIsLoading : false;
    }

    public ExtraTab getExtra() {
        return mExtraTab;
    }

    public boolean isExtra() {
        return (mExtraTab != null);
    }

    public boolean isTopBarOverlayed() {
        return mExtraTab != null && mExtraTab.isTopBarOverlaid();
    }

    /**
     * No WebView yet; setWebView must run before anything that reaches the WebView.
     */
    public TabBrowser(final ViewGroup container, final View view) {
        mContainer = container;
        mPopupBlocker = new PopupBlocker(this, view);
    }

    /**
     * Needs an attached WebView. Brings the WebView and overlay to the front now and again 3000 ms
     * later; the delayed pass catches its own exceptions, such as a WebView detached in between.
     */
    public void toFrontSoft() {
        mWebView.bringToFront();
        if (mExtraTab != null) {
            mExtraTab.toFront();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.log("bringToFront", "bringToFront");
                    mWebView.bringToFront();
                    if (mExtraTab != null) {
                        mExtraTab.toFront();
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
        }, 3000);
    }

    public void onChangeOrientation(int newOrientation) {
        if (mExtraTab != null) {
            mExtraTab.onChangeOrientation(newOrientation);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mExtraTab != null) {
            mExtraTab.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The returned bitmap belongs to the drawing cache, which endExtractScreenshot disables, so it
     * must be copied or scaled before that call.
     */
    public Bitmap beginExtractScreenshot() {
        try {
            if (mExtraTab == null) {
                mWebView.setDrawingCacheEnabled(true);
                return mWebView.getDrawingCache();
            } else {
                return mExtraTab.beginExtractScreenshot();
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return null;
    }

    public void endExtractScreenshot() {
        if (mExtraTab == null) {
            mWebView.setDrawingCacheEnabled(false);
        } else {
            mExtraTab.endExtractScreenshot();
        }
    }

    /**
     * decodeFile returns null when the file is missing; out-of-memory errors are caught as well,
     * and null is returned.
     */
    public Bitmap extractScreenshotFromDisk(Context ctx) {
        Bitmap original = null;
        try {
            original = BitmapFactory.decodeFile(getScreenshotFileName(ctx));
        } catch (OutOfMemoryError | Exception e) {
            Utils.printStackTrace(e);
        }
        return original;
    }

    /**
     * A detached tab returns the saved screenshot unscaled. An attached tab scales the live
     * capture down by the first divisor that succeeds. Example: 1080x1920 on an xxhdpi screen
     * becomes 360x640 with divisor 3, or 270x480 if that fails and 4 is tried.
     */
    public Bitmap extractScreenshot(Context ctx) {
        Bitmap small = null;

        Bitmap original = null;
        if (mWebView == null) {
            small = extractScreenshotFromDisk(ctx);
        } else {
            original = beginExtractScreenshot();
            if (original != null) {
                try {
                    // DENSITY_XXHIGH is 480 dpi; denser screens start at a smaller fraction.
                    boolean hdpi = ctx.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH;
                    int[] divisors = hdpi ? new int[]{3, 4, 8} : new int[]{2, 4, 8};

                    // Try progressively smaller sizes until scaling succeeds
                    for (int denominator : divisors) {
                        try {
                            small = Bitmap.createScaledBitmap(original, original.getWidth() / denominator, original.getHeight() / denominator, true);
                        } catch (Exception | OutOfMemoryError e) {
                            Utils.printStackTrace(e);
                        }
                        if (small != null) {
                            break;
                        }
                    }

                } catch (Exception | OutOfMemoryError e) {
                    Utils.printStackTrace(e);
                    small = null;
                }
            }

            // Called after scaling, because the original bitmap belongs to the drawing cache that
            // this releases.
            endExtractScreenshot();
        }
        return small;
    }

    public boolean isVk() {
        return AppUtils.isVk(getUrl());
    }

    /**
     * Set when a refresh was requested for later; toForeground consumes it.
     */
    private boolean mIsNeedToRefreshVK = false;

    /**
     * Acts only while the current URL passes isVk: the script is stored, and the page is reloaded
     * now or on the next toForeground.
     */
    public void needRefreshIsVk(boolean now, String vkJs) {
        if (isVk()) {
            mVkJs = vkJs;
            if (now) {
                vkRefresh();
            } else {
                mIsNeedToRefreshVK = true;
            }
        }
    }

    /**
     * A pending refresh runs only if the tab still shows a VK page when it comes to the
     * foreground.
     */
    public void toForeground() {
        if (mIsNeedToRefreshVK && isVk()) {
            vkRefresh();
        }
        if (mExtraTab != null) {
            mExtraTab.toForeground();
        }
        mPopupBlocker.toForeground();
    }

    public void toBackground() {
        if (mExtraTab != null) {
            mExtraTab.toBackground();
        }
        mPopupBlocker.toBackground();
    }

    /**
     * The pending flag is cleared in every case, but the page reloads only when a script string is
     * held, and that string is then cleared.
     */
    private void vkRefresh() {
        mIsNeedToRefreshVK = false;
        if (!Utils.isStringEmpty(mVkJs)) {
            mWebView.reload();
            mVkJs = null;
        }
        Utils.log("vkRefresh");
    }

    /**
     * While true, saveState writes nothing at all, neither the bundle nor the screenshot.
     */
    private boolean mIsBlockedSave = false;

    public void setIsBlockedSave(boolean isBlockedSave) {
        mIsBlockedSave = isBlockedSave;
    }

    private String getSaveFileName(Context ctx) {
        // Example: id 7 gives <dataDir>/webview_states_7.json.
        return ctx.getApplicationInfo().dataDir + "/webview_states_" + getId() + ".json";
    }

    /**
     * This file holds JPEG data written at quality 99.
     */
    private String getScreenshotFileName(Context ctx) {
        // Example: id 7 gives <dataDir>/webview_states_7.jpg.
        return ctx.getApplicationInfo().dataDir + "/webview_states_" + getId() + ".jpg";
    }

    /**
     * Writes the keys that restoreState reads back, storing null URLs as empty strings. The
     * WebView's own state is added only for web pages. The screenshot is written on a background
     * thread, while the bundle is written to disk before this returns.
     */
    public void saveState(Context ctx, Bitmap bitmap) {
        if (mIsBlockedSave) {
            return;
        }
        Utils.log("SAVE TAB", "id [" + getId() + "]");
        if (mWebView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isExtra", mExtraTab != null);
        bundle.putString("url", getUrl());
        bundle.putString("loadUrl", mLoadUrl == null ? "" : mLoadUrl);
        bundle.putString("errorUrl", mErrorUrl == null ? "" : mErrorUrl);
        bundle.putString("title", getTitle());
        bundle.putBoolean("isDesktopMode", mIsDesktopMode);
        bundle.putBoolean("isHomepageInHistory", mIsHomepageInHistory);
        Utils.log("SAVE TAB", "url [" + getUrl() + "]");
        Utils.log("SAVE TAB", "title [" + getTitle() + "]");

        if (bitmap != null) {
            Utils.log("SAVE TAB", "SAVE BITAMP");
        }

        if (mExtraTab == null) {
            mWebView.saveState(bundle);
        }
        if (bitmap != null) {
            saveScreenShotAsync(ctx, bitmap);
        }
        Utils.bundleToFile(bundle, getSaveFileName(ctx));
    }

    /**
     * Runs on the shared thread pool, skips blank bitmaps, squares the image and recycles only
     * that squared copy once it is written.
     */
    public void saveScreenShotAsync(final Context ctx, final Bitmap bitmap) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (!AppUtils.isBitmapBlank(bitmap)) {
                    Bitmap bmp = AppUtils.squareBitmap(bitmap);
                    saveScreenShot(ctx, bmp);
                    bmp.recycle();
                }
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * JPEG at quality 99; the stream closes in finally even if compress or flush throws, and any
     * failure is only logged.
     */
    private void saveScreenShot(Context ctx, Bitmap bitmap) {
        //Save pic
        long start = System.currentTimeMillis();
        try {
            FileOutputStream out = new FileOutputStream(getScreenshotFileName(ctx));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        Utils.log("SAVE TIME", "" + (System.currentTimeMillis() - start));
    }

    public void restoreState(Context ctx) {
        restoreState(ctx, true);
    }

    /**
     * Skipped in VK mode, and a missing file leaves the tab untouched. An empty saved URL becomes
     * the homepage, and desktop mode can only be switched on here, never off. An internal page
     * goes through loadUrl; a web page is stopped, cleared and loaded from its URL, not from the
     * saved WebView state, so back history starts over.
     */
    public void restoreState(Context ctx, boolean restoreTab) {
        if(mIsVkMode) {
            return;
        }
        try {
            Utils.log("RESTORE TAB", "id [" + getId() + "]");
            Bundle bundle = Utils.bundleFromFile(getSaveFileName(ctx));
            if (bundle == null) {
                return;
            }
            final boolean isExtra = bundle.getBoolean("isExtra", false);
            mUrl = bundle.getString("url");
            mLoadUrl = bundle.getString("loadUrl");
            mErrorUrl = bundle.getString("errorUrl");
            if (Utils.isStringEmpty(mUrl)) {
                mUrl = "brimevo://homepage";
            }
            mTitle = bundle.getString("title");
            if (bundle.getBoolean("isDesktopMode", false)) {
                setDesktopMode(true);
            }
            mIsHomepageInHistory = bundle.getBoolean("isHomepageInHistory", false);

            Utils.log("RESTORE TAB", "url [" + mUrl + "]");
            Utils.log("RESTORE TAB", "title [" + mTitle + "]");
            Utils.log("RESTORE TAB", mWebView == null ? "NULL" : "WEBVIEW");
            if (mWebView != null) {
                if (isExtra) {
                    if (restoreTab) {
                        loadUrl(mUrl);
                    }
                } else {
                    mWebView.stopLoading();
                    mWebView.clearHistory();
                    mWebView.clearView();
                    if (restoreTab) {
                        mWebView.loadUrl(mUrl);
                    }
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Screenshot first, then save, with both durations logged.
     */
    public void saveStateAndScreen(Context ctx) {
        long start, delta;
        start = System.currentTimeMillis();
        Bitmap bitmap = extractScreenshot(ctx);
        delta = System.currentTimeMillis() - start;
        Utils.log("time1:  " + delta);

        start = System.currentTimeMillis();
        saveState(ctx, bitmap);
        delta = System.currentTimeMillis() - start;
        Utils.log("time2:  " + delta);
    }

    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    /**
     * The top bar mirrors the mode whenever the main activity and its top bar exist.
     */
    public void setSearchMode(boolean mode) {
        mIsSearchMode = mode;
        MainActivity activity = BrimevoApplication.getMainActivity();
        if (activity != null) {
            TopBar topBar = activity.getTopBar();
            if (topBar != null) {
                topBar.setSearchMode(mode);
            }
        }
    }

    /**
     * A null text resets the search even outside search mode. Otherwise search mode is required:
     * text shorter than 2 characters resets, and longer text is quoted as a JSON string literal.
     * Example: ab becomes Searcher.search("ab"), and a quote inside the text is escaped as \".
     */
    public void setSearchText(String text) {
        if (text == null && mWebView != null) {
            mWebView.loadUrl("javascript:Searcher.fallback();");
            return;
        }
        if (!mIsSearchMode || mWebView == null) {
            return;
        }
        if (text != null && text.length() < 2) {
            text = "Searcher.fallback();";
        } else {
            text = "Searcher.search(" + JSONObject.quote(text) + ");";
        }
        mWebView.loadUrl("javascript:" + text);
    }

    /**
     * Steps to the next or previous match, only while search mode is on and a WebView is attached.
     */
    public void setSearchIndex(boolean next) {
        if (!(mIsSearchMode && mWebView != null)) {
            return;
        }
        mWebView.loadUrl("javascript:" + (next ? "Searcher.next();" : "Searcher.previous();"));
    }

    public void saveToPdf() {
        if (null != mWebView) {
            PdfCreator.webView2pdf(mWebView);
        }
    }

    public OnURLChangeListener getOnURLChangeListener() {
        return mUrlChangeListener;
    }

    public void setOnURLChangeListener(OnURLChangeListener mUrlChangeListener) {
        this.mUrlChangeListener = mUrlChangeListener;
    }

    public OnProgressChangeListener getOnProgressChangeListener() {
        return mProgressChangeListener;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener mProgressChangeListener) {
        this.mProgressChangeListener = mProgressChangeListener;
    }

    public OnPageFinishedListener getOnPageFinishedListener() {
        return mPageFinishedListener;
    }

    public void setOnPageFinishedListener(OnPageFinishedListener mPageFinishedListener) {
        this.mPageFinishedListener = mPageFinishedListener;
    }

    public OnOpenFileChooserListener getOnOpenFileChooserListener() {
        return mOpenFileChooserListener;
    }

    public void setOpenFileChooserListener(OnOpenFileChooserListener openFileChooserListener) {
        mOpenFileChooserListener = openFileChooserListener;
    }

    public OnPermissionRequestListener getOnPermissionRequestListener() {
        return mPermissionRequestListener;
    }

    public void setOnPermissionRequestListener(OnPermissionRequestListener permissionRequestListener) {
        mPermissionRequestListener = permissionRequestListener;
    }

    /**
     * Duplicates are allowed and would be notified twice; removal takes out one occurrence.
     */
    public void addOnPageStartStopListener(OnPageStartStopListener listener) {
        mPageStartStopListeners.add(listener);
    }

    public void removeOnPageStartStopListener(OnPageStartStopListener listener) {
        mPageStartStopListeners.remove(listener);
    }

    public void setIsHomepageInHistory(boolean isHomepageInHistory) {
        mIsHomepageInHistory = isHomepageInHistory;
    }

    public boolean isOpenFromIntent() {
        return mIsOpenFromIntent;
    }

    public void setIsOpenFromIntent(boolean isOpenFromIntent) {
        mIsOpenFromIntent = isOpenFromIntent;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * For a WebView attached with an empty URL, loads the remembered mLoadUrl once and then
     * forgets it, so a second call does nothing.
     */
    public void reloadEmptyWebView() {
        if (mWebView == null) {
            return;
        }

        if (Utils.isStringEmpty(mWebView.getUrl()) && !Utils.isStringEmpty(mLoadUrl)) {
            mWebView.loadUrl(mLoadUrl);
            mLoadUrl = null;
        }
    }
}
