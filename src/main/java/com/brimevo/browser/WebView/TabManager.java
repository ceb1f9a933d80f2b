/*
 * Keeps the ordered list of browser tabs, the current-tab index and a bounded pool of
 * BrimevoWebView instances keyed by tab id. insertTab gives each new tab the lowest free id, can
 * attach a pooled or new webview, and wires callbacks that update the application's address bar
 * only when the sender is the current tab. setCurrentTab lends a webview to a tab that has none;
 * when the pool is full, the tab whose view was assigned earliest has its state saved and its view
 * taken. saveState writes non-incognito tab ids, viewed ids and the current position to
 * webview_states.json, and restoreState rebuilds tabs from it and deletes per-tab files of tabs
 * that are gone. Change listeners are notified after each add, insert or delete of a tab.
 */
package com.brimevo.browser.WebView;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.activity.VkGuideActivityNew;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.SaveTabsUtils;
import com.brimevo.browser.view.AddressBarStatic;
import com.brimevo.browser.view.BrimevoWebView;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.JsonHelper;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// ---------------------------------------------------------
// класс для управления табами, сохранением\восстановлением состояния
// важно: реализация хранения состояния - через файл json
// ---------------------------------------------------------
@SuppressWarnings("WeakerAccess")
public class TabManager {
    // ---------------------------------------------------------
    private int mIndex = -1;
    /**
     * Tabs in display order, incognito and public mixed; positions in this list are absolute
     * indexes, while relative indexes count only tabs of one mode.
     */
    private ArrayList<TabBrowser> mTabs = new ArrayList<>();
    /**
     * Each listener here is called by onChange with this manager as sender.
     */
    private ArrayList<OnTabManagerChangeListener> mOnChangeListeners = new ArrayList<>();
    private OnCreateNewTabCallback mOnCreateNewTab;   // колбек события создания нового таба извне
    /**
     * Created lazily and shared by all tabs; each deferred save request overwrites the context and
     * tab it will act on.
     */
    private SaveTabStateRunnable mSaveTabStateRunnable;

    // ---------------------------------------------------------
    public TabManager(Context context) {
        // MAX_WEBVIEW_COUNT is static, so the most recently constructed TabManager sets the pool
        // limit for every instance. Below 1000000 kB the limit is 3, below 2000000 kB it is 5,
        // otherwise 10.
        long total_ram = Utils.getPhoneRam(context) / 1024;

        // For example, a value of 1,500,000 after the division fails this test, passes the next
        // one and gives a pool of 5 webviews.
        if (total_ram < 1000000L) {
            MAX_WEBVIEW_COUNT = 3;
        } else if (total_ram < 2000000L) {
            MAX_WEBVIEW_COUNT = 5;
        } else {
            MAX_WEBVIEW_COUNT = 10;
        }
    }

