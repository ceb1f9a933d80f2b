/*
 * Runs the browser's main screen: a two-page pager with the VK panel at position 0 and the
 * browser's main fragment, which holds the tabs, at position 1. Incoming intents (an "openUrl"
 * extra, a VK push bundle or an http/https data URI) are routed into a browser tab or onto the VK
 * page. Results from helper screens are dispatched by request code, and address-bar and tab calls
 * are passed to MainFragment only when it exists. The pager's current item is the shared state
 * that decides which fragment receives init/deinit, back presses, push broadcasts and resume.
 * onCreate must set the layout and build the pager before it handles the launch intent, because
 * push handling switches pages.
 */
package com.brimevo.browser;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebIconDatabase;

import androidx.viewpager.widget.PagerAdapter;

import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.WebView.VideoEnabledWebChromeClient;
import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.activity.PrivacyActivity;
import com.brimevo.browser.activity.SearchGuideActivity;
import com.brimevo.browser.activity.SyncGuideActivity;
import com.brimevo.browser.activity.TabMenuActivity;
import com.brimevo.browser.activity.TorrentSearchActivity;
import com.brimevo.browser.activity.VkGuideActivityOld;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.ExitDialog;
import com.brimevo.browser.dialog.PrivacyPolicyChangedDialog;
import com.brimevo.browser.fragment.MainFragment;
import com.brimevo.browser.fragment.TabFragment;
import com.brimevo.browser.fragment.VkFragment;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.suggest.SuggestActivity;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.DebugMenu;
import com.brimevo.browser.utils.GeocodingUtils;
import com.brimevo.browser.utils.ReferrerReceiver;
import com.brimevo.browser.utils.TorrentUtils;
import com.brimevo.browser.utils.WallpaperUtils;
import com.brimevo.browser.view.TabsButton;
import com.brimevo.browser.view.ViewPager;
import com.brimevo.browser.view.VkViewPager;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;
import com.obsatec.android.ServiceHandler;
import com.obsatec.android.service.BrimevoDownloadService;
import com.vk.sdk.VKUIHelper;

public class MainActivity extends AppActivity implements VideoEnabledWebChromeClient.VideoActivity
{
    private MainFragment mMainFragment;
    private VkFragment mVkFragment;
    /**
     * Pending single-file upload callback from the WebView. It is set by openFileChooser and
     * answered exactly once in onActivityResult under FileChooserIntent, then cleared.
     */
    ValueCallback<Uri> mUploadMsg;
    /**
     * Pending multi-file upload callback, set by openFilesChooser. It shares the FileChooserIntent
     * request code with mUploadMsg, so one result answers whichever of the two is pending.
     */
    ValueCallback<Uri[]> mUploadMsgs;
    /**
     * Set by firstStart on a first launch that had neither a referrer torrent nor a torrent search
     * to show. It is consumed once when PrivacyActivity returns, which then opens the search
     * guide.
     */
    private boolean mIsSearchGuideActivity = false;
    private VkViewPager mViewPager;
    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first
     * onConfigurationChanged always counts as an orientation change.
     */
    private int mOldOrientation = 0;
    private ServiceHandler mTorrentServiceHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers this instance with the sync library and the application before anything else;
        // both are released in onDestroy or finish.
        BrimevoSyncLib.init(this);
        BrimevoApplication.setMainActivity(this);

        // the torrent download service runs (and polls) while it is started and bound
        mTorrentServiceHandler = new ServiceHandler(this);
        mTorrentServiceHandler.start();

        // The layout must exist before initViewPager, which looks up R.id.view_pager.
        setContentView(R.layout.activity_main);

        // Any failure opening the favicon database is swallowed, so startup goes on without stored
        // icons.
        try {
            WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        }
        catch (Throwable e) {}

        // The pager is built before handleIntent because push handling calls
        // mViewPager.setCurrentItem.
        initViewPager();

        Intent intent = getIntent();
        if(intent != null) handleIntent(intent);

        // First-launch logic runs only for a fresh start, not when the activity is recreated from
        // saved state.
        if(savedInstanceState == null)
        {
            firstStart();
            // для пользователей, установивших приложение более 3 дней назад, всегда показываем инструкцию
            if(AppUtils.getInstallDateDelta(this) > (7200000L * 12 * 3)) // 7200000L - два часа, все получаем 24 часа
                SyncGuideActivity.show(this);
        }

