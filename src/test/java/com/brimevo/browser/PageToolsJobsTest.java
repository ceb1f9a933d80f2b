/*
 * Drives the browser through Robolectric from a fresh launch in each test and checks its page
 * tools: ad blocking, pop-up blocking, login and certificate prompts, saved passwords, downloads,
 * links handed to other apps, and the welcome screens. Each test calls start, which uses
 * Launcher.launch, and then plays the web engine's part by calling the current tab's
 * WebViewClient, WebChromeClient, download listener or script bridge directly through Robolectric
 * shadows. The helpers share the main activity field and the optional local HTTP server, which
 * tearDown stops. After a user step the main looper is idled, so that posted work such as dialogs,
 * tab switches and banner updates has run before anything is asserted.
 */
package com.brimevo.browser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.activity.StartActivity;
import com.brimevo.browser.activity.TabMenuActivity;
import com.brimevo.browser.component.AdblockWebClient;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.js_interface.KeyStoreInterface;
import com.brimevo.browser.model.KeyStoreModel;
import com.brimevo.browser.model.PopupBlockModel;
import com.brimevo.browser.model.SslErrorModel;
import com.brimevo.browser.popup_block.PopupBlockSettingsActivity;
import com.brimevo.browser.preferences.PreferencesFragment;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.start_activity.SearchBar;
import com.calvotor.common_lib.database.Model;
import com.obsatec.android.TorrentActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.brimevo.browser.BrowserCoreJobsTest.close;
import static com.brimevo.browser.BrowserCoreJobsTest.open;
import static org.robolectric.Shadows.shadowOf;

