package com.brimevo.browser;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.activity.NewFavoriteActivity;
import com.brimevo.browser.activity.TabMenuActivity;
import com.brimevo.browser.carousel.CarouselActivity;
import com.brimevo.browser.carousel.CarouselViewEx;
import com.brimevo.browser.extra_tab.FavoriteTab;
import com.brimevo.browser.extra_tab.HistoryTab;
import com.brimevo.browser.extra_tab.HomePageTab;
import com.brimevo.browser.extra_tab.IncognitoTab;
import com.brimevo.browser.extra_tab.RecentTab;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.SaveTabsUtils;
import com.brimevo.browser.view.BrimevoWebView;
import com.brimevo.browser.view.CarouselTabView;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.JsonHelper;
import com.calvotor.common_lib.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.brimevo.browser.BrowserCoreJobsTest.click;
import static com.brimevo.browser.BrowserCoreJobsTest.close;
import static com.brimevo.browser.BrowserCoreJobsTest.idle;
import static com.brimevo.browser.BrowserCoreJobsTest.menu;
import static com.brimevo.browser.BrowserCoreJobsTest.menuResult;
import static com.brimevo.browser.BrowserCoreJobsTest.open;
import static com.brimevo.browser.BrowserCoreJobsTest.start;
import static com.brimevo.browser.BrowserCoreJobsTest.started;
import static com.brimevo.browser.BrowserCoreJobsTest.tab;
import static com.brimevo.browser.BrowserCoreJobsTest.visit;
import static com.brimevo.browser.BrowserCoreJobsTest.pass;
import static com.brimevo.browser.BrowserCoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs (new, incognito, carousel, pool, save and restore) and the tab menu, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    private MainActivity main;

    @Test
    public void tabsOpenSwitchAndCloseThroughTheFabMenuAndCarousel() throws Exception {
        main = start();
        visit("http://one.example/");
        click(main.findViewById(R.id.fab));
        Launcher.loadPages(main);
        assertEquals(2, tabs().size());
        assertEquals(1, tabs().getCurrentIndex());
        assertTrue(tab().getExtra() instanceof HomePageTab);

        // the carousel opens on the current tab; a tap on its left neighbour brings it to the centre,
        // a tap on the centre returns it (result index + 1)
        CarouselActivity carousel = carousel();
        CarouselViewEx view = carousel.findViewById(R.id.carousel_view);
        assertEquals(1, view.getCurrentPosition());
        tap(view, view.getLayoutManager().findViewByPosition(1));
        assertEquals(0, view.getCurrentPosition());
        tap(view, view.getLayoutManager().findViewByPosition(1));
        assertEquals(1, shadowOf(carousel).getResultCode());
        close(carousel, main);
        assertEquals(0, tabs().getCurrentIndex());
        assertEquals("one.example", main.getTopBar().getAddressBar().getText().toString());

        // its new-tab button (-1) opens a home-page tab
        carousel = carousel();
        carousel.findViewById(R.id.new_tab_button).performClick();
        close(carousel, main);
        assertEquals(3, tabs().size());
        assertEquals(1, tabs().getCurrentIndex());

        // an incognito tab from the menu; the carousel then shows the private tabs and opens new ones (-3)
        menuResult(TabMenuActivity.TAB_MENU_NEWTABINCOGNITO);
        Launcher.loadPages(main);
        assertTrue(tab().isIncognitoMode());
        assertTrue(tab().getExtra() instanceof IncognitoTab);
        carousel = carousel();
        carousel.findViewById(R.id.new_tab_button).performClick();
        assertEquals(-3, shadowOf(carousel).getResultCode());
        close(carousel, main);
        assertEquals(2, tabs().sizePrivate());
        assertTrue(tab().isIncognitoMode());

        // its close button takes the centred tab away
        carousel = carousel();
        view = carousel.findViewById(R.id.carousel_view);
        carousel.findViewById(R.id.close_button).performClick();
        pass(1000);
        assertEquals(1, tabs().sizePrivate());
        assertEquals(4, tabs().size());
        carousel.findViewById(R.id.exit_button).performClick();
        close(carousel, main);

        // "remove all" (-2) leaves one home-page tab
        carousel = carousel();
        carousel.findViewById(R.id.settings_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_remove_all));
        assertEquals(-2, shadowOf(carousel).getResultCode());
        close(carousel, main);
        Launcher.loadPages(main);
        assertEquals(1, tabs().size());
        assertTrue(tab().getExtra() instanceof HomePageTab);
    }

    @Test
    public void tabsComeBackAfterARestartButNeverIncognitoOnes() throws Exception {
        main = start();
        visit("https://one.example/a");
        click(main.findViewById(R.id.fab));
        Launcher.loadPages(main);
        visit("https://two.example/b");
        menuResult(TabMenuActivity.TAB_MENU_NEWTABINCOGNITO);
        Launcher.loadPages(main);
        visit("https://secret.example/");
        BrimevoApplication.switchToTab(1);
        // a screenshot and a state of a tab closed long ago
        File dataDir = new File(main.getApplicationInfo().dataDir);
        File oldShot = new File(dataDir, "webview_states_9.jpg"), oldState = new File(dataDir, "webview_states_9.json");
        assertTrue(oldShot.createNewFile() && oldState.createNewFile());

        // the system saves the state when it stops the browser
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
        Map<String, Object> saved = JsonHelper.fromFile(new File(dataDir, "webview_states.json").getPath());
        assertEquals(2, JsonHelper.toList(Utils.map2string(saved, "tabs")).size());
        assertEquals(1, (int) Utils.map2int(saved, "itemIndex"));

        main = restart();
        assertEquals(2, tabs().size());
        assertEquals(1, tabs().getCurrentIndex());
        assertEquals("https://two.example/b", BrowserCoreJobsTest.loadedUrl());
        assertEquals("two.example", main.getTopBar().getAddressBar().getText().toString());
        assertEquals("https://one.example/a", tabs().getTab(0).getUrl());
        assertFalse(oldShot.exists() || oldState.exists());
        assertTrue(new File(dataDir, "webview_states_" + tab().getId() + ".json").exists());

        // left with the menu's Exit while "save tabs" is off: nothing comes back, once
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("save_tabs", false).commit();
        SaveTabsUtils.setIsExitByExit(main, true); // what the menu's Exit (26) stores before it ends the process
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
        main = restart();
        assertEquals(1, tabs().size());
        assertTrue(tab().getExtra() instanceof HomePageTab);
        assertFalse(SaveTabsUtils.isExitByExit(main));
    }

    @Test
    public void webViewPoolOfALowMemoryPhoneLendsTheOldestTabsView() throws Exception {
        // a phone with 768 MB keeps three web views
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 768L * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        main = start();
        visit("https://one.example/");
        BrimevoWebView first = tab().getWebView();
        for (int i = 0; i < 3; i++) {
            click(main.findViewById(R.id.fab));
            Launcher.loadPages(main);
        }
        // the first tab gave its view to the fourth and keeps its page
        assertNull(tabs().getTab(0).getWebView());
        assertEquals(first, tab().getWebView());
        assertEquals("https://one.example/", tabs().getTab(0).getUrl());
        // back in front it gets a view again and reloads its page
        BrimevoApplication.switchToTab(0);
        pass(300);
        assertNotNull(tab().getWebView());
        assertNull(tabs().getTab(1).getWebView());
        assertEquals("https://one.example/", BrowserCoreJobsTest.loadedUrl());
    }

    @Test
    public void tabMenuActsOnThePage() throws Exception {
        // the page is served here: the shortcut and the speed-dial tile fetch its icons
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html><head><title>Local page</title></head><body>text</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            pageMenu("http://127.0.0.1:" + server.getAddress().getPort() + "/page");
        } finally {
            server.stop(0);
        }
    }

    private void pageMenu(String page) throws Exception {
        main = start();
        visit(page);

        // favourite: new ones go to the editor, a favourite is taken away
        menu(R.id.tab_menu_favorite);
        Intent editor = started(main, i -> i.getComponent() != null && i.getComponent().getClassName().equals(NewFavoriteActivity.class.getName()));
        assertEquals(page, editor.getStringExtra("url"));
        FavoriteModel favorite = new FavoriteModel();
        favorite.setUrl(page);
        Model.updateOrInsertModelInDb(favorite, main);
        menu(R.id.tab_menu_favorite);
        assertFalse(FavoriteModel.isFavorite(main, page));

        // desktop mode: the desktop user agent and a reload
        String mobileAgent = tab().getWebView().getSettings().getUserAgentString();
        menu(R.id.tab_menu_item15);
        assertTrue(tab().isDesktopMode());
        assertFalse(mobileAgent.equals(tab().getWebView().getSettings().getUserAgentString()));
        assertEquals(1, shadowOf(tab().getWebView()).getReloadInvocations());

        // share: the system's chooser with the page's url
        menu(R.id.tab_menu_item10);
        Intent chooser = started(main, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertEquals(page, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // home-screen shortcut: its dialog
        menu(R.id.tab_menu_item17);
        AlertDialog shortcut = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.shortcut_dialog_title), shadowOf(shortcut).getTitle().toString());
        shortcut.dismiss();

        // add to the speed dial: a tile with the page's url
        menu(R.id.tab_menu_item11);
        waitFor(() -> Model.getModelsByQuery(main, HomePageModel.class, "url=?", new String[]{page}).size() == 1);

        // find in page: the find bar
        menu(R.id.tab_menu_item16);
        assertTrue(tab().isSearchMode());
        assertNotNull(main.findViewById(R.id.search_text_view));
    }

    @Test
    public void tabMenuActsOnTheBrowser() throws Exception {
        main = start();
        visit("https://example.com/");

        // the browser's own pages open in the current tab
        menu(R.id.tab_menu_item4);
        Launcher.loadPages(main);
        assertTrue(tab().getExtra() instanceof FavoriteTab);
        menu(R.id.tab_menu_item5);
        Launcher.loadPages(main);
        assertTrue(tab().getExtra() instanceof HistoryTab);
        menu(R.id.tab_menu_item6);
        Launcher.loadPages(main);
        assertTrue(tab().getExtra() instanceof RecentTab);
        assertEquals(1, tabs().size());

        // new tab and incognito tab
        menu(R.id.tab_menu_item1);
        menu(R.id.tab_menu_item2);
        assertEquals(3, tabs().size());
        assertTrue(tab().isIncognitoMode());

        // switches: adblock (a row of the menu) and night mode (its row is hidden, the code still works)
        boolean adblock = SettingsActivity.isAdblockEnabled(main);
        menu(R.id.tab_menu_item12);
        assertEquals(!adblock, SettingsActivity.isAdblockEnabled(main));
        SettingsActivity.setAdblockEnabled(main, adblock);
        BrimevoApplication.switchToTab(0);
        visit("https://example.com/");
        int reloads = shadowOf(tab().getWebView()).getReloadInvocations();
        menuResult(TabMenuActivity.TAB_MENU_NIGHT_MODE);
        assertTrue(SettingsActivity.isNightMode(main));
        assertEquals(reloads + 1, shadowOf(tab().getWebView()).getReloadInvocations());

        // build number, browser theme and feedback
        menu(R.id.tab_menu_item9);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Build number: "));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        menu(R.id.tab_menu_item21);
        assertEquals(main.getString(R.string.wallpapers_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        menu(R.id.tab_menu_item22);
        Intent mail = started(main, i -> Intent.ACTION_SENDTO.equals(i.getAction()));
        assertEquals("mailto", mail.getData().getScheme());
    }

    // ---- rules ----

    /** A pop-up blocked in a tab behind shows its banner only when that tab comes to the front. */
    @Test
    public void popupBannerBelongsToTheTabInFront() throws Exception {
        main = start();
        visit("http://popups.example/");
        WebView first = tab().getWebView();
        click(main.findViewById(R.id.fab));
        Launcher.loadPages(main);
        View banner = main.findViewById(R.id.popup_block_layout);

        shadowOf(first).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        Message window = Message.obtain();
        assertTrue(shadowOf(first).getWebChromeClient().onCreateWindow(first, false, false, window));
        idle();
        assertEquals(View.GONE, banner.getVisibility());

        BrimevoApplication.switchToTab(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(main.getString(R.string.popup_blocker_one), ((TextView) main.findViewById(R.id.popup_block_text)).getText().toString());
    }

    /** A tab's screenshot saved while the carousel shows the tab comes up on the next refresh. */
    @Test
    public void carouselRefreshesAThumbnailThatWasNotReady() throws Exception {
        main = start();
        visit("http://one.example/");
        // no screenshot of the tab yet (the host's web view draws nothing to take one from)
        File shot = new File(main.getApplicationInfo().dataDir, "webview_states_" + tab().getId() + ".jpg");
        shot.delete();

        CarouselActivity carousel = carousel();
        CarouselTabView thumbnail = carousel.findViewById(R.id.carousel_tab_view);
        settleTasks();
        assertFalse(drawn(thumbnail).contains(shot.getPath()));

        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF0000);
        assertTrue(ImageIO.write(image, "jpg", shot));
        pass(1600);
        settleTasks();
        assertTrue(drawn(thumbnail).contains(shot.getPath()));
    }

    // ---- helpers ----

    /** Lets the background tasks finish and hand their results to the main thread. */
    private static void settleTasks() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(15);
            idle();
        }
    }

    /** What the view draws, as the host's canvas records it. */
    private static String drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private TabManager tabs() {
        return BrimevoApplication.getTabManager();
    }

    private CarouselActivity carousel() throws InterruptedException {
        click(main.getTopBar().getTabsButton());
        CarouselActivity carousel = open(main, CarouselActivity.class, 6);
        // the display draws the window (the carousel takes its first position when drawn)
        View window = carousel.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        pass(600);
        return carousel;
    }

    /**
     * A tap whose finger slides by the touch slop: no click for the list underneath (it snaps back to
     * its centre), still a tap for the carousel, which then acts.
     */
    private static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        float drift = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        touch(parent, MotionEvent.ACTION_DOWN, x, y, t);
        touch(parent, MotionEvent.ACTION_MOVE, x + drift, y, t + 40);
        touch(parent, MotionEvent.ACTION_UP, x + drift, y, t + 80);
        pass(1000);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A new process: the application's tabs are gone, the files stay, the launcher starts again. */
    private MainActivity restart() throws Exception {
        java.lang.reflect.Field manager = BrimevoApplication.class.getDeclaredField("tabManager");
        manager.setAccessible(true);
        manager.set(RuntimeEnvironment.getApplication(), null);
        return (MainActivity) Launcher.launch(null);
    }
}