        // Runs the VK-app detection asynchronously; it records its result in preferences and does
        // not affect startup.
        trackVkApplication();

        GeocodingUtils.check(this);

        // Listens for the push RECEIVE action at priority 2 so this receiver can run before
        // lower-priority receivers of the ordered broadcast and abort it.
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        filter.setPriority(2);
        // mBroadcastReceiver is a field initialised at construction, so it already exists here;
        // any registration failure is ignored.
        try
        {
            registerReceiver(mBroadcastReceiver, filter);
        }
        catch (Throwable e) {}
    }

    /**
     * Returns whatever service object the handler started in onCreate currently holds.
     */
    public BrimevoDownloadService getTorrentService()
    {
        return mTorrentServiceHandler.getService();
    }

    /**
     * Decides what to show on launch. On the very first run it clears the first-start flag and
     * stores install date and version code. A privacy-policy dialog, if shown, ends the method.
     * Otherwise a referrer torrent triggers a download, or a referrer-driven torrent search opens,
     * or the search guide is queued for after PrivacyActivity.
     */
    private void firstStart()
    {
        ReferrerReceiver.log("MAIN ACTIVITY firstStart");

        SharedPreferences prefs = getSharedPreferences("MainActivity", MODE_PRIVATE);

        // Missing key reads as true, so a fresh install takes the first-start branch exactly once,
        // because the flag is written false right away.
        boolean firstStart = prefs.getBoolean("isFirstStart", true);
        if(firstStart)
        {
            prefs.edit().putBoolean("isFirstStart", false).apply();
            // install date and the version first installed, read by AppUtils and PrivacyPolicyChangedDialog
            Utils.getNonsyncPrefs(this).edit().putLong("install_date", System.currentTimeMillis()).putInt("version_code", Utils.getVersionCode(this)).apply();
        }

        // диалог об изменении политики конфиденциальности
        if(PrivacyPolicyChangedDialog.show(this)) return;

        String torrentForDownload;
        // The referrer torrent is looked up only on the first start; later starts use the empty
        // string and skip the download branch.
        if(firstStart) torrentForDownload = ReferrerReceiver.getTorrentForDownload(this);
        else torrentForDownload = "";

        if(!Utils.isStringEmpty(torrentForDownload))
        {
            final String refTorrent = torrentForDownload;
            // The download is wrapped in a DeferredRunnable created with 1000; nothing else is
            // done with the object, so it arranges its own later run.
            new DeferredRunnable(1000)
            {
                @Override
                public void run()
                {
                    TorrentUtils.downloadTorrent(MainActivity.this, refTorrent);
                }
            };
        }
        else if(firstStart && ReferrerReceiver.isReferrerNeedful(this))
            TorrentSearchActivity.show(this, TorrentSearchActivity.MODE_SEARCH_TORRENT, true);
        else mIsSearchGuideActivity = firstStart;
    }

    /**
     * Chooses the starting page, then wires the adapter, page listener and scroll arbitration. If
     * the VK fragment is absent or has nothing to show, the page is 1, unless the side panel is
     * enabled, in which case the last saved position is used (default 1). Example: side panel on
     * and the user last left the VK page selected, so the stored 0 makes the app reopen on the VK
     * panel.
     */
    private void initViewPager()
    {
        int mainPosition = 0;
        if(mVkFragment == null || !mVkFragment.isNeedToShow())
        {
            mainPosition = 1;
            SharedPreferences prefs = getSharedPreferences("main_view_pager", MODE_PRIVATE);
            boolean isSidepanelEnable = SettingsActivity.isSidePanelEnabled(this);
            if(isSidepanelEnable) mainPosition = prefs.getInt("position", 1);
        }

        mViewPager = findViewById(R.id.view_pager);
        // Fixed two-page adapter that creates both fragments lazily on first instantiation and
        // returns the object each fragment produces for its page.
        PagerAdapter adapter = new PagerAdapter()
        {
            @Override
            public boolean isViewFromObject(View view, Object o)
            {
                // Pages are matched by equality with the object returned from instantiateItem, so
                // each fragment must return the view it placed in the container.
                return view.equals(o);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                Object result = null;
                switch(position)
                {
                    case 0:
                    {
                        if(mVkFragment == null) mVkFragment = new VkFragment();
                        result = mVkFragment.instantiateItem(MainActivity.this, container);
                        // The VK fragment is initialised here only if page 0 is already current;
                        // otherwise its init comes from onPageSelected or onResume.
                        if(mViewPager.getCurrentItem() == 0) mVkFragment.init();
                        break;
                    }
                    case 1:
                    {
                        if(mMainFragment == null) mMainFragment = new MainFragment();
                        result = mMainFragment.instantiateItem(MainActivity.this, container);
                        break;
                    }
                }
                return result;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                // Only the superclass behaviour runs; the fragments stay cached in the fields and
                // are reused when the page is instantiated again.
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount()
            {
                return 2;
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Until both fragments exist, selection changes are ignored entirely, including
                // the position save below.
                if(mVkFragment == null || mMainFragment == null) return;
                switch(position)
                {
                    // Entering the VK page deinitialises the browser fragment first, then
                    // initialises VK, leaves search mode and logs the entry.
                    case 0:
                    {
                        mMainFragment.deinit();
                        mVkFragment.init();

                        BrimevoApplication.setSearchMode(false);
                        BrimevoApplication.analyticsUserEvent("vk_panel", "enter");
                        break;
                    }
                    case 1:
                    {
                        mVkFragment.deinit();
                        mMainFragment.init();
                        break;
                    }
                }
                // Stores the selected page so initViewPager can restore it on the next launch when
                // the side panel is enabled.
                getSharedPreferences("main_view_pager", MODE_PRIVATE).edit().putInt("position", position).apply();
            }
        });
        // Lets the current page's fragment decide whether a horizontal drag is handled inside it
        // or by the pager; NONE if that fragment does not exist yet.
        mViewPager.setOnCanScrollListener(new VkViewPager.OnCanScrollListener()
        {
            @Override
            public VkViewPager.ScrollResult canScroll(int deltaX, int x)
            {
                if(mViewPager.getCurrentItem() == 0 && mVkFragment != null) return mVkFragment.canScroll(deltaX, x);
                else if(mViewPager.getCurrentItem() == 1 && mMainFragment != null) return mMainFragment.canScroll(deltaX, x);
                return VkViewPager.ScrollResult.NONE;
            }
        });
        // Set after the adapter and listener are attached; onPageSelected still does nothing here
        // while either fragment is missing.
        mViewPager.setCurrentItem(mainPosition);
    }

    // обработчик полученных GCM-сообщений
    final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A push is handled, and the ordered broadcast aborted, only while the VK page is
            // showing; otherwise it passes on to other receivers.
            if(mViewPager.getCurrentItem() == 0 && mVkFragment != null)
            {
                mVkFragment.onPush(context, intent);
                abortBroadcast();
            }
        }
    };

    /**
     * Checks sources in a fixed order and stops at the first that matches: an "openUrl" action
     * extra with a non-empty url, then a VK push bundle, then an http or https data URI. Other
     * schemes are ignored.
     */
    private void handleIntent(Intent intent)
    {
        if(intent == null) return;
        Utils.log("handleIntent: " + intent.toString());

        if(intent.getExtras() != null)
        {
            try
            {
                String action = intent.getStringExtra("action");
                if(Utils.isStringsEquals(action, "openUrl"))
                {
                    final String url = intent.getStringExtra("url");
                    if(!Utils.isStringEmpty(url))
                    {
                        openUrlFromIntent(url);
                        return;
                    }
                }
            }
            catch(Exception e) { /* такого экстра ключа может не существовать*/ }

            // Reached when the extras hold no usable "openUrl" action; a VK push bundle here also
            // ends handling.
            if(handleGcmData(intent)) return;
        }

        Uri uri = intent.getData();
        if (uri != null)
        {
            try
            {
                // A URI without a scheme gives a null scheme, so toLowerCase throws; the catch
                // below logs it and drops the intent. Lower-casing lets "HTTP" match the cases.
                final String scheme = uri.getScheme().toLowerCase();

                Utils.log("handleIntent_uri: " + uri.toString());
                Utils.log("handleIntent_scheme: " + scheme);

                switch(scheme)
                {
                    case "https":
                    case "http":
                    {
                        openUrlFromIntent(uri.toString());
                        return;
                    }
                    default: return;
                }
            }
            catch(Throwable e)
            {
                Utils.printStackTrace(e);
                return;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Intents arriving while the activity already exists go through the same routing as the
        // launch intent.
        handleIntent(intent);
    }

    @Override
    protected void onDestroy()
    {
        // Fragments are destroyed before the sync library is released and the receiver is
        // unregistered.
        if(mMainFragment != null) mMainFragment.onDestroy();
        if(mVkFragment != null) mVkFragment.onDestroy();

        BrimevoSyncLib.release(this);

        try
        {
            // unregisterReceiver throws if the receiver is no longer registered, as after finish,
            // so the exception is swallowed.
            unregisterReceiver(mBroadcastReceiver);
        }
        catch(Exception e) {}

        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    /**
     * Releases the sync library and unregisters the receiver, then finishes and ends the whole
     * process with System.exit(0), so no code after super.finish() in the process keeps running.
     */
    @Override
    public void finish()
    {
        BrimevoSyncLib.release(this);

        try
        {
            unregisterReceiver(mBroadcastReceiver);
        }
        catch(Exception e)
        {
            Utils.printStackTrace(e);
        }

        super.finish();
        System.exit(0);
    }

    // Открываем контекстное меню по хардварной кнопке меню
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Кнопка меню
            case KeyEvent.KEYCODE_MENU:
            {
                 // Opens the tab menu for the current tab and consumes the key; other keys go to
                 // the default handling.
                 TabMenuActivity.show(this, getTabFragment().getCurrentTab(), false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Null while the main fragment has not been created; callers such as the debug menu and guides
     * take its result directly.
     */
    public TopBar getTopBar()
    {
        if(mMainFragment == null) return null;
        else return mMainFragment.getTopBar();
    }

    /**
     * Back handling in priority order: the VK page first handles its own back or returns to page
     * 1; then a fullscreen tab leaves fullscreen; then the tab goes back in its history; then,
     * with more than one tab, the current tab is closed. Only when none of these ends the press is
     * the exit dialog shown.
     */
    @Override
    public void onBackPressed()
    {
        // в первую очередь проверяем, может это окно ВК, тогда закрываем его
        if(mViewPager.getCurrentItem() == 0 && mVkFragment != null)
        {
            if(mVkFragment.isBack()) return;
            mViewPager.setCurrentItem(1);
            return;
        }

        TabBrowser tabBrowser = null;
        final TabManager manager = BrimevoApplication.getTabManager();
        if(manager != null)
        {
            tabBrowser = manager.getCurrentTab();
            if(tabBrowser != null)
            {
                if(tabBrowser.isFullscreen())
                {
                    tabBrowser.exitFullscreen();
                    return;
                }
                // Marks whether the homepage counts as history for this tab: true only when it is
                // the sole tab, e.g. 1 tab gives true and 3 tabs give false.
                tabBrowser.setIsHomepageInHistory( manager.size() == 1 );
            }
        }
        TabFragment tabFragment = null;
        if(mMainFragment != null) tabFragment = mMainFragment.getTabFragment();
        if(tabFragment != null)
        {
            // если вернулись успешно назад внутри вкладки, то не даем выйти из приложения
            if(tabFragment.back()) return;
            // если не удалось вернуться, но вкладок больше одной, удаляем вкладку
            if(manager != null && manager.size() > 1)
            {
                tabFragment.removeCurrentTab();
                // если вкладка открыта не из внешнего интента, диалог выхода не показываем
                if(tabBrowser != null && !tabBrowser.isOpenFromIntent()) return;
            }
        }
        final TabFragment frag = tabFragment;
        ExitDialog.show(this, new ExitDialog.OnOkListener()
        {
            @Override
            public void onOk()
            {
                // Saves tab state and marks the session inactive before the default back action
                // closes the activity; MainActivity.super skips this override so the dialog is not
                // shown again.
                if(frag != null) frag.saveState(MainActivity.this);
                AppSessionTracker.setStateImmediately(false);
                MainActivity.super.onBackPressed();
            }
        });
    }

    /**
     * The two methods give the video chrome client the pager as the normal content and
     * video_layout as the container for fullscreen video.
     */
    @Override
    public View getNonVideoLayout()
    {
        return findViewById(R.id.view_pager);
    }

    @Override
    public ViewGroup getVideoLayout()
    {
        return (ViewGroup)findViewById(R.id.video_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The VK SDK sees every result first; its exceptions are logged so the dispatch below
        // still runs.
        super.onActivityResult(requestCode, resultCode, intent);
        try
        {
            VKUIHelper.onActivityResult(this, requestCode, resultCode, intent);
        }
        catch(Exception e)
        {
            // такое случается при некоррекной работе vk sdk
            Utils.printStackTrace(e);
        }

        TabFragment tabFragment = null;
        if(mMainFragment != null) tabFragment = mMainFragment.getTabFragment();

        switch(requestCode)
        {
            case ActivityResult.TabloEditorActivity:
            {
                if(tabFragment != null) tabFragment.onActivityResult(requestCode, resultCode, intent);
                break;
            }
            // Контекстное меню вкладки
            case ActivityResult.TabMenuActivity:
            {
                if(tabFragment != null) tabFragment.tabMenuActivityResult(this, resultCode, intent);
                break;
            }
            case ActivityResult.SettingsActivity:
            {
                if(intent != null)
                {
                    // The debug menu needs the top bar's address bar, which comes from the main
                    // fragment.
                    if(intent.getBooleanExtra("IsDebug", false)) DebugMenu.show(this, getTopBar().getAddressBar());
                    if(tabFragment != null && intent.getBooleanExtra("IsChangeWebviewSettings", false)) tabFragment.changeWebviewSettings();
                    if(intent.getBooleanExtra("IsChangeSidePanel", false))
                    {
                        if(mVkFragment != null) mVkFragment.changeState();
                    }
                }
                break;
            }
            // выбор файла для загрузки
            case ActivityResult.FileChooserIntent:
            {
                // The callback gets null when the picker was cancelled or returned no data; the
                // WebView treats null as cancellation. Clearing the field keeps the callback to
                // one answer.
                if(mUploadMsg != null)
                {
                    Uri file = null;
                    if (intent != null && resultCode == RESULT_OK) file = intent.getData();
                    mUploadMsg.onReceiveValue(file);
                    mUploadMsg = null;
                }
                if(mUploadMsgs != null)
                {
                    Uri[] file = null;
                    if (intent != null && resultCode == RESULT_OK) file = new Uri[]{intent.getData()};
                    mUploadMsgs.onReceiveValue(file);
                    mUploadMsgs = null;
                }
                break;
            }
            case ActivityResult.PrivacyActivity:
            {
                // Shows the search guide once after the privacy screen closes, only when
                // firstStart queued it.
                if(mIsSearchGuideActivity)
                {
                    mIsSearchGuideActivity = false;
                    new DeferredRunnable()
                    {
                        @Override
                        public void run()
                        {
                            SearchGuideActivity.show(MainActivity.this, getTopBar());
                        }
                    };
                }
                break;
            }
            case ActivityResult.SuggestActivity:
            case ActivityResult.TorrentSearchActivity:
            {
                if(tabFragment != null)
                {
                    tabFragment.suggestActivityResult(resultCode, intent);
                    // After the suggest or torrent-search result is applied, a DeferredRunnable
                    // created with 500 sets the window back to resizing for the soft keyboard.
                    new DeferredRunnable(500)
                    {
                        @Override
                        public void run()
                        {
                            MainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    };
                }
                break;
            }
            case ActivityResult.SearchGuideActivity:
            {
                if(resultCode == RESULT_OK) SuggestActivity.show(this, getTopBar());
                break;
            }
            case ActivityResult.VkGuideActivity:
            {
                if(resultCode == VkGuideActivityOld.RESULT_SHOW_VK) mViewPager.setCurrentItem(0);
                break;
            }
            // менеджер вкладок
            case ActivityResult.CarouselActivity:
            {
                // The tab carousel returns a 1-based tab number as a positive code: 3 switches to
                // tab index 2. RESULT_OK (-1) opens a normal homepage tab, -3 an incognito
                // homepage tab, -2 removes all tabs; RESULT_CANCELED (0) does nothing.
                if(resultCode > 0) BrimevoApplication.switchToTab(resultCode - 1);
                else if(resultCode == RESULT_OK)
                {
                    BrimevoApplication.openUrlInNewTab("brimevo://homepage", false);
                    BrimevoApplication.analyticsUserEvent("create new tab", "carousel");
                }
                else if(resultCode == -3)
                {
                    BrimevoApplication.openUrlInNewTab("brimevo://homepage", true);
                    BrimevoApplication.analyticsUserEvent("create new incognito tab", "carousel");
                }
                else if (resultCode == -2) BrimevoApplication.removeAllTabs();
                break;
            }
            case ActivityResult.LoadImageIntent:
            {
                WallpaperUtils.onActivityResult(this, requestCode, resultCode, intent);
                break;
            }
            case ActivityResult.AddTorrentActivity:
            {
                if(resultCode == RESULT_OK) TorrentUtils.showMediagetActivity(this);
                break;
            }
        }
    }

    /**
     * Null-safe access to the tab fragment inside the main fragment; many callers in this class
     * check the result for null.
     */
    public TabFragment getTabFragment()
    {
        if(mMainFragment == null) return null;
        else return mMainFragment.getTabFragment();
    }

    public VkFragment getVkFragment() { return mVkFragment; }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        TabFragment tabFragment = getTabFragment();
        if(tabFragment != null) tabFragment.saveState(this);

        // The VK fragment is deinitialised on save; onResume initialises it again if its page is
        // current.
        if(mVkFragment != null) mVkFragment.deinit();
    }

    @Override
    protected void onPause()
    {
        TabFragment tabFragment = getTabFragment();
        // Every tab's video is paused before the activity pauses.
        if(tabFragment != null) tabFragment.allVideoPause();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        VKUIHelper.onResume(this);

        TabFragment tabFragment = getTabFragment();
        // Only the visible page is resumed: the VK fragment on page 0, otherwise the tab fragment.
        if(mViewPager.getCurrentItem() == 0)
        {
            if(mVkFragment != null) mVkFragment.init();
        }
        else if(tabFragment != null) tabFragment.resume();
        // Runs on every resume; the privacy screen's own logic decides whether it appears, and its
        // close is handled under ActivityResult.PrivacyActivity.
        PrivacyActivity.show(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // если поменялась ориентация
        if(mOldOrientation != newConfig.orientation)
        {
            mOldOrientation = newConfig.orientation;

            // обновляем размеры строки поиска
            TopBar topBar = getTopBar();
            if(topBar != null) topBar.onChangeOrientation(newConfig.orientation);

            // заново задаём высоту ActionBar
            View actionBarLayoutView = findViewById(R.id.action_bar_layout);
            if(actionBarLayoutView != null)
            {
                ViewGroup.LayoutParams layoutParams = actionBarLayoutView.getLayoutParams();
                // The height is read again from the dimension resource, whose value can differ per
                // orientation, and applied to the existing layout params.
                layoutParams.height = (int)getResources().getDimension(R.dimen.action_bar_height);
                actionBarLayoutView.setLayoutParams(layoutParams);
            }

            // сообщаем вкладкам о смене ориентации
            TabFragment tabFragment = getTabFragment();
            if(tabFragment != null) tabFragment.onChangeOrientation(newConfig.orientation);
        }
    }

    /**
     * This and the following setters pass through to the main fragment and do nothing, or return
     * false, when it does not exist.
     */
    public boolean isAddressBarShowing() { return mMainFragment != null && mMainFragment.isAddressBarShowing();  }
    public void setAddressBarLayeredVisible(boolean isVisible)
    {
        if(mMainFragment != null) mMainFragment.setAddressBarLayeredVisible(isVisible);
    }

    public void setAddressBarVisible(boolean isVisible, String url)
    {
        if(mMainFragment != null) mMainFragment.setAddressBarVisible(isVisible, url);
    }

    public void setFabVisible(boolean isVisible)
    {
        if(mMainFragment != null) mMainFragment.setFabVisible(isVisible, null);
    }

    public void setAddressBarAtTop(boolean isAtTop)
    {
        if(mMainFragment != null) mMainFragment.setAddressBarAtTop(isAtTop);
    }

    public void changeTheme()
    {
        if(mMainFragment != null) mMainFragment.changeTheme();
    }


    /**
     * Stores the callback before launching a system picker limited to openable content of any
     * type; the answer arrives in onActivityResult under FileChooserIntent. If the chooser fails
     * to start, the error is only logged and the callback stays pending.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg)
    {
        mUploadMsg = uploadMsg;
        try
        {
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileIntent.setType("*/*");
            // Интент диалога может вызывать исключение
            startActivityForResult(Intent.createChooser(fileIntent, getString(R.string.intent_file_chooser)), ActivityResult.FileChooserIntent);
        }
        catch(Exception e)
        {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Same as openFileChooser but for the array callback; only one Uri is passed back, from the
     * result's data.
     */
    public void openFilesChooser(ValueCallback<Uri[]> uploadMsg)
    {
        mUploadMsgs = uploadMsg;
        try
        {
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileIntent.setType("*/*");
            // Интент диалога может вызывать исключение
            startActivityForResult(Intent.createChooser(fileIntent, getString(R.string.intent_file_chooser)), ActivityResult.FileChooserIntent);
        }
        catch(Exception e)
        {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Permission dialogs must be built on the UI thread, so the request is posted there wrapped in
     * a Runnable.
     */
    public void onPermissionRequest(PermissionRequest request)
    {
        runOnUiThread(new PermissionRequestWrapper(request));
    }

    /**
     * Asks the user about a web page's permission request. On versions before Android 5.0 it
     * returns without answering. The dialog shows the origin as title and the requested resources
     * one per line. OK grants all of them; Cancel or dismissing the dialog denies.
     */
    private class PermissionRequestWrapper implements Runnable
    {
        PermissionRequest request;

        PermissionRequestWrapper(PermissionRequest req )
        {
            request = req;
        }

        @TargetApi(21)
        public void run()
        {
            if(!Utils.isAndroid5_0()) return;
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(String.valueOf(request.getOrigin()))
                    .setMessage(TextUtils.join("\n", request.getResources()))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            request.grant(request.getResources());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            request.deny();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            request.deny();
                        }
                    })
                    .show();
        }
    }

    // обработчик данных из GCM-push сообщения
    private boolean handleGcmData(Intent intent)
    {
        // Returns true only when the extras carry a "vk_gcm_data" bundle; the caller then stops
        // routing the intent.
        if(intent != null && intent.getExtras() != null)
        {
            Bundle gcmUrlBundle = intent.getExtras().getBundle("vk_gcm_data");
            if(gcmUrlBundle != null)
            {
                // если фрагмент ВК еще не создан, значит приложение запущено тапом push-сообщения, заодно и переходим на ВК экран
                if(mVkFragment == null)
                {
                    // The push intent is handed to the new fragment at construction; switching to
                    // page 0 lets the pager instantiate and initialise it there.
                    mVkFragment = new VkFragment(intent);
                    mViewPager.setCurrentItem(0);
                }
                // либо пуш пришел при запущеном приложении
                else
                {
                    mVkFragment.setInitIntent(intent);
                    // On the VK page the push is handled at once; otherwise switching pages leads
                    // onPageSelected to initialise the VK fragment with the stored intent.
                    if(mViewPager.getCurrentItem() == 0) mVkFragment.handleGcmData();
                    else mViewPager.setCurrentItem(0);
                }
                BrimevoApplication.analyticsUserEvent("vk_push", "click");
                return true;
            }
        }
        return false;
    }

    // определяем, установлено ли приложение ВКонтакте, и шлем данное в аналитику
    private void trackVkApplication()
    {
        final SharedPreferences prefs = getSharedPreferences("VkAppTrack", MODE_PRIVATE);
        final int status = prefs.getInt("status", 0);

        // окончательный статус уже определён
        if(status >= 1000) return;

        new AsyncTask<Void, Void, Void>()
        {
            private boolean mIsVkInstalled;
            @Override
            protected Void doInBackground(Void... params)
            {
                mIsVkInstalled = AppUtils.isVkInstalled(MainActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                int actualStatus;
                switch(status)
                {
                    case 0:
                    {
                        // A first check that finds no VK app goes straight to the final status, so
                        // a later install is not tracked.
                        actualStatus = mIsVkInstalled ? 1 : 1000;
                        break;
                    }
                    case 1:
                    {
                        if(mIsVkInstalled) actualStatus = 1;
                        else
                        {
                            BrimevoApplication.analyticsUserEvent("vk_app", "deleted");
                            actualStatus = 1000;
                        }
                        break;
                    }
                    // Any stored value between 2 and 999 is reset to 1.
                    default:
                    {
                        actualStatus = 1;
                        break;
                    }
                }
                prefs.edit().putInt("status", actualStatus).apply();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public int getAddressBarAnimation() { return mMainFragment == null ? 0 : mMainFragment.getAddressBarAnimation(); }
    public boolean setAddressBarAnimation(int animation) { return mMainFragment != null && mMainFragment.setAddressBarAnimation(animation); }

    /**
     * Opens the URL after a short delay, retrying until the tab fragment exists.
     */
    private void openUrlFromIntent(final String url)
    {
        openUrlFromIntent(url, 0);
    }

    /**
     * Each attempt is a DeferredRunnable created with 100. If the main activity or its tab
     * fragment is missing, it tries again with counter + 1. Counters 0 to 5 run, so there are at
     * most six attempts; the seventh call returns at once and the URL is dropped.
     */
    private void openUrlFromIntent(final String url, final int counter)
    {
        if(counter > 5) return;
        new DeferredRunnable(100)
        {
            @Override
            public void run()
            {
                // ссылку может обработать само приложение
                if(AppUtils.handleUrl(MainActivity.this, url)) return;

                MainActivity mainActivity = BrimevoApplication.getMainActivity();
                if(mainActivity == null || mainActivity.getTabFragment() == null) openUrlFromIntent(url, counter + 1);
                else
                {
                    if(AppUtils.handleUrl(MainActivity.this, url)) return;
                    TabFragment tabFragment = getTabFragment();
                    if(tabFragment != null)
                    {
                        TabBrowser tabBrowser = tabFragment.getCurrentTab();
                        // A tab showing the homepage is reused and made current; any other current
                        // tab, or none, leads to a new non-incognito tab.
                        if(tabBrowser != null && tabBrowser.isHome())
                        {
                            BrimevoApplication.openUrl(url);
                            // делаем вкладку текущей
                            tabFragment.setCurrentTab(tabBrowser);
                        }
                        else tabBrowser = tabFragment.createNewTab(url, false);
                        if(tabBrowser != null)
                        {
                            // Marking the tab as opened from an intent makes onBackPressed offer
                            // the exit dialog after closing it.
                            tabBrowser.setIsHomepageInHistory(false);
                            tabBrowser.setIsOpenFromIntent(true);
                        }
                    }
                }
            }
        };

    }

    /**
     * Shows the number of tabs of the current kind: private tabs while the current tab is
     * incognito, otherwise public tabs. The count is written both to the top bar's tabs button and
     * to the main fragment.
     */
    public void changeTabsCount()
    {
        TabManager manager = BrimevoApplication.getTabManager();
        if(manager != null)
        {
            int tabsCount;
            if(BrimevoApplication.isCurrentTabIncognito()) tabsCount = manager.sizePrivate();
            else tabsCount = manager.sizePublic();

            TopBar topBar = getTopBar();
            if(topBar != null)
            {
                TabsButton btn = (TabsButton)topBar.getTabsButton();
                if(btn != null) btn.setText(Integer.toString(tabsCount));
            }
            if(mMainFragment != null) mMainFragment.setTabsCount(tabsCount);
        }
    }

    public void setTopBarLayeredChanged(boolean isTopBarLayeredChanged)
    {
        if(mMainFragment != null) mMainFragment.setTopBarLayeredChanged(isTopBarLayeredChanged);
    }
}
