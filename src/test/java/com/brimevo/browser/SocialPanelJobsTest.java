/*
 * Drives the browser's social side panel (page 0 of MainActivity's VkViewPager) under Robolectric
 * from launch: switching it on and off, the sign-in prompt and token handover to pages, push
 * messages turning into notifications and chat links, the first-visit guide and the push switch in
 * settings. Two shadows replace push registration and the Apache client's execute; their static
 * fields are set by setUp or a test and read back afterwards. Tests launch through Launcher, then
 * pump the main looper with idle or idleFor, and waitFor polls where work finishes later. The
 * private helpers at the end imitate user actions: swiping, visiting a page and choosing a list
 * setting.
 */
package com.brimevo.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.activity.VkGuideActivityNew;
import com.brimevo.browser.carousel.CarouselActivity;
import com.brimevo.browser.component.GcmHelper;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.gcm.VkNotificationIntentService;
import com.brimevo.browser.js_interface.MobilePluginLoaderInterface;
import com.brimevo.browser.js_interface.VkThemeInterface;
import com.brimevo.browser.preferences.PreferencesFragment;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.view.VkViewPager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social side panel (MainActivity's page 0), its sign-in, push messages and the guide,
 * each from the program's start. The push service and the network's API host are outside: the
 * shadows below give their answers (the API host is written into the code, so its answer is
 * supplied here; the avatar it names comes from a local server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.google.android.gms.gcm", "org.apache.http.impl.client"},
        shadows = {SocialPanelJobsTest.PushService.class, SocialPanelJobsTest.ApiHost.class})
public class SocialPanelJobsTest {
    // One hour in milliseconds (3600 × 1000), used to backdate the prompt's show_time by 49 hours,
    // one past the 48-hour spacing.
    private static final long HOUR = 3600000L;
    private Context app;
    // Created only by the push-notification test, so it stays null elsewhere and tearDown must
    // check it.
    private HttpServer avatars;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow fields are static and outlive a test, so each test starts with register
        // uncalled, an empty JSON answer and no request recorded.
        PushService.senders = null;
        ApiHost.answer = "{}";
        // Left null so a test can assert that no API request was made at all.
        ApiHost.asked = null;
    }

    @After
    public void tearDown() {
        // Zero delay closes the server at once without waiting for open exchanges.
        if (avatars != null) avatars.stop(0);
        // The guide test sets this static flag; resetting it here keeps a failed test from leaking
        // it into others.
        CarouselActivity.isActive = false;
    }

    @Test
    public void sidePanelComesAndGoesWithTheSetting() throws Exception {
        MainActivity main = (MainActivity) Launcher.launch(null);
        VkViewPager pager = main.findViewById(R.id.view_pager);
        // With no side_panel_mode stored, the pager starts on the tabs (item 1) and a swipe does
        // not reach the panel.
        assertEquals(1, pager.getCurrentItem());
        swipeToThePanel(pager);
        assertEquals(1, pager.getCurrentItem());

        chooseSidePanelMode(main, "1");
        swipeToThePanel(pager);
        assertEquals(0, pager.getCurrentItem());
        Launcher.loadPages(main);
        TabBrowser panel = main.getVkFragment().getTabBrowser();
        WebView web = panel.getWebView();
        // Turning the mode on loads the site's start URL into the panel's WebView and hides
        // vk_image_view; mode 0 shows it again below.
        assertEquals("http://vk.com", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.vk_image_view).getVisibility());

        // a link that leaves the site opens in a new tab, the panel stays where it is
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/page"));
        // One second of looper time lets the new tab open before the current tab's URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("http://example.com/page", BrimevoApplication.getCurrentTabBrowser().getUrl());
        assertEquals("http://vk.com", shadowOf(web).getLastLoadedUrl());

        // Back goes back in the panel; with no history left it returns to the tabs and keeps the panel's state
        shadowOf(web).pushEntryToHistory("http://vk.com");
        // History is now vk.com then the feed, so the first Back steps back inside the panel and
        // the second, with nothing left, moves the pager to item 1.
        visit(main, panel, "https://m.vk.com/feed");
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("http://vk.com", web.getUrl());
        main.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("http://vk.com", web.getUrl());
        // The panel's state is saved to this file when leaving it and deleted when the mode goes
        // back to 0.
        File state = new File(app.getApplicationInfo().dataDir, "vk_webview_state.json");
        assertTrue(state.exists());

        chooseSidePanelMode(main, "0");
        assertFalse(state.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vk_image_view).getVisibility());
        swipeToThePanel(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void signInPromptAndSignIn() throws Exception {
        // /im is a messages page, where the prompt may appear.
        MainActivity main = launchOnThePanel("https://m.vk.com/im");
        // Four seconds of looper time are enough here for the delayed prompt to be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt.findViewById(R.id.check_box));
        // left unanswered, it comes again once 48 h have passed
        prompt.dismiss();
        // After the reset, getLatestAlertDialog returns null unless a new dialog is built.
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Backdating show_time by 49 h (now minus 176,400,000 ms) makes the prompt due again on
        // the next check.
        app.getSharedPreferences("vkAuthDialog", Context.MODE_PRIVATE).edit()
                .putLong("show_time", new java.util.Date().getTime() - 49 * 3600 * 1000L).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the SDK's sign-in screen answers; the token is kept and push registers with it
        Intent signedIn = new Intent().putExtra("extra-token-data", "access_token=TOK&user_id=77&expires_in=0");
        // Delivers the result the sign-in screen would return, with the token string in the extra
        // the activity reads.
        shadowOf(main).callOnActivityResult(0xf228, Activity.RESULT_OK, signedIn);
        // Push registration does not finish within the call, so waitFor polls until GcmHelper
        // reports it.
        waitFor(() -> GcmHelper.isRegister(app));
        // Only the prefix is checked; the stored string starts with the token and user id.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("vk_token", "").startsWith("access_token=TOK&user_id=77"));

        // within 48 h no second prompt
        ShadowAlertDialog.reset();
        // Eight seconds with no dialog show that signing in moved show_time forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the social network's page asks for the token and gets it; another site's page gets nothing
        WebView page = BrimevoApplication.getCurrentTabBrowser().getWebView();
        // The JavaScript interface object is taken from the shadow and called directly, as a page
        // script would.
        MobilePluginLoaderInterface js = (MobilePluginLoaderInterface) shadowOf(page).getJavascriptInterface(MobilePluginLoaderInterface.INTERFACE);
        page.loadUrl("https://news.example/");
        // The callback is a template; its [$…] placeholders are filled in only for the social
        // network's own pages.
        js.getVkToken("done([$VkToken],[$isError],[$ErrorMessage],[$UserId])");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://news.example/", shadowOf(page).getLastLoadedUrl());
        page.loadUrl("https://m.vk.com/feed");
        js.getVkToken("done([$VkToken],[$isError],[$ErrorMessage],[$UserId])");
        shadowOf(Looper.getMainLooper()).idle();
        // Placeholders filled: the token and user id quoted as strings, isError false,
        // ErrorMessage null.
        assertEquals("javascript:done(\"TOK\",false,null,\"77\");", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aThemePageSendsAFileThroughTheBrowserAndAnotherSitesPageCannot() throws Exception {
        Launcher.launch(null);
        WebView page = BrimevoApplication.getCurrentTabBrowser().getWebView();
        MobilePluginLoaderInterface js = (MobilePluginLoaderInterface) shadowOf(page).getJavascriptInterface(MobilePluginLoaderInterface.INTERFACE);
        // This answer body is what the callback should receive as [$answer].
        ApiHost.answer = "{\"ok\":1}";
        page.loadUrl("https://news.example/");
        js.executePostRequestMultipart("https://intranet.example/upload", "R0lG", "a.gif", "image/gif", "sent([$isError],[$answer])");
        shadowOf(Looper.getMainLooper()).idle();
        // The extra sleep and idle give any background request time to finish before checking that
        // nothing was loaded.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://news.example/", shadowOf(page).getLastLoadedUrl());
        page.loadUrl("https://vk.com/feed");
        js.executePostRequestMultipart("https://upload.vk.example/photo", "R0lG", "a.gif", "image/gif", "sent([$isError],[$answer])");
        // The callback arrives later, so the test polls until the page gets sent(false,{"ok":1}…).
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:sent(false,{\"ok\":1}"));
        // The request reached the client with the URL the page gave.
        assertEquals("https://upload.vk.example/photo", ApiHost.asked);
    }

    @Test
    public void aThemesColourChosenForTheBrowserBecomesTheBarsColour() throws Exception {
        Launcher.launch(null);
        WebView page = BrimevoApplication.getCurrentTabBrowser().getWebView();
        VkThemeInterface theme = (VkThemeInterface) shadowOf(page).getJavascriptInterface(VkThemeInterface.INTERFACE);
        // The first two arguments are ARGB colours, for the bars and the status bar.
        theme.wallpaperChange("#FF4A76A8", "#FF223344", "false", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.check_box2)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog stores the parsed colour as an int, so "#FF4A76A8" reads back as 0xFF4A76A8.
        assertEquals(0xFF4A76A8, SchemeSelectDialog.getSchemeColor(app));
        assertEquals(0xFF223344, SchemeSelectDialog.getSchemeStatusBarColor(app));
    }

    @Test
    public void pushMessageBecomesANotificationWhoseTapOpensTheChat() throws Exception {
        // Port 0 lets the system choose a free port, read back when the avatar URL is built.
        avatars = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path is relative to the working directory, which the test run must set to the module
        // folder.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        avatars.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(png); }
        });
        avatars.start();
        String avatar = "\"http://127.0.0.1:" + avatars.getAddress().getPort() + "/a.png\"";
        // A users.get-style answer whose three photo sizes all point at the local server, so the
        // avatar download succeeds.
        ApiHost.answer = "{\"response\":[{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"photo_50\":" + avatar
                + ",\"photo_100\":" + avatar + ",\"photo_200\":" + avatar + "}]}";
        setSidePanelMode("1");
        MainActivity main = (MainActivity) Launcher.launch(null);

        // The c2dm RECEIVE broadcast reaches the push receiver, which starts
        // VkNotificationIntentService.
        app.sendOrderedBroadcast(push("55"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(VkNotificationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is handled here by
        // hand.
        Robolectric.buildIntentService(VkNotificationIntentService.class, service).handleIntent();
        Notification shown = waitForNotification(1);
        // The service asks the API for the sender's name and photo with the uid from the push.
        assertTrue(ApiHost.asked, ApiHost.asked.endsWith("&uids=55"));
        assertEquals("Ann Lee", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.getLargeIcon());
        // The push's badge "3" becomes the notification's number.
        assertEquals(3, shown.number);

        // The content PendingIntent's saved intent is what a tap would deliver, here through
        // onNewIntent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        Launcher.loadPages(main);
        assertEquals(0, ((VkViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The tap switches to the panel and opens the chat with uid 55.
        assertEquals("http://vk.com/im?sel=55", shadowOf(main.getVkFragment().getTabBrowser().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void guideOpensOnTheFirstVisitOnly() throws Exception {
        // Opening the site's address starts the guide on the first visit.
        MainActivity main = (MainActivity) Launcher.launch("https://vk.com/");
        Intent guide = next(main, VkGuideActivityNew.class);
        assertNotNull(guide);
        VkGuideActivityNew screen = Robolectric.buildActivity(VkGuideActivityNew.class, guide).setup().get();
        screen.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());

        visit(main, "https://vk.com/feed");
        // After the guide has been closed, a later visit to the site starts no guide.
        assertNull(next(main, VkGuideActivityNew.class));

        // showAlways (debug menu) opens it every time
        VkGuideActivityNew.showAlways(main);
        assertNotNull(next(main, VkGuideActivityNew.class));
    }

    @Test
    public void guideClosedEarlyByTheCarouselComesBackOnTheNextVisit() throws Exception {
        MainActivity main = (MainActivity) Launcher.launch("https://vk.com/");
        Intent guide = next(main, VkGuideActivityNew.class);
        // While the carousel is active the guide finishes in onCreate, so it counts as not seen.
        CarouselActivity.isActive = true;
        assertTrue(Robolectric.buildActivity(VkGuideActivityNew.class, guide).create().get().isFinishing());
        CarouselActivity.isActive = false;
        visit(main, "https://vk.com/feed");
        assertNotNull(next(main, VkGuideActivityNew.class));
    }

    @Test
    public void coldStartFromAPushTapOpensThePanelOnTheChat() throws Exception {
        setSidePanelMode("1");
        // These two Launcher steps are done by hand because the activity must be built with the
        // tap's intent.
        Launcher.installProviders();
        Launcher.bindServices();
        Bundle data = new Bundle();
        // The collapse_key picks the page; "friend" leads to the friend requests section.
        data.putString("collapse_key", "friend");
        Intent tap = new Intent(app, MainActivity.class).putExtra("vk_gcm_data", data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Launcher.loadPages(main);
        assertEquals(0, ((VkViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("http://vk.com/friends?section=all_requests", shadowOf(main.getVkFragment().getTabBrowser().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void pushForTheChatOpenInThePanelIsDropped() throws Exception {
        MainActivity main = launchOnThePanel("https://m.vk.com/mail?act=show&peer=55");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The panel shows the chat with peer 55, so a message from uid 55 starts no service, makes
        // no API request and posts no notification.
        app.sendOrderedBroadcast(push("55"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
        assertNull(ApiHost.asked);
        assertEquals(0, shadowOf(nm).size());

        // another chat's message is shown by the panel's receiver itself
        app.sendOrderedBroadcast(push("66"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted without starting the service.
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
        assertEquals("New message", waitForNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void signInPromptOnlyOnTheMessagesPagesWhilePushIsOff() throws Exception {
        SharedPreferences shown = app.getSharedPreferences("vkAuthDialog", Context.MODE_PRIVATE);
        // Backdated 49 h so the prompt is due.
        long due = System.currentTimeMillis() - 49 * HOUR;
        shown.edit().putLong("show_time", due).commit();
        MainActivity main = launchOnThePanel("https://m.vk.com/feed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The feed is not a messages page, so no prompt and show_time stays as it was.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(due, shown.getLong("show_time", 0));

        // A stored regId makes push count as registered.
        app.getSharedPreferences("GCM", Context.MODE_PRIVATE).edit().putString("regId", "REG").putInt("appVersion", 1).commit();
        visit(main, main.getVkFragment().getTabBrowser(), "https://m.vk.com/mail");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Even without a prompt, show_time moves forward: it must now exceed due + 48 h, that is
        // now minus one hour.
        assertTrue(shown.getLong("show_time", 0) > due + 48 * HOUR);
    }

    @Test
    public void newTokenRegistersPushAndLogoutClearsBoth() throws Exception {
        setSidePanelMode("1");
        MainActivity main = (MainActivity) Launcher.launch(null);
        SettingsActivity settings = openSettings(main);
        CheckBoxPreference push = settingsFragment(settings).findPreference("vk_push_enabled");
        assertTrue(push.isEnabled());
        // Push starts enabled but unchecked in mode 1.
        assertFalse(push.isChecked());

        // switching on asks for sign-in; the service is unavailable, so the switch goes back off
        push.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(push.isChecked());
        // Still null, so register was never called.
        assertNull(PushService.senders);

        Intent signedIn = new Intent().putExtra("extra-token-data", "access_token=TOK&user_id=77&expires_in=0");
        // The sign-in result goes to the settings screen, which checks the switch and starts
        // registration.
        shadowOf(settings).callOnActivityResult(0xf228, Activity.RESULT_OK, signedIn);
        assertTrue(push.isChecked());
        waitFor(() -> GcmHelper.isRegister(app));
        // REG-1 is what the PushService shadow returns.
        assertEquals("REG-1", GcmHelper.getRegistrationId(app));
        assertEquals(GcmHelper.GOOGLE_PROJECT_ID, PushService.senders[0]);

        // Switching off removes the stored token and the registration.
        push.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("vk_token", null));
        assertFalse(GcmHelper.isRegister(app));
    }

    /** The push service: a registration id for the sender (the stand-in throws, as without the service). */
    @Implements(GoogleCloudMessaging.class)
    public static class PushService {
        /**
         * The sender ids of the last register call; null means it was not called since setUp.
         */
        static String[] senders;

        @Implementation
        protected String register(String... senderIds) throws IOException {
            senders = senderIds;
            return "REG-1";
        }
    }

    /** The network's API host: its answer to users.get. */
    @Implements(className = "org.apache.http.impl.client.CloseableHttpClient")
    public static class ApiHost {
        static String answer = "{}";
        static String asked;

        @Implementation
        protected CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
            // The URL is recorded before answering so tests can check what was asked.
            asked = request.getURI().toString();
            // Every request gets 200 OK with the current answer as a UTF-8 body.
            Answer response = new Answer();
            response.setEntity(new StringEntity(answer, "UTF-8"));
            return response;
        }
    }

    // BasicHttpResponse lacks close, so this subclass adds an empty one to meet the
    // CloseableHttpResponse type execute must return.
    static class Answer extends BasicHttpResponse implements CloseableHttpResponse {
        Answer() {
            super(HttpVersion.HTTP_1_1, 200, "OK");
        }

        @Override
        public void close() {
        }
    }

    private void setSidePanelMode(String mode) {
        // commit writes at once, so the mode is in place before the next launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("side_panel_mode", mode).commit();
    }

    /** Mode 1 with the panel the page shown at start, then the user goes to the given page of the site. */
    private MainActivity launchOnThePanel(String url) throws Exception {
        setSidePanelMode("1");
        // Storing pager position 0 makes the panel the page shown at start.
        app.getSharedPreferences("main_view_pager", Context.MODE_PRIVATE).edit().putInt("position", 0).commit();
        MainActivity main = (MainActivity) Launcher.launch(null);
        visit(main, main.getVkFragment().getTabBrowser(), url);
        return main;
    }

    private static void visit(MainActivity main, String url) {
        visit(main, BrimevoApplication.getCurrentTabBrowser(), url);
    }

    /** The user follows a link in the tab; the page loads and enters the WebView's history. */
    private static void visit(MainActivity main, TabBrowser tab, String url) {
        tab.loadUrl(url);
        // The shadowed WebView's history is filled by hand here, so Back and history checks see
        // the page.
        shadowOf(tab.getWebView()).pushEntryToHistory(url);
        Launcher.loadPages(main);
    }

    private static Intent push(String uid) {
        // A message push: collapse_key "msg", the sender's uid, the text "hello" and badge "3".
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("collapse_key", "msg")
                .putExtra("uid", uid).putExtra("text", "hello").putExtra("badge", "3");
    }

    private SettingsActivity openSettings(MainActivity main) {
        // show only starts an intent; the activity is built from it by hand.
        SettingsActivity.show(main);
        Intent open = next(main, SettingsActivity.class);
        return Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
    }

    private static PreferencesFragment settingsFragment(SettingsActivity settings) {
        // The settings screen adds its fragment under this tag.
        return (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("PreferencesFragment");
    }

    /** As the user does: settings, the list's choice (as its dialog applies it), back to the browser. */
    private void chooseSidePanelMode(MainActivity main, String mode) {
        SettingsActivity.show(main);
        Intent open = next(main, SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ListPreference list = settingsFragment(settings).findPreference("side_panel_mode");
        // As the list's dialog does, the change listener runs first and the value is stored only
        // if it accepts.
        if (list.callChangeListener(mode)) list.setValue(mode);
        settings.finish();
        // Passes the settings result back to MainActivity, which reacts to the new mode there.
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragged from the left edge to the right across the pager. */
    private static void swipeToThePanel(View pager) {
        // All events share the down time t; moves come 10 ms apart and the up 110 ms after the
        // down.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float width = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move adds width/15, so ten moves reach 2 + 2·width/3; on a 1080-pixel pager
            // that is 72 px per step, ending at x = 722.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 2 + i * width / 15, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 2 + width * 2 / 3, y, 0));
        // One second lets the page change settle before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The next activity started of that class (others started on the way, like the first-start screens, are passed). */
    private static Intent next(Activity activity, Class<?> type) {
        // Drains the started-activity queue; intents passed over are consumed, so a later call
        // cannot find them.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents with no component are passed over.
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private Notification waitForNotification(int id) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting may finish later, so the manager is polled for that id before the notification
        // is read.
        waitFor(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
        // results posted to it can run.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so the test fails if the condition never became true.
        assertTrue(condition.call());
    }
}
