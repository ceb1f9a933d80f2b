/*
 * Binds the browser's tab area to the shared tab manager. It inflates its own container into the
 * host view, wires the top bar buttons, and keeps exactly one current tab attached to that
 * container while the others are detached. Creating, switching and removing tabs all funnel into
 * setCurrentTab, which saves the outgoing tab, attaches the new one, notifies the delegate and
 * updates the address bar and theme. Results from the tab menu and suggestion screens come in
 * through the two *ActivityResult methods and act mostly on the current tab. Instances are built
 * only through getInstance, and onDestroy removes the change listener that the constructor
 * registered.
 */
package com.brimevo.browser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.activity.NewFavoriteActivity;
import com.brimevo.browser.activity.TabMenuActivity;
import com.brimevo.browser.carousel.CarouselActivity;
import com.brimevo.browser.dialog.CreateShortcutDialog;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.suggest.SuggestActivity;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.NewWindowAnimation;
import com.brimevo.browser.utils.SaveTabsUtils;
import com.brimevo.browser.utils.SpeedDialAnalytics;
import com.brimevo.browser.utils.TorrentUtils;
import com.brimevo.browser.utils.WallpaperUtils;
import com.brimevo.browser.view.AddressBarStatic;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class TabFragment {
    private ViewGroup mContainer;
    private TabManager mTabManager;
    /**
     * The tab attached to mContainer. It becomes null when the current tab is removed or all tabs
     * are cleared, and stays null until setCurrentTab or restoreState runs, so most menu actions
     * check it first.
     */
    private TabBrowser mCurrentTab;
    /**
     * Assigned by getInstance only after the constructor returns. setCurrentTab calls it without a
     * check, so it must be set before any tab becomes current.
     */
    private TabFragmentDelegate mDelegate;
    /**
     * Passed unchanged to every insertTab call and to restoreState, so each tab shares the same
     * popup-block view.
     */
    private View mPopupBlockLayout;
    private MainActivity mMainActivity;

    /**
     * Called from setCurrentTab each time a tab is attached as the current one.
     */
    interface TabFragmentDelegate {
        void onSwitchToTab(TabBrowser currentTab);
    }

    private TabFragment(ViewGroup containerView,
                        View popupBlockLayout) {
        // Inflating with attachToRoot false returns the inflated layout itself rather than
        // containerView, so the cast gives this object's own root; it is then added to the host by
        // hand.
        this.mContainer = (ViewGroup) LayoutInflater.from(containerView.getContext()).inflate(R.layout.fragment_tab, containerView, false);
        containerView.addView(mContainer);
        mPopupBlockLayout = popupBlockLayout;
        mTabManager = BrimevoApplication.getTabManager();
        // Routes new-tab requests raised inside the manager into createNewTab as non-incognito,
        // foreground tabs.
        mTabManager.setOnCreateNewTab(new TabManager.OnCreateNewTabCallback() {
            @Override
            public void onCreateNewTab(String url) {
                createNewTab(url, false);
            }
        });
        // Must be paired with the removal in onDestroy.
        mTabManager.addOnChangeListener(onTabChange);
        // The cast requires the container's unwrapped context to be a MainActivity; any other host
        // throws ClassCastException here.
        mMainActivity = (MainActivity) Utils.getBaseContext(containerView.getContext());

        mMainActivity.getTopBar().getTabsButton().setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CarouselActivity.show(mMainActivity);
            }
        });

        mMainActivity.getTopBar().getSettingsButton().setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TabMenuActivity.show(mMainActivity, mCurrentTab, true);
            }
        });

        mMainActivity.getTopBar().getAddressBar().setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Hides the keyboard only when a tab exists, because it needs that tab's WebView
                // as the focus target before the suggestion screen opens.
                if (mCurrentTab != null) {
                    Utils.hideKeyboard(mMainActivity, mCurrentTab.getWebView());
                }
                SuggestActivity.show(mMainActivity, mMainActivity.getTopBar());
            }
        });


    }

    public void onDestroy() {
        // Fetches the manager again and removes the same listener instance that the constructor
        // added.
        mTabManager = BrimevoApplication.getTabManager();
        mTabManager.removeOnChangeListener(onTabChange);
    }

    public static TabFragment getInstance(ViewGroup containerView,
                                          View popupBlockLayout,
                                          TabFragmentDelegate delegate) {
        TabFragment tabFragment = new TabFragment(containerView, popupBlockLayout);
        tabFragment.mDelegate = delegate;
        return tabFragment;
    }

    /**
     * Kept in a field so that the one instance added in the constructor can be removed in
     * onDestroy; any change to the manager refreshes the tab count badge.
     */
    private TabManager.OnTabManagerChangeListener onTabChange = new TabManager.OnTabManagerChangeListener() {
        @Override
        public void onChange(TabManager tabManager) {
            BrimevoApplication.setTabButtonCount();
        }
    };


    public TabBrowser createNewTab(String url, boolean isIncognito) {
        // Shortcut for a tab that is not sent to the background.
        return createNewTab(url, isIncognito, false);
    }

    public TabBrowser createNewTab(String url, boolean isIncognito, boolean toBackground) {
        // Inserts right after the manager's current item; for example, with item index 2 the new
        // tab lands at 3. The url == null argument tells insertTab that no address was given.
        TabBrowser tabBrowser = mTabManager.insertTab(mContainer, mPopupBlockLayout,
                true, mTabManager.getItemIndex() + 1, url == null, toBackground);
        tabBrowser.setIncognitoMode(isIncognito);
        // A null url leaves the tab created but not current. An empty url makes it current without
        // loading anything.
        if (url != null) {
            setCurrentTab(tabBrowser);
            if (Utils.isStringEmpty(url)) {
                tabBrowser.setIsHomepageInHistory(false);
            } else {
                // Only the homepage address keeps whatever homepage-in-history flag insertTab set;
                // every other address clears it before loading.
                if (!Utils.isStringsEquals(url, "brimevo://homepage")) {
                    tabBrowser.setIsHomepageInHistory(false);
                }
                tabBrowser.loadUrl(url);
            }
        }
        // Runs for every url, including null, even when the new tab was not made current.
        BrimevoApplication.setAddressBarUrl(url);
        return tabBrowser;
    }

    /**
     * Does nothing unless the activity is a MainActivity. Otherwise the tab is inserted only after
     * the new-window animation ends.
     */
    public void createNewTabBackground(Activity activity, final String url) {
        if (activity instanceof MainActivity) {
            new NewWindowAnimation((ViewGroup) activity.findViewById(R.id.root_layout),
                    R.id.size_layout,
                    new NewWindowAnimation.OnAnimationEndListener() {
                        @Override
                        public void animationEnd() {
                            createNewTabBackgroundInt(url);
                        }
                    });
        }
    }

    /**
     * Uses the shorter insertTab overload and never makes the tab current, so the visible tab
     * stays put. The new tab copies the incognito state of the current tab.
     */
    private void createNewTabBackgroundInt(String url) {
        TabBrowser tabBrowser = mTabManager.insertTab(mContainer, mPopupBlockLayout,
                true, mTabManager.getItemIndex() + 1);
        tabBrowser.setIncognitoMode(BrimevoApplication.isCurrentTabIncognito());
        if (url != null) {
            tabBrowser.loadUrl(url);
        }
    }

    public void switchToTab(int index) {
        TabBrowser tabBrowser = mTabManager.getTab(index);
        // A null result from getTab leaves the current tab unchanged.
        if (tabBrowser != null) {
            setCurrentTab(tabBrowser);
        }
    }

    public int getIndexByTabBrowser(TabBrowser browser) {
        int count = mTabManager.getTabsCount();
        // Scans from the last index down and compares with equals, so the highest matching index
        // wins. It returns -1 when there are no tabs or no match.
        for (int i = count - 1; i >= 0; i--) {
            TabBrowser t = mTabManager.getTab(i);
            if (t.equals(browser))
                return i;
        }
        return -1;
    }

    public int getTabsCount() {
        return mTabManager.getTabsCount();
    }

    public void removeCurrentTab() {
        removeTab(mTabManager.getCurrentIndex());
    }

    /**
     * Detaches and deletes the tab, clears mCurrentTab if it was the one removed, then selects the
     * tab that slid into the same index, or the new last tab. For example, removing index 4 of 5
     * tabs clamps switchTo to 3. Because mCurrentTab is already null, setCurrentTab treats this as
     * a refresh case.
     */
    public void removeTab(int index) {
        TabBrowser tabBrowser = mTabManager.getTab(index);
        if (tabBrowser != null) {
            tabBrowser.removeFromLayout(mContainer);
            tabBrowser.delete(mContainer);
            if (mCurrentTab != null && mCurrentTab.equals(tabBrowser)) {
                mCurrentTab = null;
            }
            mTabManager.deleteTab(tabBrowser);
            int switchTo = index;
            // When only one tab existed, size becomes 0 and switchTo becomes -1. In that case a
            // tab becomes current only if getTab returns one for that index.
            if (switchTo >= mTabManager.size()) {
                switchTo = mTabManager.size() - 1;
            }
            tabBrowser = mTabManager.getTab(switchTo);
            if (tabBrowser != null) {
                setCurrentTab(tabBrowser);
            }
        }
    }

    public void removeAllTab() {
        // Iterates from the end so that each deletion does not shift the indices still to be
        // visited.
        for (int i = mTabManager.size() - 1; i >= 0; i--) {
            TabBrowser tabBrowser = mTabManager.getTab(i);
            tabBrowser.removeFromLayout(mContainer);
            tabBrowser.delete(mContainer);
            mTabManager.deleteTab(tabBrowser);
        }
        mTabManager.removeAllTab();
        mCurrentTab = null;
        // Opens a fresh homepage tab, so the manager is never left empty after a clear-all.
        createNewTab("brimevo://homepage", false);
    }

    public void setCurrentTab(TabBrowser tabBrowser) {
        // Re-selecting the tab that is already current skips saving its state and screenshot and
        // sending it to the background.
        if (mCurrentTab != null && !mCurrentTab.equals(tabBrowser)) {
            mCurrentTab.saveStateAndScreen(mMainActivity);
            if (mCurrentTab != null) {
                mCurrentTab.toBackground();
            }
        }

        // Computed before mCurrentTab is overwritten and before the manager hears of the new tab.
        // The theme is reapplied when the incognito state differs from the application's
        // current-tab state, or when there was no previous tab. This line also dereferences
        // tabBrowser, so a null argument throws here.
        boolean needRefresh = (BrimevoApplication.isCurrentTabIncognito() != tabBrowser.isIncognitoMode()) || mCurrentTab == null;
        mCurrentTab = tabBrowser;

        if (mCurrentTab != null) {
            // Detaches every other tab so that only the new current tab's view stays in the
            // container.
            for (int i = 0; i < mTabManager.size(); i++) {
                TabBrowser b = mTabManager.getTab(i);
                if (!b.equals(mCurrentTab)) {
                    b.removeFromLayout(mContainer);
                }
            }
        }
        mTabManager.setCurrentTab(mContainer, tabBrowser);
        if (mCurrentTab != null) {
            mCurrentTab.addToLayout(mContainer);
            // The delegate is notified only after the tab is attached to the layout.
            mDelegate.onSwitchToTab(mCurrentTab);
        }
        BrimevoApplication.setAddressBarUrl(mCurrentTab == null ? "" : mCurrentTab.getUrl());
        AddressBarStatic addressBar = BrimevoApplication.getAddressBar();
        if (addressBar != null) {
            // Resets the progress bar so that the incoming tab does not show the previous tab's
            // loading progress.
            addressBar.setProgress(0f);
        }
        tabBrowser.toForeground();
        if (needRefresh) {
            BrimevoApplication.applyTheme();
            BrimevoApplication.setTabButtonCount();
        }
    }

    public void tabMenuActivityResult(MainActivity mainActivity, int resultCode, Intent data) {
        // Result codes are the tab menu item ids; unknown codes are ignored.
        switch (resultCode) {
            // Most cases first log the menu item click and then act on mCurrentTab only if one
            // exists.
            case TabMenuActivity.TAB_MENU_BACK: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_BACK");
                if (mCurrentTab != null) {
                    mCurrentTab.back();
                }
                break;
            }
            case TabMenuActivity.TAB_MENU_FORWARD: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_FORWARD");
                if (mCurrentTab != null) {
                    mCurrentTab.forward();
                    BrimevoApplication.analyticsUserEvent("main_menu", "forward");
                }
                break;
            }
            case TabMenuActivity.TAB_MENU_NEWTAB: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_NEWTAB");
                BrimevoApplication.analyticsUserEvent("create new tab", "main menu");
                // New tabs are opened through the application rather than createNewTab directly,
                // with the incognito flag as the only difference from the next case.
                BrimevoApplication.openUrlInNewTab("brimevo://homepage", false);
                break;
            }
            case TabMenuActivity.TAB_MENU_NEWTABINCOGNITO: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_NEWTABINCOGNITO");
                BrimevoApplication.analyticsUserEvent("create new incognito tab", "main menu");
                BrimevoApplication.openUrlInNewTab("brimevo://homepage", true);
                break;
            }
            case TabMenuActivity.TAB_MENU_FAVORITE: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_FAVORITE");
                if (mCurrentTab == null) {
                    break;
                }
                String url = mCurrentTab.getUrl();
                // Acts as a toggle: an address that is already a favorite has its rows deleted by
                // url, and otherwise the favorite-creation screen opens with the tab's title and
                // icon.
                if (FavoriteModel.isFavorite(mMainActivity, url)) {
                    Model.deleteModelsByQuery(mMainActivity, FavoriteModel.class, "url=?",
                            new String[]{url});
                } else {
                    NewFavoriteActivity.create(mMainActivity, url,
                            mCurrentTab.getTitle(), mCurrentTab.getFavicon());
                    BrimevoApplication.analyticsUserEvent("add_to_favorite", url);
                }
                break;
            }
            case TabMenuActivity.TAB_MENU_BUILDNUMBER: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_BUILDNUMBER");
                String buildNumber = Utils.getBuildNumber(mMainActivity);
                String buildDate = Utils.getBuildDate(mMainActivity);

                String msg = "Build number: " + buildNumber;
                msg += "\t\nBuild date: " + buildDate;

                Utils.showAlert(mMainActivity, "", msg);
                break;
            }
            case TabMenuActivity.TAB_MENU_TOTABLO: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_TOTABLO");
                // The null check is required because addCurrentTabToTablo reads mCurrentTab
                // without one.
                if (mCurrentTab == null) {
                    break;
                }
                addCurrentTabToTablo();
                break;
            }
            case TabMenuActivity.TAB_MENU_BOOKMARKS: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_BOOKMARKS");
                BrimevoApplication.analyticsUserEvent("main_menu", "favorite");
                // Opens the internal address in the current tab, or in a new tab when none exists.
                loadOrCreateTab("brimevo://favorite");
                break;
            }
            case TabMenuActivity.TAB_MENU_HISTORY: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_HISTORY");
                BrimevoApplication.analyticsUserEvent("main_menu", "history");
                loadOrCreateTab("brimevo://history");
                break;
            }
            case TabMenuActivity.TAB_MENU_RECENT: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_RECENT");
                loadOrCreateTab("brimevo://recent");
                break;
            }
            case TabMenuActivity.TAB_MENU_TORRENTS: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_TORRENTS");
                TorrentUtils.showMediagetActivity(mMainActivity);
                break;
            }
            case TabMenuActivity.TAB_MENU_REFRESH: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_REFRESH");
                if (mCurrentTab != null)
                    mCurrentTab.refresh();
                break;
            }
            case TabMenuActivity.TAB_MENU_STOP: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_STOP");
                if (mCurrentTab != null) {
                    mCurrentTab.stop();
                    BrimevoApplication.analyticsUserEvent("main_menu", "stop");
                }
                break;
            }
            case TabMenuActivity.TAB_MENU_SHARE: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_SHARE");
                if (mCurrentTab != null) {
                    Utils.shareIntent(mMainActivity, mCurrentTab.getTitle(), mCurrentTab.getUrl(),
                            R.string.popup_share_title);
                    BrimevoApplication.analyticsUserEvent("main_menu", "share");
                }
                break;
            }
            case TabMenuActivity.TAB_MENU_TOHOMESCREEN: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_TOHOMESCREEN");
                if (mCurrentTab != null) {
                    CreateShortcutDialog.show(mMainActivity, mCurrentTab.getTitle(), mCurrentTab.getUrl());
                    BrimevoApplication.analyticsUserEvent("create_shortcut", mCurrentTab.getUrl());
                }
                break;
            }
            case TabMenuActivity.TAB_MENU_INCOGNITO: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_INCOGNITO");
                if (mCurrentTab != null) {
                    mCurrentTab.setIncognitoMode(!mCurrentTab.isIncognitoMode());
                }
                break;
            }
            case TabMenuActivity.TAB_MENU_DESKTOP_MODE: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_DESKTOP_MODE");
                if (mCurrentTab != null) {
                    mCurrentTab.setDesktopMode(!mCurrentTab.isDesktopMode());
                    // Reloads the page so that the new desktop-mode setting takes effect on the
                    // current page.
                    mCurrentTab.refresh();
                    BrimevoApplication.analyticsUserEvent("desktop_mode_on", mCurrentTab.getUrl());
                }
                break;
            }
            case TabMenuActivity.TAB_MENU_EXIT: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_EXIT");
                // The exit flag is saved before finish so that the shutdown path can tell an
                // explicit exit from other ways of closing.
                SaveTabsUtils.setIsExitByExit(mainActivity, true);
                mainActivity.finish();
                break;
            }
            case TabMenuActivity.TAB_MENU_SETTINGS: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_SETTINGS");
                SettingsActivity.show(mMainActivity);
                break;
            }
            case TabMenuActivity.TAB_MENU_ADBLOCK: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_ADBLOCK");
                // The analytics event records the adblock state before it is flipped on the next
                // lines.
                String analyticsValue = SettingsActivity.isAdblockEnabled(mMainActivity) ?
                        "true" : "false";
                BrimevoApplication.analyticsUserEvent("adblock_enabled", analyticsValue);
                boolean oldValue = SettingsActivity.isAdblockEnabled(mMainActivity);
                SettingsActivity.setAdblockEnabled(mMainActivity, !oldValue);
                break;
            }
            case TabMenuActivity.TAB_MENU_SEARCH: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_SEARCH");
                BrimevoApplication.setSearchMode(true);
                break;
            }
            case TabMenuActivity.TAB_BROWSER_THEME: {
                WallpaperUtils.setBrowserTheme(mainActivity);
                break;
            }
            case TabMenuActivity.TAB_MENU_NIGHT_MODE: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_MENU_NIGHT_MODE");
                // Flips the stored night-mode flag, then refreshes every WebView, not only the
                // current one.
                SettingsActivity.setIsNightMode(mainActivity, !SettingsActivity.isNightMode(mainActivity));
                BrimevoApplication.refreshAllWebViews();
                break;
            }
            case TabMenuActivity.TAB_MENU_FEEDBACK: {
                AppUtils.sendFeedback(mainActivity);
                break;
            }
            case TabMenuActivity.TAB_TO_PDF: {
                BrimevoApplication.analyticsUserEvent("main_menu_item_click", "TAB_TO_PDF");
                BrimevoApplication.saveToPdf();
                break;
            }
        }
    }

    private void loadOrCreateTab(String url) {
        // Reuses the current tab when there is one. Otherwise createNewTab, given a non-null url,
        // makes the new tab current and loads the address.
        if (mCurrentTab == null) {
            createNewTab(url, false);
        } else {
            mCurrentTab.loadUrl(url);
        }

    }

    public void suggestActivityResult(int resultCode, Intent data) {
        // The translucent overlay is removed on every result, including cancel.
        View v = mContainer.findViewById(R.id.translucent_view);
        if (v != null) {
            mContainer.removeView(v);
        }
        // On RESULT_OK, data is read without a null check, and an empty or missing result string
        // loads nothing.
        if (resultCode == Activity.RESULT_OK) {
            String url = data.getStringExtra("RESULT_STRING");
            if (!Utils.isStringEmpty(url)) {
                mTabManager.gotoUrl(url);
            }
        }
    }

    /**
     * Returns true when the back press was consumed. Leaving search mode takes priority over
     * history navigation, and false lets the caller handle the key.
     */
    public boolean back() {
        if (mCurrentTab == null) {
            return false;
        } else if (mCurrentTab.isSearchMode()) {
            mCurrentTab.setSearchMode(false);
            return true;
        } else if (!mCurrentTab.isCanBackToPrevious()) {
            return false;
        } else {
            mCurrentTab.back();
            return true;
        }
    }

    public void allVideoPause() {
        // Pauses video in every tab, not only the visible one.
        for (int i = 0; i < mTabManager.size(); i++) {
            TabBrowser tabBrowser = mTabManager.getTab(i);
            tabBrowser.videoPause();
        }
    }

    public void saveState(Context context) {
        mTabManager.saveState(context);
    }

    void restoreState(Context mainActivity) {
        // Sets mCurrentTab straight from the manager without going through setCurrentTab, so no
        // delegate call, address-bar update or theme refresh happens here.
        mCurrentTab = mTabManager.restoreState(mainActivity, mContainer, mPopupBlockLayout);
    }

    public void resume() {
        try {
            // Resumes only the tab at the manager's item index. Any exception, such as a missing
            // tab, is logged and swallowed so that the activity's resume continues.
            TabBrowser tabBrowser = mTabManager.getTab(mTabManager.getItemIndex());
            tabBrowser.resume();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public TabBrowser getCurrentTab() {
        return mCurrentTab;
    }

    public void onChangeOrientation(int orientation) {
        // Each tab is told about the orientation change, including detached ones.
        for (int i = 0; i < mTabManager.size(); i++) {
            TabBrowser tabBrowser = mTabManager.getTab(i);
            tabBrowser.onChangeOrientation(orientation);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go only to the current tab and are dropped when there is none.
        if (mCurrentTab != null){
            mCurrentTab.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void changeWebviewSettings() {
        mTabManager.changeWebviewSettings();
    }

    /**
     * Requires mCurrentTab to be non-null, because onPreExecute reads it on the main thread.
     * Network and favicon work run on the thread-pool executor, and the database write happens
     * back in onPostExecute.
     */
    private void addCurrentTabToTablo() {
        new AsyncTask<Void, Void, Void>() {
            private HomePageModel mModel;
            private String mUrl;
            private String mTitle;

            @Override
            protected void onPreExecute() {
                // Snapshots the url and title before the background step, so that a tab switch
                // during the work does not change what is saved.
                mUrl = mCurrentTab.getUrl();
                mTitle = mCurrentTab.getTitle();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                mModel = new HomePageModel();
                mModel.setUrl(mUrl);
                // When the tab has no title, the page title is fetched from the url on the
                // background thread.
                if (Utils.isStringEmpty(mTitle)) {
                    mTitle = CreateShortcutDialog.getPageTitle(mUrl);
                }
                mModel.setTitle(mTitle);
                mModel.setSortOrder(HomePageModel.getCurrentSortOrder(mMainActivity));
                mModel.setIsExtra(false);
                Bitmap bigIcon = CreateShortcutDialog.getBigFavicon(mMainActivity, mUrl);
                // Without a large favicon, the model is saved with no icon set.
                if (bigIcon != null) {
                    mModel.setFavorite(bigIcon);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Marks the most-visited data as changed before inserting or updating the
                // speed-dial entry.
                SettingsActivity.setMostVisitedChange(mMainActivity);
                Model.updateOrInsertModelInDb(mModel, mMainActivity);
                SpeedDialAnalytics.addBookSD(mMainActivity, mModel);
                BrimevoApplication.analyticsUserEvent("main_menu", "add_to_tablo");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
