package com.brimevo.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.activity.PrivacyActivity;
import com.brimevo.browser.activity.SearchGuideActivity;
import com.brimevo.browser.activity.TabMenuActivity;
import com.brimevo.browser.extra_tab.HomePageTab;
import com.brimevo.browser.js_interface.SearcherInterface;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.suggest.SuggestActivity;
import com.brimevo.browser.suggest.SuggestListAdapter;
import com.brimevo.browser.view.LeftSwipeLayout;
import com.brimevo.browser.view.VkViewPager;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser core: each job from the program's start (tabs and the tab menu: TabsJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class BrowserCoreJobsTest {
    static MainActivity main;

    @Test
    public void firstStartAsksForPrivacyThenGuidesToTheSearchAndOpensIntentUrls() throws Exception {
        deviceHost();
        main = (MainActivity) Launcher.launch(null);
        // the browser page of the pager: top bar, the tab's web view and a home-page tab
        assertEquals(1, ((VkViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(tab().getExtra() instanceof HomePageTab);
        assertEquals("brimevo://homepage", loadedUrl());
        assertTrue(((ViewGroup) main.findViewById(R.id.web_view_container)).indexOfChild(tab().getWebView()) >= 0);
        assertTrue(Utils.getNonsyncPrefs(main).getLong("install_date", 0) > 0);

        // the privacy screen (request 21) stays until it is accepted
        PrivacyActivity privacy = open(main, PrivacyActivity.class, 21);
        privacy.onBackPressed();
        privacy.finish();
        assertFalse(privacy.isFinishing());
        privacy.findViewById(R.id.button).performClick();
        assertTrue(privacy.isFinishing());
        close(privacy, main);

        // then the search guide (request 16); a tap on the marked bar opens the address bar's search
        SearchGuideActivity guide = open(main, SearchGuideActivity.class, 16);
        guide.findViewById(R.id.search_view).performClick();
        close(guide, main);
        open(main, SuggestActivity.class, 1).finish();

        // accepted once, the privacy screen does not come back
        main.onPause();
        main.onResume();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // a link from another app opens in the home-page tab, a shortcut's url in a new tab
        newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")));
        assertEquals("https://example.com/a", loadedUrl());
        assertEquals(1, BrimevoApplication.getTabManager().size());
        newIntent(new Intent(main, MainActivity.class).putExtra("action", "openUrl").putExtra("url", "http://example.org/b"));
        assertEquals(2, BrimevoApplication.getTabManager().size());
        assertEquals("http://example.org/b", loadedUrl());
        assertEquals("example.org", bar().getText().toString());
    }

    @Test
    public void typedTextBecomesAUrlOrASearchInTheCurrentTab() throws Exception {
        start();
        HistoryModel visited = new HistoryModel();
        visited.setUrl("https://docs.example.net/guide");
        visited.setTitle("The guide");
        visited.setDate(new Date());
        Model.updateOrInsertModelInDb(visited, main);

        // the history match leads the suggestions (the engine's suggest server is outside)
        SuggestActivity suggest = openSuggest();
        ((EditText) suggest.findViewById(R.id.address_bar)).setText("guid");
        ListView list = suggest.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("https://docs.example.net/guide", ((SuggestListAdapter.SuggestModel) list.getAdapter().getItem(0)).url);
        list.getAdapter().getView(0, null, list).performClick();
        close(suggest, main);
        Launcher.loadPages(main);
        assertEquals("https://docs.example.net/guide", loadedUrl());
        assertEquals("docs.example.net", bar().getText().toString());
        assertEquals(R.drawable.ssl_ok_icon, shadowOf(bar().getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(1, BrimevoApplication.getTabManager().size());

        // typed text: a host becomes a url, words a search of the chosen engine
        go("example.com/path");
        assertEquals("http://example.com/path", loadedUrl());
        assertEquals("example.com", bar().getText().toString());
        assertNull(bar().getCompoundDrawables()[0]);
        go("cats and dogs");
        assertEquals(SettingsActivity.getSearchEngine(main).getSearchUrl("cats and dogs"), loadedUrl());
    }

    @Test
    public void navigationButtonsAndBackInItsOrder() throws Exception {
        for (String button : new String[]{"show_back_button_visible", "show_forward_button_visible", "show_home_button_visible"}) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(button, true).commit();
        }
        start();
        View back = main.findViewById(R.id.back_button), forward = main.findViewById(R.id.forward_button), home = main.findViewById(R.id.home_button);
        assertFalse(back.isEnabled());
        visit("http://one.example/");
        visit("http://two.example/");
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        click(back);
        settle();
        assertEquals("one.example", bar().getText().toString());
        assertTrue(forward.isEnabled());
        click(forward);
        settle();
        assertEquals("two.example", bar().getText().toString());
        click(home);
        load();
        assertTrue(tab().getExtra() instanceof HomePageTab);
        assertFalse(back.isEnabled());
        // the Back key still walks the tab's history
        main.onBackPressed();
        settle();
        assertEquals("two.example", bar().getText().toString());

        // Back: fullscreen video first, then find mode, then the page history
        WebChromeClient chrome = shadowOf(tab().getWebView()).getWebChromeClient();
        boolean[] hidden = {false};
        chrome.onShowCustomView(new View(main), () -> hidden[0] = true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_layout).getVisibility());
        main.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_pager).getVisibility());
        BrimevoApplication.setSearchMode(true);
        main.onBackPressed();
        assertNull(main.findViewById(R.id.search_text_view));
        assertEquals("two.example", bar().getText().toString());
        main.onBackPressed();
        settle();
        assertEquals("one.example", bar().getText().toString());

        // then a second tab closes, and on the last tab without history the exit dialog asks
        main.findViewById(R.id.fab).performClick();
        Launcher.loadPages(main);
        assertEquals(2, BrimevoApplication.getTabManager().size());
        main.onBackPressed();
        assertEquals(1, BrimevoApplication.getTabManager().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.onBackPressed();
        main.onBackPressed();
        settle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_dialog_title), shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());

        // a tab opened by another app closes with Back and the exit dialog asks at once
        visit("http://four.example/");
        newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://three.example/")));
        assertEquals(2, BrimevoApplication.getTabManager().size());
        main.onBackPressed();
        assertEquals(1, BrimevoApplication.getTabManager().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != exit && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void findInPageReportsMatchesAndSteps() throws Exception {
        start();
        visit("https://example.com/article");
        WebView view = tab().getWebView();
        // each finished page gets the find script, wrapped by js/inject.js
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/article");
        assertEquals(asset("js/searcher.js"), pageScript(shadowOf(view).getLastLoadedUrl()));
        Launcher.loadPages(main);

        menuResult(TabMenuActivity.TAB_MENU_SEARCH);
        EditText text = main.findViewById(R.id.search_text_view);
        TextView count = main.findViewById(R.id.count_text_view);
        text.setText("cat");
        assertEquals("javascript:Searcher.search(\"cat\");", shadowOf(view).getLastLoadedUrl());
        // the page answers through the _Searcher bridge: first of three
        SearcherInterface searcher = (SearcherInterface) shadowOf(view).getJavascriptInterface("_Searcher");
        searcher.setInfo(0, 3);
        idle();
        assertEquals("1/3", count.getText().toString());
        main.findViewById(R.id.down_button).performClick();
        assertEquals("javascript:Searcher.next();", shadowOf(view).getLastLoadedUrl());
        searcher.setInfo(1, 3);
        idle();
        assertEquals("2/3", count.getText().toString());
        main.findViewById(R.id.up_button).performClick();
        assertEquals("javascript:Searcher.previous();", shadowOf(view).getLastLoadedUrl());
        text.setText("c");
        assertEquals("javascript:Searcher.fallback();", shadowOf(view).getLastLoadedUrl());

        // the close button ends find mode and clears the marks
        main.findViewById(R.id.close_button).performClick();
        assertNull(main.findViewById(R.id.search_text_view));
        assertEquals("javascript:Searcher.fallback();", shadowOf(view).getLastLoadedUrl());
        assertFalse(tab().isSearchMode());
    }

    // ---- rules ----

    /** SuggestActivity.show(activity, url, 1) searches serials. */
    @Test
    public void suggestOpensInTheModeItIsAskedFor() throws Exception {
        start();
        SuggestActivity.show(main, "dune", 1);
        Intent serials = shadowOf(main).getNextStartedActivityForResult().intent;
        SuggestActivity.show(main, "dune", 0);
        Intent torrents = shadowOf(main).getNextStartedActivityForResult().intent;
        SuggestActivity.show(main, null, 1);
        Intent serialsAnimated = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(constant("SEARCH_SERIALS_WO_ANIMATION"), serials.getIntExtra("searchType", -1));
        assertEquals(constant("SEARCH_TORRENT_WO_ANIMATION"), torrents.getIntExtra("searchType", -1));
        assertEquals(constant("SEARCH_SERIALS"), serialsAnimated.getIntExtra("searchType", -1));
        assertEquals("dune", serials.getStringExtra("initUrl"));
    }

    /** A fling ends the edge swipe once: a fast one completes it, a slow one back cancels it. */
    @Test
    public void edgeSwipeFlingEndsTheSwipeOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LeftSwipeLayout layout = new LeftSwipeLayout(activity);
        layout.setSwipeType(LeftSwipeLayout.SwipeType.RIGHT_TO_LEFT);
        layout.setIsEnabled(true);
        layout.setCanChildScrollListener(() -> false);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 1000);
        StringBuilder calls = new StringBuilder();
        layout.setLeftToRightSwipeListener(new LeftSwipeLayout.LeftToRightSwipeListener() {
            public void swiping(float dx) { }
            public void doSwipe() { calls.append("do "); }
            public void endSwipe() { calls.append("end "); }
        });
        // fast to the left from the right edge: done once
        swipe(layout, 990, -600, 60);
        assertEquals("do ", calls.toString());
        // out and a quick move back: ended once
        calls.setLength(0);
        long t = SystemClock.uptimeMillis();
        touch(layout, MotionEvent.ACTION_DOWN, 990, t);
        touch(layout, MotionEvent.ACTION_MOVE, 900, t + 50);
        touch(layout, MotionEvent.ACTION_MOVE, 950, t + 70);
        touch(layout, MotionEvent.ACTION_MOVE, 980, t + 80);
        touch(layout, MotionEvent.ACTION_UP, 985, t + 85);
        assertEquals("end ", calls.toString());
    }

    // ---- the host and the web engine ----

    /**
     * As on a device: an intent nothing handles throws, a missing or broken image file decodes to null;
     * the system's chooser and a mail app are there.
     */
    static void deviceHost() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        handler(new ComponentName("android", "com.android.internal.app.ChooserActivity"), new IntentFilter(Intent.ACTION_CHOOSER));
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        handler(new ComponentName("mail.example", "mail.example.Compose"), mail);
    }

    private static void handler(ComponentName component, IntentFilter filter) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** The next activity started (with or without a result) for which the test looks. */
    static Intent started(Activity from, java.util.function.Predicate<Intent> which) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (which.test(intent)) {
                return intent;
            }
        }
        throw new AssertionError("not started");
    }

    /** Starts the browser with the privacy policy accepted before. */
    static MainActivity start() throws Exception {
        deviceHost();
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("isPrivacyPolicy0", true).commit();
        main = (MainActivity) Launcher.launch(null);
        shadowOf(tab().getWebView()).pushEntryToHistory("brimevo://homepage");
        return main;
    }

    /** Opens a url in the current tab as a link would; the page commits to the history and loads. */
    static void visit(String url) {
        BrimevoApplication.openUrl(url);
        load();
    }

    /** The engine's part of a load: the page commits to the tab's history, then starts and finishes. */
    static void load() {
        WebView view = tab().getWebView();
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        Launcher.loadPages(main);
    }

    /** After a move in the history, the engine reports the page it shows. */
    static void settle() {
        WebView view = tab().getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, view.getUrl(), null);
        client.onPageFinished(view, view.getUrl());
        idle();
    }

    static void newIntent(Intent intent) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        pass(300);
        Launcher.loadPages(main);
    }

    /** The script a javascript: url gives the page, taken out of js/inject.js's wrapper. */
    private static String pageScript(String url) throws Exception {
        String wrapper = asset("js/inject.js").trim();
        String prefix = wrapper.substring(0, wrapper.indexOf("${SCRIPT_BODY}"));
        assertTrue(url, url.startsWith(prefix));
        String body = url.substring(prefix.length(), url.indexOf('\'', prefix.length()));
        return new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int constant(String name) throws Exception {
        java.lang.reflect.Field field = SuggestActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    // ---- the screen ----

    static TabBrowser tab() {
        return BrimevoApplication.getCurrentTabBrowser();
    }

    static String loadedUrl() {
        return shadowOf(tab().getWebView()).getLastLoadedUrl();
    }

    static TextView bar() {
        return main.getTopBar().getAddressBar();
    }

    private static final java.util.Map<View, Long> TAPPED = new java.util.WeakHashMap<>();

    /** A tap; a button takes another tap only 600 ms (of the real clock, which the app reads) after its last one. */
    static void click(View view) throws InterruptedException {
        Long last = TAPPED.get(view);
        if (last != null) {
            Thread.sleep(Math.max(0, last + 610 - System.currentTimeMillis()));
        }
        TAPPED.put(view, System.currentTimeMillis());
        view.performClick();
        idle();
    }

    private SuggestActivity openSuggest() throws InterruptedException {
        click(bar());
        return open(main, SuggestActivity.class, 1);
    }

    /** Text typed in the address bar and the keyboard's Go. */
    private void go(String text) throws InterruptedException {
        SuggestActivity suggest = openSuggest();
        EditText field = suggest.findViewById(R.id.address_bar);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        close(suggest, main);
        Launcher.loadPages(main);
    }

    /** The tab menu (the top bar's settings button) and the result code it returns. */
    static void menuResult(int code) throws InterruptedException {
        click(main.getTopBar().getSettingsButton());
        TabMenuActivity menu = open(main, TabMenuActivity.class, 0);
        menu.finish();
        shadowOf(main).receiveResult(menu.getIntent(), code, null);
        idle();
    }

    /** The tab menu and a tap on one of its rows. */
    static TabMenuActivity menu(int row) throws InterruptedException {
        click(main.getTopBar().getSettingsButton());
        TabMenuActivity menu = open(main, TabMenuActivity.class, 0);
        menu.findViewById(row).performClick();
        close(menu, main);
        return menu;
    }

    /** Builds the activity of this class that `from` started last, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        return open(from, type, null);
    }

    /** The same, started with this request code. */
    static <T extends Activity> T open(Activity from, Class<T> type, int requestCode) {
        return open(from, type, (Integer) requestCode);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type, Integer requestCode) {
        idle();
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull(type.getSimpleName() + " was not started", next);
        } while (next.intent.getComponent() == null || !type.getName().equals(next.intent.getComponent().getClassName()));
        if (requestCode != null) {
            assertEquals((int) requestCode, next.requestCode);
        }
        T activity = Robolectric.buildActivity(type, next.intent).setup().get();
        idle();
        return activity;
    }

    /** Finishes the activity (if it has not finished itself) and hands its result to the caller. */
    static void close(Activity activity, Activity caller) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
        shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
    }

    private static void swipe(View view, float from, float distance, int ms) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, from, t);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, from + distance * i / 4, t + ms * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, from + distance, t + ms);
    }

    private static void touch(View view, int action, float x, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 500, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            pass(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void pass(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