    // ---------------------------------------------------------
    public void changeWebviewSettings() {
        // Only webviews currently in the pool are updated; a tab that holds no pooled view is not
        // touched here.
        Iterator<Integer> it = mWebviewPool.keySet().iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            BrimevoWebView webView = mWebviewPool.get(id);
            webView.changeWebviewSettings();
        }
    }

    // ---------------------------------------------------------
    public void removeAllTab() {
        // Only the webview pool and the current index are reset; mTabs keeps its entries and no
        // change listener is called.
        mWebviewPool.clear();
        mIndex = -1;
    }

    // ---------------------------------------------------------
    public void saveToPdf() {
        // The range check covers mIndex == -1, when no tab is current, in which case nothing is
        // saved.
        if (mIndex >= 0 && mIndex < mTabs.size()) {
            mTabs.get(mIndex).saveToPdf();
        }
    }

    // ---------------------------------------------------------
    // ИНФОРМАЦИЯ ПО ТАБАМ
    // ---------------------------------------------------------
    public void addTab(TabBrowser tabBrowser) {
        mTabs.add(tabBrowser);
        onChange();
    }

    // ---------------------------------------------------------
    public void insertTab(TabBrowser tabBrowser, int index) {
        // ArrayList.add throws when index is below 0 or above size(); the tab is then appended, so
        // with 3 tabs an index of 7 puts it at position 3.
        try {
            mTabs.add(index, tabBrowser);
        } catch (IndexOutOfBoundsException e) {
            mTabs.add(tabBrowser);
        }
        onChange();
    }

    // ---------------------------------------------------------
    public int size() {
        return mTabs.size();
    }

    // ---------------------------------------------------------
    // Вернуть размер табов Public
    // ---------------------------------------------------------
    public int sizePublic() {
        // sizePublic() plus sizePrivate() always equals size(), since each tab is counted by
        // exactly one of them.
        int counter = 0;
        for (TabBrowser tab : mTabs) {
            if (!tab.isIncognitoMode()) {
                counter++;
            }
        }
        return counter;
    }

    // ---------------------------------------------------------
    // Вернуть размер табов private
    // ---------------------------------------------------------
    public int sizePrivate() {
        int counter = 0;
        for (TabBrowser tab : mTabs) {
            if (tab.isIncognitoMode()) {
                counter++;
            }
        }
        return counter;
    }

    // ---------------------------------------------------------
    public int getCurrentIndex() {
        return mIndex;
    }

    // ---------------------------------------------------------
    public TabBrowser getCurrentTab() {
        return getTab(mIndex);
    }

    // ---------------------------------------------------------
    public TabBrowser getTab(int index) {
        if (index >= 0 && index < mTabs.size()) {
            return mTabs.get(index);
        }

        return null;
    }

    // ---------------------------------------------------------
    public int getTabsCount() {
        return mTabs.size();
    }


    // ---------------------------------------------------------
    // ПОЛУЧИТЬ ТАБ ПО ИНДЕКСУ СРЕДИ PUBLIC ТАБОВ
    // ---------------------------------------------------------
    public TabBrowser getTabPublic(int index) {
        // The counter starts at -1 so that the first public tab gets relative index 0; tabs of the
        // other mode leave it unchanged.
        int counterPublic = -1;
        for (TabBrowser browser : mTabs) {
            if (!browser.isIncognitoMode()) {
                counterPublic++;
            }

            if (counterPublic == index) {
                return browser;
            }
        }

        return null;
    }

    // ---------------------------------------------------------
    public TabBrowser getTabPrivate(int index) {
        // Mirror of getTabPublic, counting only incognito tabs.
        int counterPrivate = -1;
        for (TabBrowser browser : mTabs) {
            if (browser.isIncognitoMode()) {
                counterPrivate++;
            }

            if (counterPrivate == index) {
                return browser;
            }
        }

        return null;
    }

    // ---------------------------------------------------------
    // ПОЛУЧИТЬ АБСОЛЮТНЫЙ ИНДЕКС ТАБА ПО ЕГО ОТНОСИТЕЛЬНОМУ ИНДЕКСУ
    // раздельно между private и public вкладками
    // ---------------------------------------------------------
    public int getAbsTabIndex(int relIndex, boolean isPrivate) {
        // Example: for tabs [public, private, public], relIndex 1 with isPrivate false stops at i
        // = 2, the second public tab, and returns 2.
        int index = -1;
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).isIncognitoMode() == isPrivate)
                index++;

            if (index == relIndex) {
                return i;
            }
        }

        return -1;
    }

    // ---------------------------------------------------------
    // определить относительный индекс для таба
    // раздельно между private и public вкладками
    // ---------------------------------------------------------
    public int getRelTabIndex(int absIndex, boolean isPrivateFilter) {
        // For tabs [public, private, public] and filter false, absIndex 2 returns 1; absIndex 1, a
        // tab of the other mode, returns 0, the relative index of the nearest earlier public tab,
        // or -1 when no such tab precedes it.
        int relIndex = -1;
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).isIncognitoMode() == isPrivateFilter)
                relIndex++;

            if (i == absIndex)
                return relIndex;
        }

        return -1;
    }

    // ---------------------------------------------------------
    // получить из менеджера текущий указатель на табс
    // ---------------------------------------------------------
    public int getItemIndex() {
        // Returns the same field as getCurrentIndex.
        return mIndex;
    }

    // ---------------------------------------------------------
    // delete tab
    // ---------------------------------------------------------
    public void deleteTab(TabBrowser tabBrowser) {
        // mIndex is not changed here, so removing a tab at or before the current one shifts what
        // mIndex points to; the tab's pool entry stays until getLastTabId drops it.
        mTabs.remove(tabBrowser);
        onChange();
    }

    // ---------------------------------------------------------
    // загрузить url в текущей вкладке, а если ее нет -
    // создать новую вкладку через колбек
    // ---------------------------------------------------------
    public void gotoUrl(String url) {
        // With no valid current tab the url goes to the create-tab callback instead; if no
        // callback is set, the call does nothing.
        if (mIndex >= 0 && mIndex < mTabs.size()) {
            mTabs.get(mIndex).loadUrl(url);

            // установить сразу адрес
            BrimevoApplication.setAddressBarUrl(url);
            // The analytics event is sent only on this branch, not when a new tab is requested
            // through the callback.
            BrimevoApplication.analyticsUserEvent("open url", url);
        } else {
            if (mOnCreateNewTab != null) {
                mOnCreateNewTab.onCreateNewTab(url);
            }
        }
    }

    // ---------------------------------------------------------
    // установить колбек для события - создано вкладка извне
    // ---------------------------------------------------------
    public void setOnCreateNewTab(OnCreateNewTabCallback listener) {
        // Only one callback is kept; a later call replaces it, and restoreState refuses to run
        // while it is null.
        mOnCreateNewTab = listener;
    }

    // ---------------------------------------------------------
    // добавить слушатель событий таб менеджера
    // бросается упрощенное событие - onChange
    // ---------------------------------------------------------
    public void addOnChangeListener(OnTabManagerChangeListener listener) {
        mOnChangeListeners.add(listener);
    }

    // ---------------------------------------------------------
    public void removeOnChangeListener(OnTabManagerChangeListener listener) {
        mOnChangeListeners.remove(listener);
    }

    // ---------------------------------------------------------
    private void onChange() {
        // A listener must not add or remove listeners from inside onChange, because the for-each
        // iterator over the ArrayList would then throw ConcurrentModificationException.
        for (OnTabManagerChangeListener listener : mOnChangeListeners) {
            listener.onChange(this);
        }
    }

    // ---------------------------------------------------------
    private boolean isTabActive(TabBrowser tabBrowser) {
        // False when there is no current tab, since getTab returns null for an out-of-range
        // mIndex.
        TabBrowser currentTab = getTab(mIndex);
        return currentTab != null && currentTab.equals(tabBrowser);
    }

    // ---------------------------------------------------------
    // WEBVIEW POOL
    // ---------------------------------------------------------
    private static int MAX_WEBVIEW_COUNT = 10;    // зависит от объема памяти телефона
    /**
     * Maps a tab id to the webview lent to that tab; an entry can outlive its tab, and such stale
     * entries are removed only by getLastTabId.
     */
    private HashMap<Integer, BrimevoWebView> mWebviewPool = new HashMap<>();

    // ---------------------------------------------------------
    // вернуть id таба, которому вебвью назначили раньше всех
    // ---------------------------------------------------------
    private int getLastTabId() {
        // Runs up to 10 rounds; each round finds the pool entry with the oldest assign time, drops
        // it if its tab no longer exists and tries again, otherwise returns its id. An empty pool,
        // or 10 dropped stale entries in a row, gives -1.
        for (int j = 0; j < 10; j++) {
            long lastTime = Long.MAX_VALUE;
            int tabId = -1;

            // находим кандидата, у которого самое старое время ассайна
            Iterator<Integer> it = mWebviewPool.keySet().iterator();
            while (it.hasNext()) {
                Integer id = it.next();
                BrimevoWebView webView = mWebviewPool.get(id);

                // Strict comparison keeps the first entry found among equal times, so ties go by
                // HashMap iteration order.
                if (webView.getAssignTime() < lastTime) {
                    lastTime = webView.getAssignTime();
                    tabId = id;
                }
            }

            // если у нас нет такой вкладки в телах вкладок, то удаляем ее из пула и пробуем снова
            TabBrowser tabBrowser = getTabById(tabId);
            // tabId is still -1 only when the pool was empty, and that case falls through to
            // return -1.
            if (tabBrowser == null && tabId >= 0) {
                mWebviewPool.remove(tabId);
            } else {
                return tabId;
            }
        }

        return -1;
    }

    // ---------------------------------------------------------
    private TabBrowser getTabById(int tabId) {
        // Linear scan; returns the first tab with that id, or null.
        for (TabBrowser t : mTabs) {
            if (t.getId() == tabId) {
                return t;
            }
        }

        return null;
    }

    // ---------------------------------------------------------
    // получаем конкретно новый вебвью или из пула
    // установить или получить последний указатель tabId для вебвью - по нему и хэш-мапу
    // ---------------------------------------------------------
    private BrimevoWebView getWebView(ViewGroup container, int tabId) {
        return getWebView(container, tabId, false);
    }

    // ---------------------------------------------------------
    private BrimevoWebView getWebView(ViewGroup container, int tabId, boolean lockWebView) {
        // если пул заполнен, забираем вебвью у самой давней вкладки

        BrimevoWebView webView = null;

        // Eviction happens only when the pool has reached the limit; otherwise a new webview is
        // always created below.
        if (mWebviewPool.size() >= MAX_WEBVIEW_COUNT) {
            int lastTabId = getLastTabId();

            TabBrowser tabBrowser = getTabById(lastTabId);
            // If no live tab was found or that tab no longer holds a view, nothing is taken, and
            // the put below grows the pool past MAX_WEBVIEW_COUNT.
            if (tabBrowser != null && tabBrowser.getWebView() != null) {
                // сохраним состояние и оторвем вебвью
                tabBrowser.resetWebView(container.getContext());

                // With lockWebView the evicted view is not reused, so a fresh BrimevoWebView is
                // always created below. The pool entry is still removed.
                if (!lockWebView)
                    webView = mWebviewPool.get(lastTabId);
                // The entry is removed under the old id so that the view, if reused, is stored
                // again below under the new tab id.
                mWebviewPool.remove(lastTabId);
            }
        }

        // Utils.getContext(container) must yield an Activity, or this cast throws
        // ClassCastException; only newly created views are registered for the context menu here.
        if (webView == null) {
            // webview все еще null, тогда уже создаем
            Activity activity = (Activity) Utils.getContext(container);
            webView = new BrimevoWebView(activity);

            // подготовим webView к контекстному меню
            activity.registerForContextMenu(webView);
        }

        // put replaces any earlier view stored for the same tab id.
        mWebviewPool.put(tabId, webView);
        // getLastTabId orders evictions by this time, so the view just handed out becomes the last
        // candidate to be taken.
        webView.setAssignTime(System.currentTimeMillis());

        return webView;
    }

    // ---------------------------------------------------------
    public TabBrowser createTab(ViewGroup container, View parentView, boolean init_webview) {
        // Index -1 appends the tab; restoreTab is true and the webview is not locked.
        return insertTab(container, parentView, init_webview, -1);
    }

    // ---------------------------------------------------------
    // вставка таба
    // ---------------------------------------------------------
    public TabBrowser insertTab(ViewGroup container, View parentView, boolean init_webview, int index) {
        // Defaults to restoring the tab state when a webview is attached.
        return insertTab(container, parentView, init_webview, index, true);
    }

    // ---------------------------------------------------------
    public TabBrowser insertTab(ViewGroup container, View parentView, boolean init_webview, int index, boolean restoreTab) {
        // Defaults lock_webview to false, so an evicted view may be reused.
        return insertTab(container, parentView, init_webview, index, restoreTab, false);
    }

    // ---------------------------------------------------------
    // вставка таба
    // ---------------------------------------------------------
    public TabBrowser insertTab(final ViewGroup container, View parentView, boolean init_webview, int index, boolean restoreTab, boolean lock_webview) {
        // The id is computed before the tab joins mTabs; because it is added before the next call,
        // two tabs created in a row get different ids.
        int newTabId = getUnusedId();

        // присвоим новую вкладку
        TabBrowser newTab = new TabBrowser(container, parentView);

        // присвоить данной вкладке webView
        BrimevoWebView newWebView;
        // Without init_webview the tab has no view and takes no pool slot until setCurrentTab
        // lends one.
        if (init_webview) {
            newWebView = getWebView(container, newTabId, lock_webview);
            newTab.setWebView(container.getContext(), newWebView, restoreTab);
        }

        // The pool entry was already created under newTabId, so the tab's id is set to match it.
        newTab.setId(newTabId);

        // слушаем всегда все
        newTab.setOnProgressChangeListener(new TabBrowser.OnProgressChangeListener() {
            // Each tab-event callback here checks isTabActive first, so background tabs that are
            // loading do not drive the shared address bar.
            @Override
            public void onProgress(TabBrowser sender, float progress) {
                // если не активный таб, то выходим
                if (!isTabActive(sender)) {
                    return;
                }

                // получим доступ к нашему адресному бару
                AddressBarStatic addressBar = BrimevoApplication.getAddressBar();

                // установим текущий прогресс бар
                if (addressBar != null) {
                    // если это экстра-таб, то ставим progress = 1
                    if (ExtraTab.isExtraTabUrl(sender.getUrl())) {
                        // Extra-tab pages always show a full progress bar, whatever progress the
                        // tab reports.
                        addressBar.setProgress(1.0F);
                    } else {
                        // ставим текущий
                        addressBar.setProgress(progress);
                    }
                }
            }
        });

        // слушаем окончание загрузки страницы
        newTab.setOnPageFinishedListener(new TabBrowser.OnPageFinishedListener() {
            // Runs only for the current tab: it may show the guide, saves state and screenshot at
            // once, then asks for another save 1500 ms later through the shared runnable.
            @Override
            public void onPageFinished(TabBrowser sender, String url) {
                // если не активный таб, то выходим
                if (!isTabActive(sender)) {
                    return;
                }

                // Utils.getContext(container) supplies the context used for the guide check and
                // both saves.
                Context context = Utils.getContext(container);

                // проверяем, нужно ли показать гайд к вк
                if (AppUtils.isVk(url) && context instanceof MainActivity) {
                    // The guide is shown only when the container's context is the main activity
                    // and that activity reports itself active.
                    if (((MainActivity) context).isActive()) {
                        VkGuideActivityNew.show((Activity) context);
                    }
                }

                // сохранить скриншот, так как все данные прогрузились
                sender.saveStateAndScreen(context);

                // сохранить в настройках с задержкой
                saveTabStateDeferred(context, sender);
            }
        });

        newTab.setOnURLChangeListener(new TabBrowser.OnURLChangeListener() {
            @Override
            public void onURLChange(TabBrowser sender, String url) {
                // если не активный таб, то выходим
                if (!isTabActive(sender)) {
                    return;
                }

                // проставить текущий адрес
                BrimevoApplication.setAddressBarUrl(url);
            }

            // Returns false for every url and does not check isTabActive, unlike the other
            // callbacks in this listener.
            @Override
            public boolean onURLChangeBefore(TabBrowser sender, String url) {
                return false;
            }

            @Override
            public void onSslError(TabBrowser sender) {
                // если не активный таб, то выходим
                if (!isTabActive(sender)) {
                    return;
                }

                // получить адресный бар
                AddressBarStatic addressBar = BrimevoApplication.getAddressBar();

                if (addressBar != null) {
                    // Marks an SSL error on the address bar only when the sending tab is current
                    // and the bar exists.
                    addressBar.setSslError();
                }
            }

            @Override
            public void onTopBarLayeredChanged(TabBrowser sender, boolean isVisible) {
                // если не активный таб, то выходим
                if (!isTabActive(sender)) {
                    return;
                }

                // Forwards the top bar visibility from the current tab only.
                BrimevoApplication.setTopBarLayeredChanged(isVisible);
            }

            @Override
            public boolean onNewWindow(TabBrowser sender, String url) {
                // Returns false for every url and tab.
                return false;
            }
        });

        newTab.setOpenFileChooserListener(new TabBrowser.OnOpenFileChooserListener() {
            // File chooser requests are forwarded whether or not the tab is current; without a
            // main activity nothing is called on the ValueCallback here.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                MainActivity mainActivity = BrimevoApplication.getMainActivity();
                if (mainActivity != null) {
                    mainActivity.openFileChooser(uploadFile);
                }
            }

            @Override
            public void openFilesChooser(ValueCallback<Uri[]> uploadFiles) {
                MainActivity mainActivity = BrimevoApplication.getMainActivity();
                if (mainActivity != null) {
                    mainActivity.openFilesChooser(uploadFiles);
                }
            }
        });

        // Permission requests also skip the isTabActive check; without a main activity nothing is
        // done with the request here.
        newTab.setOnPermissionRequestListener(new TabBrowser.OnPermissionRequestListener() {
            @Override
            public void onPermission(PermissionRequest request) {
                MainActivity mainActivity = BrimevoApplication.getMainActivity();
                if (mainActivity != null) {
                    mainActivity.onPermissionRequest(request);
                }
            }
        });

        // вставляем новую вкладку в список вкладок
        if (index < 0) {
            // Listeners are notified only now, after all callbacks are attached; a negative index
            // appends, any other index goes through the bounds fallback of insertTab.
            addTab(newTab);
        } else {
            insertTab(newTab, index);
        }

        return newTab;
    }


    // ---------------------------------------------------------
    // установить табу WebView
    // ---------------------------------------------------------
    public int setCurrentTab(ViewGroup container, final TabBrowser tabBrowser) {
        // A view is lent only when the tab has none; mIndex then becomes the tab's position, or -1
        // when the tab is not in mTabs, which is also the returned value.
        if (tabBrowser.getWebView() == null) {
            BrimevoWebView webView = getWebView(container, tabBrowser.getId());
            tabBrowser.setWebView(container.getContext(), webView);
        }

        // проиндексируем таб
        mIndex = mTabs.indexOf(tabBrowser);

        // показать адресную строку
        BrimevoApplication.setAddressBarVisible(true);

        // если вызвать данный метод синхронно, то webView будет не в полном состоянии и не сработает перезагрузка
        new Handler().postDelayed(new Runnable() {
            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one; the reload runs even if another tab has become current within
            // the 200 ms.
            @Override
            public void run() {
                tabBrowser.reloadEmptyWebView();
            }
        }, 200);

        return mIndex;
    }

    // ---------------------------------------------------------
    private int getUnusedId() {

        // найдем новый свободный id таба
        ArrayList<Integer> usedIds = new ArrayList<>(size());
        // Collects the id of every tab, incognito ones included.
        for (int i = 0; i < size(); i++) {
            TabBrowser tabBrowser = getTab(i);
            usedIds.add(tabBrowser.getId());
        }

        // сортируем и ищем минимальный свободный id
        Collections.sort(usedIds);

        // No tabs means id 0 is free.
        if (usedIds.size() == 0) {
            return 0;
        }

        if (usedIds.size() == 1) {
            // With one tab, 0 is returned unless that tab already uses 0, in which case 1 is
            // returned.
            return (usedIds.get(0) == 0) ? 1 : 0;
        }

        // ищем свободный id по значению
        for (int i = 1; i < usedIds.size(); i++) {
            // id будут с пропуском, если вкладки не подряд
            int previousId = usedIds.get(i - 1);
            // Only gaps between neighbouring sorted ids are found: [0, 1, 3] gives 2, while [1, 2]
            // gives 3 because a gap below the smallest id is not checked.
            int currentId = usedIds.get(i);

            // нашли пропуск
            if (currentId - previousId > 1) {
                // The first gap in ascending order wins, so the smallest missing id above the
                // lowest used one is returned.
                return previousId + 1;
            }
        }

        // все id идут по порядку подряд, берем максимальный + 1
        return usedIds.get(usedIds.size() - 1) + 1;
    }

    // ---------------------------------------------------------
    // СОХРАНЕНИЕ\ВОССТАНОВЛЕНИЕ\СОХРАНЕНИЕ СКРИНШОТОВ\УДАЛЕНИЕ БИТЫХ ФАЙЛОВ
    // ---------------------------------------------------------
    public void saveState(Context context) {
        // сохраняем состояние табов, храним в полях itemIndex и addressUrl
        HashMap<String, Object> map = new HashMap<>();
        // Read before the loop; its url is stored only when a public tab is current.
        AddressBarStatic addressBar = BrimevoApplication.getAddressBar();
        List<Integer> tabIds = new ArrayList<>(size());
        List<Integer> tabIdsViewed = new ArrayList<>();

        // itemIndex counts only public tabs, so the saved position is relative: for tabs [public,
        // private, public] with mIndex 2 the stored itemIndex is 1.
        int itemIndex = 0, currentItemIndex = -1;
        for (int i = 0; i < size(); i++) {
            TabBrowser tabBrowser = getTab(i);
            // Incognito tabs are neither written to their own file nor listed, so they are never
            // restored.
            if (tabBrowser.isIncognitoMode()) continue;

            // сохраним страницу в отдельном файле
            tabBrowser.saveState(context, null);

            // запомним имя таба
            tabIds.add(tabBrowser.getId());

            // добавим вкладку, которую просматривали
            if (tabBrowser.getWebView() != null) {
                // A tab counts as viewed when it currently holds a webview; restoreState gives
                // these tabs views again.
                tabIdsViewed.add(tabBrowser.getId());
            }

            // реальный индекс
            if (i == getItemIndex()) {
                // Reached only when the current tab is public; with an incognito current tab
                // currentItemIndex stays -1.
                currentItemIndex = itemIndex;
            }

            itemIndex++;
        }

        if (currentItemIndex == -1) {
            // No public current tab: position 0 and an empty address are stored.
            map.put("itemIndex", 0);
            map.put("addressUrl", "");
        } else {
            map.put("itemIndex", currentItemIndex);
            map.put("addressUrl", (addressBar != null) ? addressBar.getUrl() : "");
        }
        // The id order here is the order in which restoreState recreates the tabs.
        map.put("tabs", tabIds);
        map.put("tabsViewed", tabIdsViewed);

        // сохраняем в файл
        JsonHelper.toFile(map, context.getApplicationInfo().dataDir + "/webview_states.json");
    }

    // ---------------------------------------------------------
    private void clearUnusedFiles(Context context, ArrayList<Object> tabIds) {
        try {
            // получим список файлов
            String destFolder = context.getApplicationInfo().dataDir;
            // listFiles returns null when the directory cannot be read; the loop then throws, the
            // catch logs it, and no file is deleted.
            File[] files = new File(destFolder).listFiles();

            // соберем файлы вкладок, которых нет в списке
            ArrayList<File> wrongFileNames = new ArrayList<>();

            for (File f : files) {
                if (f.isFile()) {
                    String fileName = f.getName().toLowerCase();
                    // Matches only names beginning with the per-tab prefix; the shared
                    // webview_states.json lacks the trailing underscore and is not matched.
                    if (fileName.indexOf("webview_states_") == 0) {
                        // For webview_states_12.json the suffix is 12.json, the .json position is
                        // 2, and the id decoded is 12.
                        String idSuffix = fileName.substring("webview_states_".length(), fileName.length());

                        // удалим json
                        int pos = idSuffix.lastIndexOf(".json");
                        if (pos > 0) {
                            // Integer.decode throws on a suffix that is not a number, which aborts
                            // the whole scan before any deletion; it also reads a leading 0 as
                            // octal and 0x as hex.
                            int tid = Integer.decode(idSuffix.substring(0, pos));
                            // A null list marks every per-tab file (webview_states_<id>.json or
                            // .jpg) for deletion. Files are collected first and deleted
                            // afterwards.
                            if (tabIds == null || !tabIds.contains(tid)) {
                                wrongFileNames.add(f);
                            }
                        }

                        // удалим jpg
                        pos = idSuffix.lastIndexOf(".jpg");
                        if (pos > 0) {
                            int tid = Integer.decode(idSuffix.substring(0, pos));
                            if (tabIds == null || !tabIds.contains(tid)) {
                                wrongFileNames.add(f);
                            }
                        }

                    }
                }
            }

            for (File f : wrongFileNames) {
                // The result of delete is ignored, so a file that cannot be removed is skipped
                // silently.
                f.delete();
            }
        } catch (Exception ex) {
            Utils.printStackTrace(ex);
        }
    }

    // ---------------------------------------------------------
    @SuppressWarnings("unchecked")
    public TabBrowser restoreState(Context context, ViewGroup container, View parentView) {
        // Without the create-tab callback nothing is cleared or loaded and null is returned.
        if (mOnCreateNewTab == null) {
            return null;
        }

        // удаляем список вкладок, которые могут быть от прошлых раз
        if (mTabs.size() > 0) {
            // Only the tab list is cleared; the webview pool keeps entries from earlier tabs until
            // getLastTabId removes them.
            mTabs.clear();
        }

        String addressUrl = "";
        Map<String, Object> map = JsonHelper.fromFile(context.getApplicationInfo().dataDir + "/webview_states.json");

        // если есть лист, то добавим
        List<Integer> tabIds = null;
        List<Integer> tabIdsViewed = null;
        int itemIndex = 0;

        // если вышли через exit и сохранение вкладок выключено, то ничего не восстанавливаем
        if (SaveTabsUtils.isExitByExit(context) && !SettingsActivity.isSaveTabs(context)) {
            // Both lists stay null, so no tab is recreated and clearUnusedFiles later marks every
            // per-tab file for deletion.
            tabIds = null;
            tabIdsViewed = null;
        } else {
            itemIndex = Utils.map2int(map, "itemIndex");
            addressUrl = Utils.map2string(map, "addressUrl");

            // Both lists are read as strings from the map and parsed again into lists.
            tabIds = (ArrayList<Integer>) JsonHelper.toList(Utils.map2string(map, "tabs"));
            tabIdsViewed = (ArrayList<Integer>) JsonHelper.toList(Utils.map2string(map, "tabsViewed"));
        }

        // сбросить флаг exist по exit
        if (SaveTabsUtils.isExitByExit(context)) {
            // The exit flag is cleared after it has been read, so it affects only this one
            // restore.
            SaveTabsUtils.setIsExitByExit(context, false);
        }

        // добавим вкладки
        TabBrowser currentTab = null;
        if (tabIds != null) {
            // восстанавливаем вкладки
            for (Integer tabId : tabIds) {
                // Created without a webview so restoring many tabs uses no pool slots; the
                // temporary id from getUnusedId is then replaced by the saved one.
                currentTab = createTab(container, parentView, false);
                currentTab.setId(tabId);

                // восстановим состояние
                currentTab.restoreState(context);

                // блокируем сохранение, пока идет восстановление
                currentTab.setIsBlockedSave(true);
            }
        }

        // назначим вебвью вкладкам, которые уже просматривали
        if (tabIdsViewed != null) {
            // Lending views in saved order also moves mIndex each time; with more viewed tabs than
            // the pool limit, earlier ones lose their views again.
            for (Integer tabId : tabIdsViewed) {
                currentTab = getTabById(tabId);
                if (currentTab != null) {
                    setCurrentTab(container, currentTab);
                }
            }
        }

        // убедиться и установить текущий контент
        if (itemIndex >= 0 && itemIndex < size()) {
            // Only public tabs were restored, so the saved relative index equals the absolute
            // index here; setCurrentTab recomputes mIndex from the tab anyway.
            mIndex = itemIndex;

            currentTab = getTab(itemIndex);
            setCurrentTab(container, currentTab);

            // Only the current tab is added to the layout and brought to the foreground.
            currentTab.addToLayout(container);
            currentTab.toForeground();

            // The address bar gets the saved url rather than the url of the tab itself.
            BrimevoApplication.setAddressBarUrl(addressUrl);
        }

        // удалим файлы вкладок, которых больше нет
        clearUnusedFiles(context, (ArrayList) tabIds);

        // разблокировать все вкладки
        for (int i = 0; i < size(); i++) {
            // Saving is unblocked only after the current tab is set up and stale files are
            // deleted.
            TabBrowser tabBrowser = getTab(i);
            tabBrowser.setIsBlockedSave(false);
        }

        // When itemIndex was out of range this is whatever the last loop left: the last restored
        // or viewed tab, or null.
        return currentTab;
    }

    // ---------------------------------------------------------
    // ДРУГИЕ МЕТОДЫ
    // ---------------------------------------------------------
    // обновить настройки для всех окон
    public void changeUserAgent() {
        // Only pooled webviews receive the new user agent.
        Iterator<Integer> it = mWebviewPool.keySet().iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            BrimevoWebView webView = mWebviewPool.get(id);
            webView.changeUserAgent();
        }
    }

    // ---------------------------------------------------------
    public void setIsImagesEnabled(boolean enabled) {
        // Applies to pooled webviews only, stale entries of deleted tabs included.
        Iterator<Integer> it = mWebviewPool.keySet().iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            BrimevoWebView webView = mWebviewPool.get(id);
            webView.setIsImagesEnabled(enabled);
        }
    }

    // ---------------------------------------------------------
    public void refreshAll() {
        // Reloads every pooled webview, not just the current one, including views whose tab was
        // deleted.
        Iterator<Integer> it = mWebviewPool.keySet().iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            BrimevoWebView webView = mWebviewPool.get(id);
            webView.reload();
        }
    }

    // ---------------------------------------------------------
    // debugging
    // ---------------------------------------------------------
    public void _debug_(Context context) {
        // Builds a text dump of the pool, then of each tab with its id, url and whether it holds a
        // view.
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> it = mWebviewPool.keySet().iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            BrimevoWebView webView = mWebviewPool.get(id);
            sb.append("id [").append(id).append("], webView [").append(webView.getUrl()).append("]").append("\n");
        }

        sb.append("---------------------\n");

        for (int i = 0; i < size(); i++) {
            // The current tab is marked with an arrow and also gets its view size, layout params
            // and parent.
            boolean currentTab = getItemIndex() == i;

            TabBrowser tabBrowser = getTab(i);
            BrimevoWebView webView = tabBrowser.getWebView();

            String start = "i [" + i + "], id [" + tabBrowser.getId() + "]";
            if (currentTab) start = "-->  " + start;
            sb.append(start).append("\n");

            sb.append("url [").append(tabBrowser.getUrl()).append("], [").append((webView == null) ? "NULL]" : "WEBVIEW]").append("\n");

            if (currentTab && webView != null) {
                sb.append("width: " + webView.getWidth() + " / height: " + webView.getHeight() + " / visibility: " + webView.getVisibility()).append("\n");

                ViewGroup.LayoutParams lp = webView.getLayoutParams();
                if (lp != null) {
                    sb.append("layoutParams, w: " + lp.width + "  h: " + lp.height).append("\n");
                }

                ViewParent parent = webView.getParent();
                sb.append((parent == null) ? "parent - NULL" : "parent: " + parent.toString()).append("\n");
            }
        }

        // The same text is logged, copied to the clipboard and shown in an alert.
        Utils.log("DEBUG", "\n" + sb.toString());

        // скопируем в буфер для внешнего анализа
        Utils.copyTextToClipboard(context, "", sb.toString());
        Utils.showAlert(context, "TABS", sb.toString());
    }

    // ---------------------------------------------------------
    // СОХРАНЕНИЕ СКРИНШОТА
    // ---------------------------------------------------------
    private void saveTabStateDeferred(Context context, TabBrowser tabBrowser) {
        // создаю отложенный раннер
        if (mSaveTabStateRunnable == null) {
            // One runnable serves all tabs, so the fields below decide which tab the next run
            // saves.
            mSaveTabStateRunnable = new SaveTabStateRunnable();
        }

        mSaveTabStateRunnable.mContext = context;
        mSaveTabStateRunnable.mTabBrowser = tabBrowser;
        // Because the fields are overwritten on each call, the run saves whichever tab and context
        // were set last.
        mSaveTabStateRunnable.runDelayed(1500);
    }

    // ---------------------------------------------------------
    // сохранить состояние вебвью - отложенный раннер
    // ---------------------------------------------------------
    private class SaveTabStateRunnable extends DeferredRunnable {
        // privates
        private Context mContext;
        private TabBrowser mTabBrowser;

        @Override
        public void run() {
            // Reads its fields when it runs, not when it was scheduled.
            mTabBrowser.saveStateAndScreen(mContext);
        }

    }

    // ---------------------------------------------------------
    public interface OnTabManagerChangeListener {
        /**
         * Called after a tab is added, inserted or deleted, with this manager as sender.
         */
        void onChange(TabManager sender);
    }

    // ---------------------------------------------------------
    public interface OnCreateNewTabCallback {
        /**
         * Receives the url that gotoUrl could not load because no tab was current.
         */
        void onCreateNewTab(String url);
    }
}