/** The page tools of the browser core, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class PageToolsJobsTest {
    /**
     * The Robolectric application; settings, models and counters are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start. menu, go and the tab assertions use it, so each test calls start before
     * anything else.
     */
    private MainActivity main;
    /**
     * Stays null unless serve ran, which is why tearDown checks it.
     */
    private HttpServer server;

    /**
     * Stops the local server after each test so its port and thread do not reach the next test;
     * stop(0) does not wait for open exchanges.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    // ---- jobs ----

    @Test
    public void adblockAnswersBlockedHostsWithNothingCountsThemAndFollowsTheMenu() throws Exception {
        start("http://news.example/today");
        // The counter is read through the application rather than reset, so the checks use the
        // difference from this starting value.
        long count = AdblockWebClient.getAdblockCount(app);
        // The request comes from a host on the block list while the page is on a host that is not
        // white-listed.
        WebResourceResponse blocked = request("http://ad.doubleclick.net/banner.js");
        assertEquals("text/css", blocked.getMimeType());
        // A blocked request gets an empty response: the first read returns -1 because the stream
        // has no bytes.
        assertEquals(-1, blocked.getData().read());
        assertEquals(count + 1, AdblockWebClient.getAdblockCount(app));
        // A host that is not listed gets null, which leaves the WebView to fetch it itself, and
        // the counter does not move.
        assertNull(request("http://cdn.example/app.js"));

        // on a white-listed page (whitehosts.txt) nothing is blocked
        go("https://vk.com/feed");
        // The same listed host is not blocked here because the page's own host is white-listed.
        assertNull(request("http://ad.doubleclick.net/banner.js"));
        // An unblocked request leaves the count where the first block put it.
        assertEquals(count + 1, AdblockWebClient.getAdblockCount(app));

        // the tab menu's switch turns it off; pages read the setting within 2 s
        menu(R.id.tab_menu_item12);
        // One tap on the menu row flips the stored setting at once, even though open pages only
        // pick it up later.
        assertFalse(SettingsActivity.isAdblockEnabled(app));
        go("http://news.example/today");
        // 2100 ms is 100 ms more than the 2 s within which pages read the setting, so the request
        // below meets the new value.
        Thread.sleep(2100);
        assertNull(request("http://ad.doubleclick.net/banner.js"));
        // A second tap on the same row flips the setting back on.
        menu(R.id.tab_menu_item12);
        assertTrue(SettingsActivity.isAdblockEnabled(app));
        Thread.sleep(2100);
        // Non-null again proves blocking resumed after the same wait.
        assertNotNull(request("http://ad.doubleclick.net/banner.js"));
    }

    @Test
    public void popupsWithoutATapAreBlockedTheBannerAllowsThemAndSettingsListTheSites() throws Exception {
        start("http://popups.example/game");
        // The WebView of the only tab, whose untapped window requests are checked next.
        WebView page = webView();
        // Two untapped window requests in a row, each giving true because no tab opened, so the
        // banner counts two.
        assertTrue(blocked(page));
        assertTrue(blocked(page));
        View banner = main.findViewById(R.id.popup_block_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // With two blocks the banner uses the plural text; one block gives the singular form, as
        // checked further down.
        assertEquals("2 pop-up windows were blocked", text(banner, R.id.popup_block_text));

        // "allow once" reloads the page, whose next pop-up opens in a new tab
        banner.findViewById(R.id.popup_block_show_once).performClick();
        // The allow-once button hides the banner as well as reloading the page.
        assertEquals(View.GONE, banner.getVisibility());
        // The shadow counts reload calls, and exactly one proves the page was reloaded.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // Built like the requests in blocked, so this window request is also without a tap.
        Message message = newWindowMessage(page);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
        // After allow-once the same untapped request returns true but now opens a tab instead of
        // being refused.
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, false, message));
        // The new tab is set up by posted work, so the looper runs before the transport is read.
        idle();
        // The transport carries the new tab's WebView, and that tab is now current, so webView()
        // returns the same object.
        assertSame(webView(), transport.getWebView());

        // in that tab another page is blocked; "always" keeps its address
        go("http://ads-heavy.example/");
        // The WebView of the tab opened above, now showing the new address.
        WebView second = webView();
        assertTrue(blocked(second));
        // A fresh page counts from zero, so one block gives the singular text.
        assertEquals("A pop-up window was blocked", text(banner, R.id.popup_block_text));
        // The always button saves the page address in PopupBlockModel.
        banner.findViewById(R.id.popup_block_show_always).performClick();
        assertTrue(PopupBlockModel.isUrlExists(app, "http://ads-heavy.example/"));
        // With the address saved, an untapped request opens a tab, so blocked returns false.
        assertFalse(blocked(second));

        // settings: the switch, the header and the saved page, which the menu deletes
        PopupBlockSettingsActivity settings = Robolectric.buildActivity(PopupBlockSettingsActivity.class).setup().get();
        // Rows are only created once the list is laid out, hence the layout calls before the
        // children are counted.
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        layout(list);
        // The switch row, the header and the one saved address give three rows.
        assertEquals(3, list.getChildCount());
        assertEquals("On", text(list.getChildAt(0), R.id.text_view2));
        // Row 2 is the saved address, after the switch row and the header.
        assertEquals("http://ads-heavy.example/", text(list.getChildAt(2), R.id.text_view));
        // A tap on a saved row opens a popup menu for it.
        list.getChildAt(2).performClick();
        // The latest popup menu recorded by Robolectric is the one opened by that tap.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The first item of that menu is the delete action.
        assertEquals("Delete", menu.getMenu().getItem(0).getTitle().toString());
        ((com.android.internal.view.menu.MenuItemImpl) menu.getMenu().getItem(0)).invoke();
        // The list is laid out again so the deletion shows in the rows.
        layout(list);
        // Only the switch row stays; the header is not shown once no address is saved.
        assertEquals(1, list.getChildCount());
        // The deleted address lost its exception, so its untapped pop-ups are blocked again.
        assertTrue(blocked(second));

        // the switch turns blocking off
        ((android.widget.Switch) list.getChildAt(0).findViewById(R.id.switcher)).setChecked(false);
        // Unchecking the switch writes the setting at once.
        assertFalse(PopupBlockSettingsActivity.isEnabled(app));
        // The switch row's label follows the switch.
        assertEquals("Off", text(list.getChildAt(0), R.id.text_view2));
        // With blocking off, an untapped request opens a tab even without a saved address.
        assertFalse(blocked(second));
        // a tap on the row turns it on again, the switch and its label with it
        list.getChildAt(0).performClick();
        // The row is laid out again before its label is read.
        layout(list);
        assertTrue(PopupBlockSettingsActivity.isEnabled(app));
        // The label changes back together with the setting.
        assertEquals("On", text(list.getChildAt(0), R.id.text_view2));
    }

    @Test
    public void httpAuthAsksForTheLoginKeepsItAndSslErrorsAskOncePerAddressAndCertificate() throws Exception {
        // An https start address, because the same page is then used for the certificate prompts.
        start("https://intranet.example/");
        WebView page = webView();
        // Auth records how the dialog answered the request, as login:password or as cancel.
        Auth auth = new Auth();
        // The host and the realm are passed as the engine would pass them; the realm text appears
        // quoted in the dialog.
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, auth, "intranet.example", "Staff only");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is found in the dialog's content view under the app's own text view id.
        assertEquals("intranet.example asks for a user name and password. The site says: \"Staff only\"",
                text(dialog.findViewById(android.R.id.content), R.id.text_view));
        ((EditText) dialog.findViewById(R.id.login_edit_text)).setText("ann");
        ((EditText) dialog.findViewById(R.id.pass_edit_text)).setText("s3cret");
        // The positive button sends the typed login and password to the handler.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save prompt is shown through posted work, so the looper runs first.
        idle();
        // The handler got the typed values, joined by a colon in Auth.
        assertEquals("ann:s3cret", auth.answer);
        // the browser offers to keep the login
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is now the save prompt, which replaced the login dialog.
        assertEquals("Save the password for this site?", shadowOf(save).getMessage().toString());
        // Saying yes stores the login under the host name given in the request.
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The saved entry is found by the bare host name, the same one the request passed.
        assertEquals("s3cret", KeyStoreModel.getLoginPass(app, "intranet.example").getPass());

        // next time the dialog comes filled in
        Auth again = new Auth();
        // Same host and realm as before, so the saved login is found.
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, again, "intranet.example", "Staff only");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The login field comes filled with the saved user name.
        assertEquals("ann", ((EditText) dialog.findViewById(R.id.login_edit_text)).getText().toString());
        // Pressed without typing, the dialog sends the saved login and password.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ann:s3cret", again.answer);

        // an untrusted certificate: the user continues, and the address with its certificate is remembered
        Ssl ssl = new Ssl();
        // sslError builds an untrusted-certificate error for the address with the first test
        // certificate.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, ssl, sslError("https://self-signed.example/"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message names the address; only its start is checked.
        assertTrue(text(dialog.findViewById(android.R.id.content), R.id.text_view).startsWith(
                "The security certificate of https://self-signed.example/ is not trusted."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button proceeds with the page.
        assertEquals("proceed", ssl.answer);
        // Exactly one SslErrorModel row now holds the address with its certificate.
        assertEquals(1, Model.getModelsCount(app, SslErrorModel.class));
        Ssl later = new Ssl();
        // The same address with the same certificate again.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, later, sslError("https://self-signed.example/"));
        // The saved row answers proceed at once, with no dialog.
        assertEquals("proceed", later.answer);
        // The latest dialog is still the earlier one, so no new dialog was shown.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // another certificate of the same name for that address is asked about again
        Ssl other = new Ssl();
        // Same address, but a different certificate that carries the same name.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, other, sslError("https://self-signed.example/", OTHER_CERTIFICATE));
        // No answer yet: the user has not acted on the new dialog.
        assertNull(other.answer);
        // A new dialog was opened for this certificate.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void savedPasswordsAreOfferedOnSendAndFilledOnTheNextVisit() throws Exception {
        // The start address has a query, but the saved login is looked up later by the address
        // without it.
        start("https://mail.example/login?next=inbox");
        // The bridge that page scripts reach under the name _KeyStore; each tab's WebView has its
        // own.
        KeyStoreInterface bridge = (KeyStoreInterface) shadowOf(webView()).getJavascriptInterface("_KeyStore");
        // The form's action path in the percent-encoded form a page script sends.
        String path = "https%3A%2F%2Fmail.example%2Flogin";
        // js/fill_auth_data.js asks for the login of each form with a password field: none yet
        assertNull(bridge.loadFormData(formRequest(path)));
        // the form is sent: the browser asks to save the login
        bridge.saveFormData(new JSONObject().put("payload", new JSONObject().put("actionPath", path)
                .put("actionURL", "https://mail.example/session").put("usernameElement", "user")
                .put("passwordElement", "pass").put("usernameValue", "bob").put("passwordValue", "hunter2")).toString());
        // The save prompt is shown through posted work.
        idle();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        // The same save prompt text as for HTTP logins.
        assertEquals("Save the password for this site?", shadowOf(save).getMessage().toString());
        // Yes stores the user name, password, field names and action address of the sent form.
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // the next visit, in a new tab, fills the form
        BrimevoApplication.openUrlInNewTab("https://mail.example/login", false);
        // Plays the page load for the new tab so its WebViewClient sees the page start and finish.
        Launcher.loadPages(main);
        // The new tab's bridge, read again because each WebView has its own.
        bridge = (KeyStoreInterface) shadowOf(webView()).getJavascriptInterface("_KeyStore");
        // The answer is a JSON array with one object per requested form, values added where a
        // login is saved.
        JSONObject form = new JSONArray(bridge.loadFormData(formRequest(path))).getJSONObject(0);
        assertEquals("bob", form.getString("usernameValue"));
        assertEquals("hunter2", form.getString("passwordValue"));
        // The login is stored under the page address without the query, keeping the action address
        // of the form that was sent.
        assertEquals("https://mail.example/session", KeyStoreModel.getLoginPass(app, "https://mail.example/login").getActionUrl());
        // a page with two forms: the one with a saved login is filled, though the first has none
        JSONObject two = new JSONObject(formRequest("https%3A%2F%2Fmail.example%2Fsignup"));
        // The login form is appended as the second form, so the list holds sign-up first and login
        // second.
        two.getJSONObject("payload").getJSONArray("forms").put(new JSONObject(formRequest(path)).getJSONObject("payload").getJSONArray("forms").get(0));
        // Index 1, the login form, gets the saved user name although index 0 gets no login.
        assertEquals("bob", new JSONArray(bridge.loadFormData(two.toString())).getJSONObject(1).getString("usernameValue"));
        // a page of another site that names this site's form gets nothing
        BrimevoApplication.openUrlInNewTab("https://other.example/", false);
        Launcher.loadPages(main);
        bridge = (KeyStoreInterface) shadowOf(webView()).getJavascriptInterface("_KeyStore");
        // That site's bridge asks with this site's form path and gets null.
        assertNull(bridge.loadFormData(formRequest(path)));
    }

    @Test
    public void downloadsGoToTheDownloadManagerAndTorrentsToTheTorrentClient() throws Exception {
        // The bytes the local server sends for any /t/ path, compared with the saved file later.
        byte[] torrent = "d8:announce19:http://tracker.test4:infod4:name4:testee".getBytes("UTF-8");
        // serve returns the base address with the port the system chose.
        String base = serve(torrent);
        start(base + "/files/");
        DownloadListener listener = shadowOf(webView()).getDownloadListener();
        // The arguments are address, user agent, content disposition, MIME type and length; 4 is
        // the length of the body served for /get.
        listener.onDownloadStart(base + "/get?id=7", "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 4);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request reaches the download manager asynchronously, so waitFor polls for it.
        waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        // Request ids are not known beforehand, so firstRequest looks for the first one present.
        DownloadManager.Request request = firstRequest(manager);
        assertEquals(base + "/get?id=7", shadowOf(request).getUri().toString());
        // The file name comes from the Content-Disposition header, and the file goes to the
        // Download folder.
        assertTrue(shadowOf(request).getDestination().toString(), shadowOf(request).getDestination().toString().endsWith("/Download/report.pdf"));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        // a .torrent file is fetched and handed to the torrent client
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty content disposition and the torrent MIME type; the server answers this /t/ path
        // with the torrent bytes.
        listener.onDownloadStart(base + "/t/movie.torrent", "UA", "", "application/x-bittorrent", torrent.length);
        // A one-element holder lets the lambda keep the intent it took from the queue.
        Intent[] started = new Intent[1];
        // The torrent is fetched before the torrent activity starts, so this also waits.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(TorrentActivity.class.getName(), started[0].getComponent().getClassName());
        // The torrentFileName extra names a local file holding exactly the served bytes.
        assertArrayEquals(torrent, Files.readAllBytes(new File(started[0].getStringExtra("torrentFileName")).toPath()));
        // Still one request: the torrent did not go to the download manager.
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void mailPhoneIntentAndStoreLinksLeaveTheBrowser() throws Exception {
        // A page whose links are checked one by one against the fake apps installed below.
        start("http://contacts.example/");
        // Each fake app gives one kind of link a handler; without one, starting the activity would
        // throw.
        install("com.example.mail", Intent.ACTION_SEND, null, "message/rfc822");
        install("com.example.dialer", Intent.ACTION_DIAL, "tel", null);
        install("com.example.scanner", Intent.ACTION_VIEW, "zxing", null);
        install("com.example.store", Intent.ACTION_VIEW, "market", null);
        install("com.example.chat", Intent.ACTION_VIEW, "whatsapp", null);
        WebView page = webView();
        WebViewClient client = shadowOf(page).getWebViewClient();

        // True means the browser took the link itself, here by starting an activity.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:desk@contacts.example?subject=Hello&cc=boss@contacts.example"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        // A mailto link becomes a send intent of type message/rfc822.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The address before the question mark goes to EXTRA_EMAIL, the cc parameter to EXTRA_CC
        // and subject to EXTRA_SUBJECT.
        assertArrayEquals(new String[]{"desk@contacts.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"boss@contacts.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A tel link is handed to the dialer.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:+15550100"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent keeps the number as its data.
        assertEquals("tel:+15550100", dial.getDataString());

        // The intent URL names a scheme, a package and a component.
        assertTrue(client.shouldOverrideUrlLoading(page,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;component=com.example.scanner/.Secret;end"));
        // The intent built from the URL is the one that was started.
        Intent scanner = shadowOf(main).getNextStartedActivity();
        // The data is rebuilt with the scheme named in the URL.
        assertEquals("zxing://scan/", scanner.getDataString());
        assertEquals("com.example.scanner", scanner.getPackage());
        // The component given in the URL is dropped and the package kept, so only that package's
        // matching activities can take it.
        assertNull(scanner.getComponent());
        // The BROWSABLE category is added, which the fake app's filter includes.
        assertTrue(scanner.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Store and chat links are passed on as view intents with the address unchanged.
        for (String url : new String[]{"market://details?id=com.example.game", "whatsapp://send?text=hi"}) {
            assertTrue(client.shouldOverrideUrlLoading(page, url));
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        // web links stay in the tab
        assertFalse(client.shouldOverrideUrlLoading(page, "https://contacts.example/map"));
        // Nothing was started for the web link.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void welcomeFromTheDebugMenuShowsTheSearchBarTheColoursAndThePrivacyFrame() throws Exception {
        // A null URL makes Launcher use the plain launch intent.
        start(null);
        // six taps on "adblock" in settings open the debug menu
        menu(R.id.tab_menu_item8);
        // The settings screen started from the tab menu row above.
        SettingsActivity settings = open(main, SettingsActivity.class);
        // The preferences fragment is found by its tag.
        PreferencesFragment fragment = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("PreferencesFragment");
        // Six clicks in a row, each followed by idling so each click is handled before the next.
        for (int i = 0; i < 6; i++) {
            // performClick runs the preference's click as a tap would.
            fragment.findPreference("adblock_enabled").performClick();
            idle();
        }
        close(settings, main);
        // The debug menu is the latest popup menu after settings close.
        PopupMenu debug = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly to choose the welcome entry.
        shadowOf(debug).getOnMenuItemClickListener().onMenuItemClick(debug.getMenu().findItem(R.id.debug_show_welcome));
        // The welcome screen started from the debug menu.
        StartActivity welcome = open(main, StartActivity.class);

        // frame 1: the search bar demo
        assertNotNull(welcome.findViewById(R.id.search_bar));
        welcome.findViewById(R.id.next_button).performClick();
        // Five seconds of looper time let the change to the next frame finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once the frame has changed, the search bar demo is gone.
        assertNull(welcome.findViewById(R.id.search_bar));

        // frame 2: a colour scheme is picked
        welcome.findViewById(R.id.item3).performClick();
        // One second lets the pick take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // item3 chooses scheme index 3.
        assertEquals(3, SettingsActivity.getScheme(app));
        // The status bar colour is taken from the same index of the theme colour array.
        assertEquals(SchemeSelectDialog.mThemeStatusBarColors[3], welcome.getWindow().getStatusBarColor());
        android.view.ViewGroup bar = welcome.findViewById(R.id.search_bar_layout);
        // The last child of the bar's layout is a SearchBar.
        assertTrue(bar.getChildAt(bar.getChildCount() - 1) instanceof SearchBar);
        welcome.findViewById(R.id.next_button).performClick();
        // Five more seconds for the change to the privacy frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // the privacy frame: its button accepts and closes the screen
        assertNull(welcome.findViewById(R.id.item3));
        // The privacy frame's button.
        welcome.findViewById(R.id.button).performClick();
        // Acceptance is kept as isPrivacyPolicy0 in the preferences named MainActivity.
        assertTrue(app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getBoolean("isPrivacyPolicy0", false));
        assertTrue(welcome.isFinishing());
    }

    // ---- rules ----

    @Test
    public void adblockBlocksEveryListedHostAndAdsPathsButNeverThePagesOwnHost() throws Exception {
        // A page whose host is not white-listed, so every listed host should be blocked.
        start("http://news.example/today");
        // the list is read line by line, as written
        try (java.io.BufferedReader hosts = new java.io.BufferedReader(new java.io.InputStreamReader(app.getAssets().open("adhosts.txt")))) {
            // Every line of the asset is used as a host, with no trimming or skipping.
            for (String host; (host = hosts.readLine()) != null; ) {
                // The host is the failure message, so a miss names the line.
                assertNotNull(host, request("https://" + host + "/x.js"));
            }
        }
        // Upper-case ADS in the path is still blocked, so the path check ignores case.
        assertNotNull(request("http://cdn.example/ADS/top.js"));
        // The page's own host is not blocked, even for an ads path.
        assertNull(request("http://news.example/ads/own.js"));
        // A name that only starts with ads is not blocked.
        assertNull(request("http://cdn.example/adsense-free.js"));

        // a new process with a downloaded list (files/adblock_hosts) reads it instead of the asset
        java.lang.reflect.Field field = com.brimevo.browser.component.AdblockHosts.class.getDeclaredField("mBlackList");
        // The static block list set is opened so it can be emptied.
        field.setAccessible(true);
        java.util.Set<?> loaded = (java.util.Set<?>) field.get(null);
        // An empty set makes the list load again, as in a new process.
        loaded.clear();
        try (OutputStream out = app.openFileOutput("adblock_hosts", Context.MODE_PRIVATE)) {
            // One host per line, like the asset.
            out.write("tracker.example\n".getBytes("UTF-8"));
        }
        try {
            // The downloaded file's host is blocked.
            assertNotNull(request("http://tracker.example/pixel.gif"));
            // A host from the asset is not, so the file replaced the asset rather than adding to
            // it.
            assertNull(request("http://ad.doubleclick.net/banner.js"));
        } finally {
            // Emptying the set and deleting the file lets later tests load the asset list again.
            loaded.clear();
            app.deleteFile("adblock_hosts");
        }

        // a javascript: link keeps the page (here a white-listed one) as the page
        go("https://m.vk.com/");
        // A javascript link does not leave the page, so the client returns false.
        assertFalse(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "javascript:void(0)"));
        // The page is still the white-listed one, so nothing is blocked.
        assertNull(request("http://ad.doubleclick.net/banner.js"));
        // a page without a host blocks nothing
        go("about:blank");
        // The about:blank page has no host, so nothing is blocked even for a listed host.
        assertNull(request("http://ad.doubleclick.net/banner.js"));
    }

    @Test
    public void aTappedLinkOpensItsTabAndABackgroundTabsPopupsWaitUntilItIsShown() throws Exception {
        // The first tab, whose link opens a second tab.
        start("http://first.example/");
        // Kept so the test can switch back to this tab by its index.
        TabBrowser firstTab = BrimevoApplication.getCurrentTabBrowser();
        WebView first = webView();
        // The tab count before the link opens a new tab.
        int tabs = BrimevoApplication.getTabsCount();
        // An anchor hit result with the link address marks the window request as coming from a
        // tapped link.
        shadowOf(first).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://first.example/next"));
        // The message carries a transport for the window that opens.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, first.new WebViewTransport());
        // The user-gesture flag is true here, unlike the untapped requests in blocked.
        assertTrue(shadowOf(first).getWebChromeClient().onCreateWindow(first, false, true, message));
        idle();
        // The tapped link opened one more tab.
        assertEquals(tabs + 1, BrimevoApplication.getTabsCount());

        // the first tab is now behind: its pop-up is counted but not shown over the new tab
        View banner = main.findViewById(R.id.popup_block_layout);
        // The first tab, now in the background, still refuses an untapped window.
        assertTrue(blocked(first));
        // The banner stays hidden over the new tab.
        assertEquals(View.GONE, banner.getVisibility());
        // Switching back uses the first tab's index in the tab fragment.
        BrimevoApplication.switchToTab(main.getTabFragment().getIndexByTabBrowser(firstTab));
        idle();
        // The banner shows the pop-up that waited while the tab was hidden.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("A pop-up window was blocked", text(banner, R.id.popup_block_text));

        // a new page starts its own count
        assertTrue(blocked(first));
        // A second block on the same page raises the count to two.
        assertEquals("2 pop-up windows were blocked", text(banner, R.id.popup_block_text));
        // go loads into the current tab, which is the first tab again.
        go("http://second.example/");
        assertTrue(blocked(first));
        // The new page starts counting again from one.
        assertEquals("A pop-up window was blocked", text(banner, R.id.popup_block_text));
    }

    @Test
    public void refusedLoginsAndCertificatesKeepNothingAndTheCertificateErrorShowsInTheBar() throws Exception {
        // An https page used for both the login and the certificate checks.
        start("https://intranet.example/");
        WebView page = webView();
        Auth auth = new Auth();
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, auth, "intranet.example", "Staff");
        // The negative button refuses the login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Refusing cancels the request.
        assertEquals("cancel", auth.answer);
        // signed in, but the login is not to be kept
        auth = new Auth();
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, auth, "intranet.example", "Staff");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.login_edit_text)).setText("ann");
        // The positive button proceeds with the typed values.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // An empty password still proceeds, giving ann followed by a colon and nothing.
        assertEquals("ann:", auth.answer);
        // No to the save prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Nothing was saved for the host.
        assertNull(KeyStoreModel.getLoginPass(app, "intranet.example"));

        // the certificate fails on a page reached from another: cancel goes back there
        shadowOf(page).setCanGoBack(true);
        // A new handler for the certificate prompt.
        Ssl ssl = new Ssl();
        shadowOf(page).getWebViewClient().onReceivedSslError(page, ssl, sslError("https://intranet.example/"));
        // The negative button refuses the certificate.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The refusal cancels the load.
        assertEquals("cancel", ssl.answer);
        // With history, cancelling goes back exactly once.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // A refused certificate leaves no SslErrorModel row.
        assertEquals(0, Model.getModelsCount(app, SslErrorModel.class));
        // The first compound drawable of the address bar is its left icon.
        android.graphics.drawable.Drawable icon = BrimevoApplication.getAddressBar().getCompoundDrawables()[0];
        // The icon is the certificate error drawable.
        assertEquals(R.drawable.ssl_error_icon, shadowOf(icon).getCreatedFromResId());

        // closed with Back, the login and the certificate dialogs answer no
        auth = new Auth();
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, auth, "intranet.example", "Staff");
        // cancel closes the dialog the way Back does, without a button.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // Closing the login dialog counts as no.
        assertEquals("cancel", auth.answer);
        ssl = new Ssl();
        shadowOf(page).getWebViewClient().onReceivedSslError(page, ssl, sslError("https://expired.example/"));
        // The certificate dialog is closed the same way.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // Closing the certificate dialog also counts as no.
        assertEquals("cancel", ssl.answer);
    }

    @Test
    public void incognitoPagesNeitherSaveNorFillAndAnUnchangedLoginIsNotAskedAgain() throws Exception {
        // The start address matches the saved path, so the saved login can be filled later.
        start("https://mail.example/login");
        String path = "https%3A%2F%2Fmail.example%2Flogin";
        // The same payload shape a page script sends when the form is submitted.
        String sent = new JSONObject().put("payload", new JSONObject().put("actionPath", path)
                .put("actionURL", "https://mail.example/session").put("usernameElement", "user")
                .put("passwordElement", "pass").put("usernameValue", "bob").put("passwordValue", "hunter2")).toString();
        KeyStoreInterface bridge = (KeyStoreInterface) shadowOf(webView()).getJavascriptInterface("_KeyStore");
        // First send: the browser offers to save the login.
        bridge.saveFormData(sent);
        idle();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        // Yes stores the login.
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The same login is sent again, unchanged.
        bridge.saveFormData(sent);
        idle();
        // No new prompt: the latest dialog is still the first save prompt.
        assertSame(save, ShadowAlertDialog.getLatestAlertDialog());

        // true opens the new tab in incognito mode.
        BrimevoApplication.openUrlInNewTab("https://mail.example/login", true);
        // Plays the load for the incognito tab.
        Launcher.loadPages(main);
        assertTrue(BrimevoApplication.isCurrentTabIncognito());
        // The incognito tab's own bridge.
        KeyStoreInterface incognito = (KeyStoreInterface) shadowOf(webView()).getJavascriptInterface("_KeyStore");
        // An incognito page gets no login filled in.
        assertNull(incognito.loadFormData(formRequest(path)));
        // A changed password is sent from incognito.
        incognito.saveFormData(sent.replace("hunter2", "other"));
        idle();
        // No save prompt was shown.
        assertSame(save, ShadowAlertDialog.getLatestAlertDialog());
        // The stored password is still the one saved before.
        assertEquals("hunter2", KeyStoreModel.getLoginPass(app, "https://mail.example/login").getPass());
    }

    @Test
    public void aPagesCameraRequestIsGrantedOnlyWhenTheUserSaysYes() throws Exception {
        start("https://meet.example/");
        // The app already holds the camera permission, so only the site's prompt remains.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WebView page = webView();
        // Camera asks for video capture for a fixed origin and records the answer.
        Camera request = new Camera();
        shadowOf(page).getWebChromeClient().onPermissionRequest(request);
        idle();
        // No answer until the user acts on the dialog.
        assertNull(request.answer);
        // Yes grants the page's request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("grant", request.answer);
        request = new Camera();
        // A second request, answered by closing the dialog.
        shadowOf(page).getWebChromeClient().onPermissionRequest(request);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // Closing the dialog denies the request.
        assertEquals("deny", request.answer);
    }

    @Test
    public void torrentsGoToTheDownloadManagerWhileTheClientIsOffAndAFailedFetchSaysSo() throws Exception {
        // Different torrent bytes, served for every /t/ path.
        String base = serve("d4:infod4:name1:xee".getBytes("UTF-8"));
        start(base + "/files/");
        DownloadListener listener = shadowOf(webView()).getDownloadListener();
        // With the torrent client turned off, torrents are treated as plain downloads.
        com.obsatec.android.service.BrimevoDownloadService.setIsEnabled(app, false);
        // 19 is the byte length of the served torrent; the empty content disposition leaves the
        // name to the address.
        listener.onDownloadStart(base + "/t/show.torrent", "UA", "", "application/x-bittorrent", 19);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The torrent reaches the download manager asynchronously.
        waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        // no name header: the name comes from the address
        assertTrue(shadowOf(firstRequest(manager)).getDestination().toString().endsWith("/Download/show.torrent"));

        // Turning the client back on makes torrent links go to the client again.
        com.obsatec.android.service.BrimevoDownloadService.setIsEnabled(app, true);
        // A /missing/ path makes the server answer 404 with no body.
        listener.onDownloadStart(base + "/missing/gone.torrent", "UA", "", "application/x-bittorrent", 19);
        // The failure toast is polled for, since it follows the failed fetch.
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // No torrent activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Still one request, so the failed torrent did not go to the download manager either.
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void linksNoAppTakesStayInTheTabAndAStoreRedirectClosesItsExtraTab() throws Exception {
        // The page is used for links no installed app takes.
        start("http://contacts.example/");
        WebView page = webView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An unknown scheme with no app to take it stays in the tab.
        assertFalse(client.shouldOverrideUrlLoading(page, "unknownapp://open?id=1"));
        // Turns the torrent client off before the magnet link.
        com.obsatec.android.service.BrimevoDownloadService.setIsEnabled(app, false);
        // A magnet link stays in the tab while the torrent client is off.
        assertFalse(client.shouldOverrideUrlLoading(page, "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567"));
        // about:blank is loaded in the tab.
        assertFalse(client.shouldOverrideUrlLoading(page, "about:blank"));
        // None of these links started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // a link opened in a new tab redirects to the store: the store opens and that tab closes
        install("com.example.store", Intent.ACTION_VIEW, "market", null);
        // The store app above now takes market links; the new tab loads a page of the same site.
        BrimevoApplication.openUrlInNewTab("http://contacts.example/app", false);
        // Plays the new tab's page load.
        Launcher.loadPages(main);
        // The tab count with the new tab open.
        int tabs = BrimevoApplication.getTabsCount();
        // The new tab's WebView, which gets the redirect.
        WebView redirecting = webView();
        shadowOf(redirecting).setCanGoBack(true);
        // The page finishing at a market address plays the redirect.
        shadowOf(redirecting).getWebViewClient().onPageFinished(redirecting, "market://details?id=com.example.app");
        idle();
        // The market address is handed to the store app unchanged.
        assertEquals("market://details?id=com.example.app", shadowOf(main).getNextStartedActivity().getDataString());
        // The extra tab is closed.
        assertEquals(tabs - 1, BrimevoApplication.getTabsCount());
        // The first tab is current again, with its original WebView.
        assertSame(page, webView());
    }

    // ---- the user's steps and the web engine's part ----

    private void start(String url) throws Exception {
        // Launcher installs providers, binds the download service and loads the pages; the loop
        // below then empties the queue of started activities, so the tests only see activities
        // started by their own steps.
        main = (MainActivity) Launcher.launch(url);
        // the first start's privacy screen is tested in BrowserCoreJobsTest
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** An app on the device that takes this action (and scheme or type). */
    private void install(String pkg, String action, String scheme, String type) throws Exception {
        // DEFAULT lets a plain startActivity match, and BROWSABLE lets intents that carry that
        // category match, such as the one built from the intent URL.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        // Scheme and type are each optional; a null one leaves that part of the filter out.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        // A made-up activity name in the given package.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // The activity is added first, then its filter.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static WebView webView() {
        // The current tab's WebView; it changes whenever tabs open, close or switch.
        return BrimevoApplication.getCurrentTabBrowser().getWebView();
    }

    /** The current tab goes to this address, as a link tap would. */
    private void go(String url) {
        // The address goes through the tab, as a link tap would.
        BrimevoApplication.getCurrentTabBrowser().loadUrl(url);
        // Plays the load so the client sees the new page.
        Launcher.loadPages(main);
    }

    /** The page asks for a subresource; a response means the browser answered in its place. */
    private static WebResourceResponse request(String url) {
        // The request goes to the current tab's client, so its answer depends on that tab's page.
        WebView page = webView();
        // null means the WebView would load it itself; a response means the browser answered in
        // its place.
        return shadowOf(page).getWebViewClient().shouldInterceptRequest(page, url);
    }

    /** The page's script opens a window without a tap; true when no tab opened for it. */
    private static boolean blocked(WebView page) {
        // Tab count before the request, compared afterwards.
        int tabs = BrimevoApplication.getTabsCount();
        // The client returns true in both cases, so only the tab count tells a block from an
        // allowed window.
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, false, newWindowMessage(page)));
        // Tab opening is posted, so the looper runs before the count is taken again.
        idle();
        return tabs == BrimevoApplication.getTabsCount();
    }

    private static Message newWindowMessage(WebView page) {
        // An unknown hit result with no address means no link was tapped.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // The message targets the main looper and carries a new transport for the window.
        return Message.obtain(new Handler(Looper.getMainLooper()), 1, page.new WebViewTransport());
    }

    private static String formRequest(String path) throws Exception {
        // A form as a script describes it before sending, with field names but no values.
        JSONObject form = new JSONObject().put("actionPath", path).put("actionURL", "https://mail.example/session")
                .put("usernameElement", "user").put("passwordElement", "pass");
        // Wrapped as payload.forms, a one-element array.
        return new JSONObject().put("payload", new JSONObject().put("forms", new JSONArray().put(form))).toString();
    }

    /** Two self-signed certificates, both issued to and by self-signed.example. */
    private static final String CERTIFICATE = "MIIBlDCCATmgAwIBAgIUM4AFSbi1NGGhDH+Ezky2KA51xrowCgYIKoZIzj0EAwIwHjEcMBoGA1UEAwwTc2VsZi1zaWduZWQuZXhhbXBsZTAgFw0yNjEyMTcxMzE4MTFaGA8yMTI2MTEyMzEzMTgxMVowHjEcMBoGA1UEAwwTc2VsZi1zaWduZWQuZXhhbXBsZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABNa+1ykuozRHdfqFGc8yh44tGNiN9D1QcO/H9Ggj7oSTomNfofp03aPsoEqCF+0MKBTeK3nR2DdqpbKyJ5IxDHCjUzBRMB0GA1UdDgQWBBSjEUJx8klNqfYUxaWqlZRsnk4fXjAfBgNVHSMEGDAWgBSjEUJx8klNqfYUxaWqlZRsnk4fXjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0kAMEYCIQCldtEvRU0GxCp6NLeO059b4zm9kQ0NCMPUvr+EqYfA7QIhAMyKv5Z1bQoFqvlBLXOucyrdbK901bfnZfiPxK3kqJAf";
    private static final String OTHER_CERTIFICATE = "MIIBkzCCATmgAwIBAgIUKbT7ueq4afI51QFTM7lc/etJVvcwCgYIKoZIzj0EAwIwHjEcMBoGA1UEAwwTc2VsZi1zaWduZWQuZXhhbXBsZTAgFw0yNjEyMTcxMzE4MTFaGA8yMTI2MTEyMzEzMTgxMVowHjEcMBoGA1UEAwwTc2VsZi1zaWduZWQuZXhhbXBsZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABMoTlGb/Lp7QV9GOZrAINDPthfSBosTegUYV5WOD0JwD3XTuPKDHCctLv/+3Td0lgZfKWCfFr2+c5l5DPj4LYUOjUzBRMB0GA1UdDgQWBBQJlXPAiE55WtaP1XJ0fLMRpZEG+zAfBgNVHSMEGDAWgBQJlXPAiE55WtaP1XJ0fLMRpZEG+zAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIHpSb1VlWb8qVhOYu3D2BfatTGhogUQhWHFk7w/DPV6dAiEA4Fmx/mXUHfWtjIWXjPRG3BV7P9rkdlv2sJ492CtEi+Q=";

    private static SslError sslError(String url) throws Exception {
        // Uses the first certificate, so repeated calls give the same address and certificate
        // pair.
        return sslError(url, CERTIFICATE);
    }

    private static SslError sslError(String url, String base64) throws Exception {
        // The Base64 text decodes to DER bytes, and the X.509 factory builds the certificate from
        // them.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(base64)));
        // Every error built here is SSL_UNTRUSTED, with the certificate wrapped as an
        // SslCertificate.
        return new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(certificate), url);
    }

    /**
     * Replaces the engine's handler, so the test can read the answer from answer.
     */
    static class Auth extends HttpAuthHandler {
        /**
         * null until proceed or cancel is called.
         */
        String answer;

        @Override
        public void proceed(String login, String pass) {
            answer = login + ":" + pass;
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    /**
     * A page permission request that always asks for video capture from the same origin.
     */
    static class Camera extends PermissionRequest {
        /**
         * null until grant or deny is called.
         */
        String answer;

        @Override
        public android.net.Uri getOrigin() {
            return android.net.Uri.parse("https://meet.example/");
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answer = "grant";
        }

        @Override
        public void deny() {
            answer = "deny";
        }
    }

    /**
     * Replaces the engine's handler, recording proceed or cancel.
     */
    static class Ssl extends SslErrorHandler {
        /**
         * null while the dialog is still open.
         */
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    /** Serves a file with a name header at /get and a torrent at /t/. */
    private String serve(byte[] torrent) throws Exception {
        // Port 0 lets the system pick a free port; the server listens on the loopback address
        // only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // /t/ paths get the torrent bytes, any other path gets the four-byte PDF body.
            byte[] body = exchange.getRequestURI().getPath().startsWith("/t/") ? torrent : "%PDF".getBytes("UTF-8");
            // A /missing/ path is answered before any body is sent.
            if (exchange.getRequestURI().getPath().startsWith("/missing/")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (exchange.getRequestURI().getPath().equals("/get")) {
                // Only /get names its file in a header, so torrent downloads take their names from
                // the address.
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.pdf\"");
            }
            // The declared length is the exact body size.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The port is read after the server starts.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static DownloadManager.Request firstRequest(DownloadManager manager) {
        // Ids 0 to 9 are tried in turn; null comes back when none of them has a request.
        for (long id = 0; id < 10; id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    /** Tab menu (the top bar's settings button), one row. */
    private void menu(int row) throws Exception {
        // Opening the tab menu goes through the top bar's settings button, as a tap would.
        main.getTopBar().getSettingsButton().performClick();
        TabMenuActivity menu = open(main, TabMenuActivity.class);
        // The chosen row is tapped inside the menu activity.
        menu.findViewById(row).performClick();
        close(menu, main);
    }



    private static void layout(View view) {
        // Pending posts run first so the list has its latest data.
        idle();
        // A fixed 480 by 1600 pixel size lets the RecyclerView create its rows; without layout it
        // has no children.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static String text(View parent, int id) {
        // The view with that id must be a TextView, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything posted to the main looper so far, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        // At most 1000 checks 10 ms apart, about 10 s, with the looper idled between checks so
        // posted results arrive.
        for (int i = 0; i < 1000 && !(met = condition.call()); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(met);
    }
}
