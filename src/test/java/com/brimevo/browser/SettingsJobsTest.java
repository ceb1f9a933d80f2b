/*
 * Robolectric tests that drive the browser through its screens as a user would, then check the
 * places where the program reads each choice: web view settings, top bar views, window status bar
 * colours, shared preferences, files and the analytics log. start() launches MainActivity through
 * Launcher and sets the shared field main, which the menu helpers need, so each test that opens a
 * screen calls it first. Each UI step ends with idle(), which runs the main looper's queued work
 * before anything is asserted. Analytics is observed through ShadowLog lines under the GAv4 tag,
 * made loggable in setUp. SpeedDialAnalytics' static state is read and swapped by reflection.
 */
package com.brimevo.browser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.android.internal.view.menu.MenuItemImpl;
import com.brimevo.browser.activity.PrivacyPolicyActivity;
import com.brimevo.browser.activity.TabMenuActivity;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.popup_block.PopupBlockSettingsActivity;
import com.brimevo.browser.preferences.PreferencesFragment;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.suggest.SuggestActivity;
import com.brimevo.browser.utils.AnalyticsEventUtils;
import com.brimevo.browser.utils.PermissionHelper;
import com.brimevo.browser.utils.SpeedDialAnalytics;
import com.brimevo.browser.view.BrimevoWebView;
import com.calvotor.common_lib.database.Model;
import com.melnykov.fab.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brimevo.browser.BrowserCoreJobsTest.close;
import static com.brimevo.browser.BrowserCoreJobsTest.open;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the search engine, colour scheme and wallpaper, dialogs, debug menu, analytics. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Thirty-one days in milliseconds: 31 × 24 × 3600 × 1000 = 2,678,400,000, which is above the
     * int maximum of 2,147,483,647, so the leading 31L keeps the product in long arithmetic.
     */
    private static final long MONTH = 31L * 24 * 3600 * 1000;
    private Application app;
    /**
     * Set by start(); menu, openSettingsFromMenu and openSuggest read it, so it must be set before
     * they run.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the analytics library tells each hit it stores in its log at this level
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        // the device's permission controller, which answers ActivityCompat.requestPermissions
        IntentFilter request = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        request.addCategory(Intent.CATEGORY_DEFAULT);
        // The request intent needs an activity to resolve to; the answer itself is delivered later
        // by answerPermission.
        device(app.getPackageManager().getPermissionControllerPackageName(), request);
    }

    // ---- jobs ----

    @Test
    public void settingsTakeEffectWhereTheProgramReadsThem() throws Exception {
        // A URL is given so a page tab with a web view exists for the web view settings checks
        // below.
        start("https://example.com/");
        SettingsActivity settings = openSettingsFromMenu();

        click(settings, "fab_enabled");
        // The button shows in MainActivity while settings is still open.
        assertTrue(((FloatingActionButton) main.findViewById(R.id.fab)).isVisible());

        click(settings, "buttons_pref");
        // The preference opens a nested SettingsActivity; open returns it and close hands control
        // back to the outer screen.
        SettingsActivity buttons = open(settings, SettingsActivity.class);
        click(buttons, "show_back_button_visible");
        assertEquals(View.VISIBLE, main.getTopBar().getView().findViewById(R.id.back_button).getVisibility());
        close(buttons, settings);

        pick(settings, "side_panel_mode", "2");
        // Side panel mode "2" disables another preference on the same screen at once.
        assertFalse(fragment(settings).findPreference("vk_push_enabled").isEnabled());

        click(settings, "settings_others");
        SettingsActivity others = open(settings, SettingsActivity.class);
        pick(others, "webview_text_zoom", "2");
        click(others, "images_enabled");
        close(others, settings);
        BrimevoWebView webView = BrimevoApplication.getCurrentTabBrowser().getWebView();
        // Image loading changes while the screens are still open, but text zoom keeps its old
        // value of 100 until the results are collected.
        assertFalse(webView.getSettings().getLoadsImagesAutomatically());
        assertEquals(100, webView.getSettings().getTextZoom());

        // the collected results reach MainActivity when the screen closes
        close(settings, main);
        // List value "2" arrives as a text zoom of 200.
        assertEquals(200, webView.getSettings().getTextZoom());
        ImageView panel = main.findViewById(R.id.vk_image_view);
        // The side panel image follows the mode "2" picked above.
        assertEquals(R.drawable.ok_bkgnd, shadowOf(panel.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchEngineIsOneSettingInSuggestAndInSettings() throws Exception {
        start(null);
        // picked in the address bar's engine popup ...
        SuggestActivity suggest = openSuggest();
        ((EditText) suggest.findViewById(R.id.address_bar)).setText("cats");
        // With text in the bar, the clear button's click is what shows the engine popup checked
        // next.
        suggest.findViewById(R.id.clear_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Bing", popup.getMenu().getItem(3).getTitle().toString().trim());
        ((MenuItemImpl) popup.getMenu().getItem(3)).invoke();
        search(suggest);
        assertEquals("http://www.bing.com/search?q=cats", loadedUrl());
        // ... shows in settings
        SettingsActivity settings = openSettingsFromMenu();
        ListPreference list = fragment(settings).findPreference("search_engine_list");
        // The popup's row at index 3 is stored as list value "4", and settings reads the same key.
        assertEquals("4", list.getValue());
        assertEquals("Bing", list.getSummary().toString());

        // picked in settings, the address bar searches with it
        pick(settings, "search_engine_list", "5");
        close(settings, main);
        // A new SuggestActivity opened after settings closes searches with the engine from the
        // list.
        suggest = openSuggest();
        ((EditText) suggest.findViewById(R.id.address_bar)).setText("dogs");
        search(suggest);
        assertEquals("https://duckduckgo.com/?q=dogs", loadedUrl());
    }

    @Test
    public void colourSchemeAndWallpaperApplyToTheOpenActivity() throws Exception {
        start(null);
        SettingsActivity settings = openSettingsFromMenu();
        click(settings, "scheme");
        // The dialog's row for scheme 3; the click is followed by idle so the choice is stored and
        // applied.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item3).performClick();
        idle();
        assertEquals(3, SettingsActivity.getScheme(app));
        // Both the activity underneath and the settings screen take the new colour without
        // restarting.
        assertEquals(SchemeSelectDialog.mThemeStatusBarColors[3], main.getWindow().getStatusBarColor());
        assertEquals(SchemeSelectDialog.mThemeStatusBarColors[3], settings.getWindow().getStatusBarColor());
        assertEquals(app.getResources().getStringArray(R.array.sheme_names)[3],
                fragment(settings).findPreference("scheme").getSummary().toString());
        close(settings, main);

        // menu "theme": a picture from the gallery becomes the wallpaper and the colours
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addCategory(Intent.CATEGORY_DEFAULT);
        gallery.addDataScheme("content");
        // Registers an app that answers ACTION_PICK for content URIs, so the gallery intent
        // resolves.
        device("gallery.example", gallery);
        menu(R.id.tab_menu_item21);
        // Row 0 of the theme dialog picks a picture from the gallery; storage permission is asked
        // first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        idle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(main, true);
        ShadowActivity.IntentForResult pick = started(main, Intent.ACTION_PICK);
        // The pick is started for a result with request code 19 once the permission is granted.
        assertEquals(19, pick.requestCode);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The content resolver returns these PNG bytes for the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png(0xff2040c0)));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        // Confirms the dialog shown once the picture has been read.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        File wallpaper = new File(app.getFilesDir(), "hp_wallpaper.jpg");
        // The file and the scheme -1 come from background work; this polls up to 200 × 10 ms,
        // about 2 seconds, running the looper each time.
        for (int i = 0; i < 200 && (!wallpaper.exists() || SettingsActivity.getScheme(app) != -1); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(wallpaper.exists());
        assertEquals(-1, SettingsActivity.getScheme(app));
        assertEquals(SchemeSelectDialog.getSchemeStatusBarColor(app), main.getWindow().getStatusBarColor());

        // and "reset" takes it away
        menu(R.id.tab_menu_item21);
        // Row 2 of the same dialog is the reset.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2);
        idle();
        assertFalse(wallpaper.exists());
    }

    @Test
    public void dialogsAndLinksOfTheSettingsScreens() throws Exception {
        start("https://example.com/");
        // the web engine tells the page's title: the visit goes into the history
        BrimevoWebView page = BrimevoApplication.getCurrentTabBrowser().getWebView();
        // The chrome client's title callback is where the visit is stored, so one history row
        // exists.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Example Domain");
        assertEquals(1, Model.getModelsCount(main, HistoryModel.class));
        SettingsActivity settings = openSettingsFromMenu();

        // clear browsing data: history is checked at first
        click(settings, "privacy_preference");
        // Confirming with the default checks clears the history rows.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Model.getModelsCount(main, HistoryModel.class));

        click(settings, "popup_blocker");
        // The popup blocker row starts a separate activity instead of a nested settings screen.
        assertEquals(PopupBlockSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // user agent, in "others"
        click(settings, "settings_others");
        SettingsActivity others = open(settings, SettingsActivity.class);
        click(others, "user_agent_prefs");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Probe/1.0");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The text from the dialog becomes the user agent of the current tab's web view.
        assertEquals("Probe/1.0", BrimevoApplication.getCurrentTabBrowser().getWebView().getSettings().getUserAgentString());
        close(others, settings);

        // about: build number, feedback mail, privacy policy, open-source links
        click(settings, "settings_about");
        SettingsActivity about = open(settings, SettingsActivity.class);
        assertTrue(fragment(about).findPreference("settings_build_number").getSummary().toString().startsWith("Build number: "));
        IntentFilter mailApp = new IntentFilter(Intent.ACTION_SENDTO);
        mailApp.addCategory(Intent.CATEGORY_DEFAULT);
        mailApp.addDataScheme("mailto");
        // Registers a mail app for mailto, so the feedback SENDTO intent resolves.
        device("mail.example", mailApp);
        click(about, "settings_feedback");
        // The scheme-specific part of a mailto URI is the address.
        assertEquals("android@vendor.example", started(about, Intent.ACTION_SENDTO).intent.getData().getSchemeSpecificPart());
        click(about, "privacy_policy");
        PrivacyPolicyActivity policy = open(about, PrivacyPolicyActivity.class);
        assertTrue(((TextView) policy.findViewById(R.id.text_view)).getText().toString().startsWith("Privacy policy"));
        click(about, "settings_open_source");
        SettingsActivity openSource = open(about, SettingsActivity.class);
        click(openSource, "settings_open_source1");
        // Each open-source row starts an ACTION_VIEW intent with its project page.
        assertEquals("http://square.github.io/picasso/", started(openSource, Intent.ACTION_VIEW).intent.getDataString());
    }

    @Test
    public void debugMenuOpensAfterSixTapsAndRunsAnItem() throws Exception {
        start(null);
        SettingsActivity settings = openSettingsFromMenu();
        for (int i = 0; i < 6; i++) {
            // The sixth tap finishes settings with an IsDebug result, after which MainActivity
            // shows the debug popup.
            click(settings, "adblock_enabled");
        }
        close(settings, main);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(17, popup.getMenu().size());
        int tabs = BrimevoApplication.getTabsCount();
        // Calls the popup's listener directly with the new-tab item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.debug_new_tab));
        idle();
        assertEquals(tabs + 1, BrimevoApplication.getTabsCount());
    }

    @Test
    public void analyticsEventsReachTheTrackerOfTheTrackerXml() throws Exception {
        start("https://example.com/");
        SettingsActivity settings = openSettingsFromMenu();
        click(settings, "fab_enabled");
        List<String> hits = hits("set_fab_visible", 1);
        assertEquals(1, hits.size());
        // The trailing commas keep a field from matching a longer value, such as el=true against
        // el=trueish.
        assertTrue(hits.get(0), hits.get(0).contains("ec=user_event,") && hits.get(0).contains("el=true,"));
        // the tracking id of xml/global_tracker
        assertTrue(hits.get(0), hits.get(0).contains("tid=UA-00000000-0,"));
        // the page load also reported its screen
        List<String> screens = hitsOf("t=screenview,");
        // Loading the page reported exactly one screen view, named for MainActivity's web tab.
        assertEquals(1, screens.size());
        assertTrue(screens.get(0), screens.get(0).contains("cd=MainActivity webTab,"));
    }

    // ---- rules ----

    @Test
    public void outsideTheRuZoneTheRegionCheckSetsGoogleForSuggestAndSettings() throws Exception {
        // the region check at start finds "US": the engine is reset under the keys both places read
        start(null);
        // start() has already waited for the region check, so the engine reset is in place before
        // the search.
        SuggestActivity suggest = openSuggest();
        ((EditText) suggest.findViewById(R.id.address_bar)).setText("owls");
        search(suggest);
        assertEquals("https://www.google.com/search?q=owls", loadedUrl());
        SettingsActivity settings = openSettingsFromMenu();
        ListPreference list = fragment(settings).findPreference("search_engine_list");
        // Value "2" is the engine that both the address bar and settings read after the reset.
        assertEquals("2", list.getValue());
        assertEquals("Google", list.getSummary().toString());
    }

    @Test
    public void monthlyCapReportsAtTheNthCallOnceAMonthAndAgainLater() throws Exception {
        // With a cap of 3, the first two calls report nothing; hits with count 0 still waits for
        // its probe hit, so no earlier hit is still pending.
        AnalyticsEventUtils.freqEventMonth(app, "torrent_added", "3_in_a_month", 3);
        AnalyticsEventUtils.freqEventMonth(app, "torrent_added", "3_in_a_month", 3);
        assertEquals(0, hits("torrent_added", 0).size());
        // the third call in a month reports, and no later one that month
        for (int i = 0; i < 4; i++) {
            AnalyticsEventUtils.freqEventMonth(app, "torrent_added", "3_in_a_month", 3);
        }
        assertEquals(1, hits("torrent_added", 1).size());

        // a month later: every stored time moves back 31 days
        SharedPreferences prefs = app.getSharedPreferences("AnalyticsEventUtils", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Only Long entries are moved; values of other types are left as stored.
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getValue() instanceof Long) {
                editor.putLong(e.getKey(), (Long) e.getValue() - MONTH);
            }
        }
        // commit writes synchronously, so the next call reads the shifted times.
        editor.commit();
        AnalyticsEventUtils.freqEventMonth(app, "torrent_added", "3_in_a_month", 3);
        AnalyticsEventUtils.freqEventMonth(app, "torrent_added", "3_in_a_month", 3);
        // Calls 7 and 8 fall in a new month and count from one again, so the total stays at 1.
        assertEquals(1, hits("torrent_added", 1).size());
        AnalyticsEventUtils.freqEventMonth(app, "torrent_added", "3_in_a_month", 3);
        AnalyticsEventUtils.freqEventMonth(app, "torrent_added", "3_in_a_month", 3);
        // Call 9 is the third of the new month and reports; call 10 does not, giving 2 in all.
        assertEquals(2, hits("torrent_added", 2).size());
    }

    @Test
    public void onlyTheSixthTapOnAdblockAsksForTheDebugMenu() throws Exception {
        start(null);
        SettingsActivity settings = openSettingsFromMenu();
        for (int i = 0; i < 5; i++) {
            click(settings, "adblock_enabled");
        }
        // Five taps neither close the screen nor change the stored toggle.
        assertFalse(settings.isFinishing());
        assertFalse(SettingsActivity.isAdblockEnabled(app));
        click(settings, "adblock_enabled");
        // The sixth tap turns adblock on and finishes the screen with IsDebug set.
        assertTrue(settings.isFinishing());
        assertTrue(SettingsActivity.isAdblockEnabled(app));
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("IsDebug", false));

        // a screen closed without the taps opens no menu
        SettingsActivity again = openSettingsFromMenu();
        // Closing without the taps leaves IsDebug false and shows no popup.
        close(again, main);
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("IsDebug", false));
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void aPermissionAnswerReachesTheSettingsScreensRequestOnce() throws Exception {
        start(null);
        SettingsActivity settings = openSettingsFromMenu();
        final List<String> answers = new ArrayList<>();
        // The callback makes a second request from inside the first answer.
        PermissionHelper.getPermission(settings, Manifest.permission.GET_ACCOUNTS, granted -> {
            answers.add("accounts " + granted);
            // a request made from the answer waits for an answer of its own
            PermissionHelper.getPermission(settings, Manifest.permission.CAMERA, again -> answers.add("camera " + again));
        });
        // Granting the first request runs only its own callback; the camera request made inside it
        // is now the last request and has no answer yet.
        answerPermission(settings, true);
        assertEquals("[accounts true]", answers.toString());
        assertEquals(Manifest.permission.CAMERA, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void speedDialStatisticsQueueUntilSentKeepingTheLatestAdblockCount() throws Exception {
        // the statistics server's address is fixed in the code, so the queue it would be sent is read;
        // a send time far ahead keeps the events queued
        Object sendTime = get("mSendTS");
        Object pending = get("mStat");
        set("mSendTS", Long.MAX_VALUE);
        set("mStat", new JSONArray());
        set("adblockTS", 0L);
        set("clickSDTS", 0L);
        // The statistics calls run on AsyncTask's pool; its completed-task count shows when each
        // one has finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 4; i++) {
            long done = pool.getCompletedTaskCount();
            // Calls in order: adblockCount 3, clickSD, adblockCount 5, clickSD, each waited for
            // before the next.
            if (i % 2 == 0) {
                SpeedDialAnalytics.adblockCount(app, 3 + i);
            } else {
                SpeedDialAnalytics.clickSD(app);
            }
            // Waits up to 500 × 10 ms, 5 seconds, for the call's task to finish.
            for (int wait = 0; wait < 500 && pool.getCompletedTaskCount() == done; wait++) {
                Thread.sleep(10);
            }
        }
        idle();
        JSONArray queue = (JSONArray) get("mStat");
        set("mSendTS", sendTime);
        set("mStat", pending);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < queue.length(); i++) {
            JSONObject event = queue.getJSONObject(i);
            // a day's first event of a kind is marked "day"; only the latest adblock count stays queued
            String name = event.getString("name");
            // adblockCount events are told apart by their value, the others by their uniq field.
            events.add(name + " " + (name.equals("adblockCount") ? event.get("value") : event.get("uniq")));
        }
        // The first clickSD is the day's first, the count 3 was replaced by 5, and the second
        // clickSD is marked none.
        assertEquals("[clickSD day, adblockCount 5, clickSD none]", events.toString());
    }

    // ---- the user's steps ----

    private void start(String url) throws Exception {
        // Launcher.launch returns the launched activity; a null URL starts without a page.
        main = (MainActivity) Launcher.launch(url);
        // the region check runs in the background at start; wait for it to settle
        SharedPreferences region = main.getSharedPreferences("GeocodingUtils", Context.MODE_PRIVATE);
        // A stored code of 0 means the check has not finished; this polls up to 300 × 10 ms, 3
        // seconds.
        for (int i = 0; i < 300 && region.getInt("code", 0) == 0; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Tab menu (the top bar's settings button), row "Settings". */
    private SettingsActivity openSettingsFromMenu() throws Exception {
        // Row 8 of the tab menu is Settings.
        menu(R.id.tab_menu_item8);
        return open(main, SettingsActivity.class);
    }

    private void menu(int row) throws Exception {
        // The settings button starts TabMenuActivity; the row's click finishes it, and close
        // delivers that result to MainActivity.
        tap(main.getTopBar().getSettingsButton());
        TabMenuActivity menu = open(main, TabMenuActivity.class);
        menu.findViewById(row).performClick();
        close(menu, main);
    }

    private SuggestActivity openSuggest() throws Exception {
        // Tapping the address bar starts SuggestActivity.
        tap(main.getTopBar().getAddressBar());
        return open(main, SuggestActivity.class);
    }

    /**
     * The time of the last tap on each view, so repeat taps on it can wait out the program's
     * filter.
     */
    private final Map<View, Long> mTapped = new HashMap<>();

    /** A tap; the next one on the same view comes after the 600 ms in which the program drops repeats. */
    private void tap(View view) throws InterruptedException {
        Long last = mTapped.get(view);
        if (last != null) {
            // Waits until 700 ms after the last tap: a tap at 1000 ms with the time now 1200 ms
            // sleeps 500 ms; max keeps the sleep from being negative, which Thread.sleep rejects.
            Thread.sleep(Math.max(0, last + 700 - System.currentTimeMillis()));
        }
        view.performClick();
        // Stored after the click, so the next wait counts from the click itself.
        mTapped.put(view, System.currentTimeMillis());
    }

    /** The keyboard's Go in the address bar; the result goes back to MainActivity, which loads it. */
    private void search(SuggestActivity suggest) throws Exception {
        ((EditText) suggest.findViewById(R.id.address_bar)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // close hands the search result to MainActivity.
        close(suggest, main);
        // Launcher.loadPages carries out the load, so the web view's last loaded URL is set.
        Launcher.loadPages(main);
    }

    private String loadedUrl() {
        // The shadow records the URL of the last load call on the current tab's web view.
        return shadowOf(BrimevoApplication.getCurrentTabBrowser().getWebView()).getLastLoadedUrl();
    }


    /** The next intent with this action that `from` started. */
    private static ShadowActivity.IntentForResult started(Activity from, String action) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
            // Intents with other actions are skipped; running out of started intents fails with
            // the action's name.
            assertNotNull(action + " was not started", next);
        } while (!action.equals(next.intent.getAction()));
        return next;
    }


    private static PreferencesFragment fragment(SettingsActivity settings) {
        // Each SettingsActivity holds its preferences in a fragment under this tag.
        return (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("PreferencesFragment");
    }

    private void click(SettingsActivity settings, String key) {
        Preference preference = fragment(settings).findPreference(key);
        // A missing key fails with the key as the message instead of a NullPointerException.
        assertNotNull(key, preference);
        preference.performClick();
        idle();
    }

    /** Opens the list's dialog and taps the entry of this value. */
    private void pick(SettingsActivity settings, String key, String value) {
        ListPreference list = fragment(settings).findPreference(key);
        list.performClick();
        idle();
        // The list's dialog is shown by the parent fragment manager under the androidx preference
        // dialog tag.
        DialogFragment dialog = (DialogFragment) fragment(settings).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView items = ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView();
        // The row tapped is the index of the value among the list's entry values.
        shadowOf(items).performItemClick(list.findIndexOfValue(value));
        idle();
        // Confirms the tap stored the value.
        assertEquals(value, list.getValue());
    }

    /** An app of the device that handles these intents. */
    private void device(String packageName, IntentFilter filter) throws Exception {
        // A made-up component in the given package, added only if not already present.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The system's answer to the last permission request, delivered the way Activity receives it. */
    private void answerPermission(Activity activity, boolean granted) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            // Grants the permissions on the application only for a yes, so later permission checks
            // agree with the answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // dispatchActivityResult with the "@android:requestPermissions:" id is the route by which
        // Activity hands a permission controller's reply to its permission results, so the app's
        // own callback path runs.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer, "answer");
        idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including ones posted while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] png(int color) {
        // A 64 × 64 bitmap of one colour, compressed as PNG at quality 100, gives real image bytes
        // for the content resolver.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The event hits with this action that the tracker took, once at least `count` have arrived. */
    private static List<String> hits(String action, int count) throws Exception {
        // a later hit of its own shows that every earlier one has been handled
        String mark = "probe_" + System.nanoTime();
        // Sends a probe event with a unique name after the ones wanted.
        BrimevoApplication.analyticsUserEvent(mark, "");
        List<String> found = hitsOf("ea=" + action + ",");
        // Polls up to 500 × 10 ms until the probe hit is logged and at least count hits have
        // arrived; on timeout it returns what was found so the caller's assertion shows it.
        for (int i = 0; i < 500 && (hitsOf("ea=" + mark + ",").isEmpty() || found.size() < count); i++) {
            Thread.sleep(10);
            idle();
            found = hitsOf("ea=" + action + ",");
        }
        return found;
    }

    private static List<String> hitsOf(String part) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // Only lines for hits handed to delivery count; other lines of the tag are ignored.
            if (item.msg.startsWith("Hit delivery requested: ") && item.msg.contains(part)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private static void set(String name, Object value) throws Exception {
        // Static fields of SpeedDialAnalytics, read and written on the class with a null target.
        Field field = SpeedDialAnalytics.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object get(String name) throws Exception {
        Field field = SpeedDialAnalytics.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
