/*
 * Tests the browser's torrent client end to end under Robolectric. setUp gives every test a save
 * folder with fixed disk statistics, preferences that point at that folder, and a local HTTP
 * server that serves the files in the served folder. Each test builds .torrent bytes with
 * torrent() and bencode(), hands them to a screen or straight to the service, then polls with
 * waitFor, which advances the main looper while the engine's own threads work. The engine and the
 * torrent list are static and shared by all tests, so tearDown removes every torrent and closes
 * every activity built through build().
 */
package com.obsatec.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brimevo.browser.Launcher;
import com.brimevo.browser.MainActivity;
import com.brimevo.browser.R;
import com.brimevo.browser.activity.TabMenuActivity;
import com.brimevo.browser.model.TorrentModel;
import com.obsatec.android.file.Option;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.torrents.MediaGetTorrentsList;
import com.obsatec.android.torrents.TorrentsSQLHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The torrent client's jobs from the program's start: .torrent files and magnets reach the add
 * screen and the download service, whose engine finds data on disk or fetches it from a web seed
 * served here on 127.0.0.1; the list, details and settings screens; the service's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentJobsTest {
    /**
     * The Robolectric application, used as the context for preferences, system services,
     * broadcasts and the torrents database.
     */
    private Application app;
    /**
     * Data written into save before a torrent is added lets the engine find it complete; files in
     * served are what the HTTP server returns, by path.
     */
    private File save, served;
    private HttpServer server;
    /**
     * Ends with a slash, so a served file's relative name can be appended directly, e.g. base +
     * "seeded.bin".
     */
    private String base;
    /**
     * Every controller created by build() or added by hand, so tearDown can pause, stop and
     * destroy each activity a test opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * File names whose next request gets a 404 once. The server's handler thread removes entries
     * while the test thread adds them, hence a concurrent set.
     */
    private final Set<String> refusedOnce = ConcurrentHashMap.newKeySet();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants write access to external storage on the shadow application before any screen is
        // launched.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save = new File(app.getFilesDir(), "Download");
        served = new File(app.getCacheDir(), "served");
        save.mkdirs();
        served.mkdirs();
        // With Robolectric's 4096-byte blocks, 100000 available blocks are 409,600,000 bytes,
        // which is the "390.6 MB" the add screen shows (409600000 / 1048576 = 390.625).
        ShadowStatFs.registerStats(save, 100000, 100000, 100000);
        // Robolectric has no Wi-Fi; the Wi-Fi rule has its own test
        prefs().edit().putBoolean("preferences_only_on_wifi", false).putString("preferences_torrent_save_path", save.getPath()).commit();
        // Port 0 lets the system choose a free port, which is read back into base below; a backlog
        // of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash and resolves the rest under served, so a request for
            // /multi/f0.bin reads served/multi/f0.bin.
            File file = new File(served, exchange.getRequestURI().getPath().substring(1));
            // Set.remove returns true only the first time, so a name in refusedOnce gets one 404
            // and is served normally afterwards. Only the last path segment is compared.
            boolean found = file.isFile() && !refusedOnce.remove(file.getName());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpExchange that no body follows, which is used for every 404
            // and for empty files.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // Stops at once, with no delay for exchanges still in progress.
        server.stop(0);
        // Closes activities in lifecycle order so their own teardown code runs before the engine
        // is emptied.
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        // the engine and the list are process-wide: the next test starts without these torrents
        for (MediaGetTorrentContainer tc : new ArrayList<>(BrimevoDownloadService.getTorrentsList())) {
            BrimevoDownloadService.libTorrent.RemoveTorrent(tc.ContentName, 0);
        }
        // Clears whatever remains, so the next test starts with an empty service list.
        BrimevoDownloadService.getTorrentsList().clear();
    }

    @Test
    public void addTorrentFromAPageLinkAndFromTheFilePicker() throws Exception {
        // random() seeds its generator with the size, so the same size always gives the same
        // bytes.
        byte[] data = random(50000);
        Files.write(new File(save, "ondisk.bin").toPath(), data);
        // No web seed: the torrent can only finish because its data was written to save above.
        write(served, "ondisk.torrent", torrent("ondisk.bin", null, data));
        MainActivity main = (MainActivity) Launcher.launch(base + "page.html");

        // the page's link to a .torrent comes to the web view's download listener
        shadowOf(findWebView(main.getWindow().getDecorView())).getDownloadListener()
                .onDownloadStart(base + "ondisk.torrent", "", "", "application/x-bittorrent", 0);
        // The download listener is expected to open the torrent list, which then asks for the add
        // screen itself with request code 13.
        Intent listIntent = waitForStart(TorrentActivity.class);
        TorrentActivity list = build(TorrentActivity.class, listIntent);
        ShadowActivity.IntentForResult addRequest = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(13, addRequest.requestCode);
        AddTorrentActivity add = build(AddTorrentActivity.class, addRequest.intent);
        assertEquals("ondisk.bin", text(add, R.id.tvTorrentContentName));
        assertEquals(save.getPath(), text(add, R.id.tvSaveToPath));
        // 50000 bytes / 1024 = 48.83, shown with one decimal.
        assertEquals("48.8 KB", text(add, R.id.tvTotalSize));
        assertTrue(text(add, R.id.tvAvailableSpaceLabel).contains("390.6 MB"));
        assertTrue(shadowOf(add).clickMenuItem(R.id.save_menu_item));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // A finished torrent shows up in TorrentModel's stored titles and is no longer in the
        // service's live list, as the next line checks.
        waitFor("the torrent with its data on disk finishes", () -> titles().contains("ondisk.bin"));
        assertNull(BrimevoDownloadService.getTorrentContainer("ondisk.bin"));

        // the file picker (request 12) offers a .torrent of the save folder; its data comes from a web seed
        byte[] seeded = random(40000);
        // The web seed URL points at this served copy, while save has no data yet, so every byte
        // must come over HTTP.
        write(served, "seeded.bin", seeded);
        write(save, "seeded.torrent", torrent("seeded.bin", base + "seeded.bin", seeded));
        // Target folder for the second torrent, chosen later through the folder picker.
        new File(save, "web").mkdir();
        shadowOf(list).clickMenuItem(R.id.add_torrent_item);
        Intent pickIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        SelectFileActivity picker = build(SelectFileActivity.class, pickIntent);
        ListView files = picker.findViewById(R.id.listView);
        // The picker fills its list after it starts, so the test waits until an adapter exists.
        waitFor("the picker lists the folder", () -> files.getAdapter() != null);
        clickRow(files, "seeded.torrent");
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the list screen, which then asks for the add screen
        // for the chosen file.
        shadowOf(list).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AddTorrentActivity add2 = build(AddTorrentActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        // its files tab: one checked box per file
        CheckBox box = add2.findViewById(R.id.chbFileName);
        assertEquals("seeded.bin", box.getText().toString());
        assertTrue(box.isChecked());
        // the save folder comes from the folder picker (request 11), started by the details tab
        add2.findViewById(R.id.btnChangeSaveToPath).performClick();
        Intent pathIntent = shadowOf(add2).getNextStartedActivityForResult().intent;
        assertEquals(SelectPathActivity.class.getName(), pathIntent.getComponent().getClassName());
        // The folder picker's result arrives with RESULT_CANCELED and a path extra; the next
        // assertion shows the add screen uses the path anyway.
        shadowOf(add2).receiveResult(pathIntent, Activity.RESULT_CANCELED, new Intent().putExtra("path", new File(save, "web").getPath()));
        assertEquals(new File(save, "web").getPath(), text(add2, R.id.tvSaveToPath));
        shadowOf(add2).clickMenuItem(R.id.save_menu_item);
        waitFor("the web-seeded torrent finishes", () -> titles().contains("seeded.bin"));
        // The file lands under the chosen web folder and matches the served data byte for byte.
        assertArrayEquals(seeded, Files.readAllBytes(new File(save, "web/seeded.bin").toPath()));
    }

    @Test
    public void magnetWithoutAndWithAMetadataSource() throws Exception {
        // Written only to get an info hash and a metadata source; the engine has no peers to get
        // it from.
        File file = write(served, "magnet.torrent", torrent("magnet.bin", null, random(30000)));
        // Builds the magnet from the engine's own info hash for the file, plus its display name.
        String magnet = "magnet:?xt=urn:btih:" + BrimevoDownloadService.libTorrent.NewGetInfoHash(file.getPath(), null) + "&dn=magnet.bin";
        MainActivity main = (MainActivity) Launcher.launch(base + "page.html");
        WebView webView = findWebView(main.getWindow().getDecorView());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // no peer protocol: without a source the link reports its error instead of waiting
        assertTrue(client.shouldOverrideUrlLoading(webView, magnet));
        waitFor("the error is shown", () -> app.getString(R.string.magnet_loading_error).equals(ShadowToast.getTextOfLatestToast()));
        // No add screen may be requested after the error.
        assertNull(nextForResult(main, AddTorrentActivity.class));

        // xs names a source here: the metadata comes from it and the add screen opens (request 13)
        String withSource = magnet + "&xs=" + URLEncoder.encode(base + "magnet.torrent", "UTF-8");
        assertTrue(client.shouldOverrideUrlLoading(webView, withSource));
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // A one-element array lets the lambda keep the first request it finds across polling
        // rounds; the null check skips later lookups once one is found.
        waitFor("the add screen opens", () -> request[0] != null || (request[0] = nextForResult(main, AddTorrentActivity.class)) != null);
        assertEquals(13, request[0].requestCode);
        AddTorrentActivity add = build(AddTorrentActivity.class, request[0].intent);
        assertEquals("magnet.bin", text(add, R.id.tvTorrentContentName));
        shadowOf(add).clickMenuItem(R.id.save_menu_item);
        // Saving from a magnet marks the new container with the magnet add type.
        assertEquals("TORRENT_ADD_TYPE_MAGNET_OUT", BrimevoDownloadService.getTorrentContainer("magnet.bin").addType);
        // A RESULT_OK for request 13 makes the main screen open the torrent list, which the next
        // line waits for.
        shadowOf(main).receiveResult(request[0].intent, Activity.RESULT_OK, null);
        waitForStart(TorrentActivity.class);

        // the same magnet again is a duplicate
        assertTrue(client.shouldOverrideUrlLoading(webView, withSource));
        waitFor("the duplicate is refused", () -> app.getString(R.string.torrent_toast_dublicate).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void torrentListTabsPauseResumeAndFinishedRows() throws Exception {
        // half.bin is 32768 bytes, exactly two 16 KiB pieces.
        byte[] done = random(20000), half = random(32768);
        Files.write(new File(save, "done.bin").toPath(), done);
        // half of it downloaded: the first piece, the rest not yet written
        Files.write(new File(save, "half.bin").toPath(), Arrays.copyOf(Arrays.copyOf(half, 16384), 32768));
        MainActivity main = (MainActivity) Launcher.launch(null);
        // done.bin is complete on disk and is expected to finish before half.bin is added, which
        // fixes the order of rows checked below.
        add(write(served, "done.torrent", torrent("done.bin", null, done)));
        waitFor("done.bin finishes", () -> titles().contains("done.bin"));
        add(write(served, "half.torrent", torrent("half.bin", null, half)));

        com.brimevo.browser.utils.TorrentUtils.showMediagetActivity(main);
        TorrentActivity list = build(TorrentActivity.class, waitForStart(TorrentActivity.class));
        // The tests treat state 3 as downloading and state 8 as paused.
        waitFor("half.bin is downloading", () -> BrimevoDownloadService.getTorrentContainer("half.bin").State == 3);
        // Gives the list screen a second of looper time to refresh its rows from the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // all: the finished one (a stored row) first; downloading: half.bin; seeding: done.bin
        assertEquals(Arrays.asList("done.bin", "half.bin"), rows(list, 0));
        assertEquals(Arrays.asList("half.bin"), rows(list, 1));
        assertEquals(Arrays.asList("done.bin"), rows(list, 2));
        View row = tab(list, 0).getChildAt(1);
        // 16384 of 32768 bytes verified is 50%, and 32768 / 1024 shows as 32.0 KB.
        assertEquals("50% of 32.0 KB", ((TextView) row.findViewById(R.id.tvItemDownloadedProcent)).getText().toString());
        assertEquals("Downloading", ((TextView) row.findViewById(R.id.tvItemTorrentStatusText)).getText().toString());
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());

        // The same control pauses a running torrent and resumes a paused one.
        row.findViewById(R.id.ivStartStopLL).performClick();
        waitFor("paused", () -> BrimevoDownloadService.getTorrentContainer("half.bin").State == 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reads the row again, because the list may have rebuilt its row views after the state
        // change.
        row = tab(list, 0).getChildAt(1);
        assertEquals("Paused", ((TextView) row.findViewById(R.id.tvItemTorrentStatusText)).getText().toString());
        row.findViewById(R.id.ivStartStopLL).performClick();
        waitFor("resumed", () -> BrimevoDownloadService.getTorrentContainer("half.bin").State == 3);

        // a finished row's menu: open folder, delete the record, delete with the files
        ListView all = tab(list, 0);
        // Clicking a finished row opens a popup menu instead of the details screen.
        all.performItemClick(all.getChildAt(0), 0, 0);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(3, menu.size());
        // Menu item id 2 is the one that removes the stored record and deletes done.bin from disk,
        // as the next two assertions check.
        menu.performIdentifierAction(2, 0);
        assertFalse(titles().contains("done.bin"));
        assertFalse(new File(save, "done.bin").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("half.bin"), rows(list, 0));
    }

    @Test
    public void torrentDetailsFilesStartStopAndDelete() throws Exception {
        // 16384 + 16385 = 32769 bytes, three pieces: two full ones and one of a single byte.
        byte[] first = random(16384), second = random(16385);
        // A multi-file torrent saves into a folder named after the torrent, so f0.bin is placed in
        // save/pair in advance.
        File dir = new File(save, "pair");
        dir.mkdir();
        Files.write(new File(dir, "f0.bin").toPath(), first);
        MainActivity main = (MainActivity) Launcher.launch(null);
        // f0.bin fills piece 0 exactly; f1.bin's pieces are missing, so the torrent stays
        // unfinished.
        add(write(served, "pair.torrent", torrent("pair", null, first, second)));
        com.brimevo.browser.utils.TorrentUtils.showMediagetActivity(main);
        TorrentActivity list = build(TorrentActivity.class, waitForStart(TorrentActivity.class));
        waitFor("pair is downloading", () -> BrimevoDownloadService.getTorrentContainer("pair").State == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView all = tab(list, 0);
        all.performItemClick(all.getChildAt(0), 0, 0);
        TorrentInfoActivity info = build(TorrentInfoActivity.class, waitForStart(TorrentInfoActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 16384 / 32769 = 49.998%, shown as 49%; the total 32769 / 1024 = 32.0 KB.
        assertEquals("49%", text(info, R.id.tcInfoPercCompl));
        assertEquals("32.0 KB", text(info, R.id.tcInfoTotalSize));
        assertEquals(save.getPath(), text(info, R.id.tcInfoPath));

        // files tab: one box per file; a box sets that file's priority in the engine
        ListView files = info.findViewById(R.id.listViewSearchResults);
        assertEquals(2, files.getAdapter().getCount());
        CheckBox secondBox = files.getChildAt(1).findViewById(R.id.chbFileName);
        // File rows show the path inside the torrent, folder included.
        assertEquals("pair/f1.bin", secondBox.getText().toString());
        secondBox.performClick();
        // Unchecking the second box sets its priority to 0 in the engine; checking it again
        // restores 1.
        assertArrayEquals(new byte[]{1, 0}, BrimevoDownloadService.libTorrent.GetTorrentFilesPriority("pair"));
        secondBox.performClick();
        assertArrayEquals(new byte[]{1, 1}, BrimevoDownloadService.libTorrent.GetTorrentFilesPriority("pair"));

        info.findViewById(R.id.tvSTOP).performClick();
        // The details screen's stop control pauses the torrent and then shows the start control in
        // its place.
        waitFor("stopped", () -> BrimevoDownloadService.getTorrentContainer("pair").State == 8);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tvSTART).getVisibility());
        info.findViewById(R.id.tvSTART).performClick();
        waitFor("started", () -> BrimevoDownloadService.getTorrentContainer("pair").State == 3);

        // delete, ticking "also delete the files"
        info.findViewById(R.id.tvDELETE).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("pair", shadowOf(dialog).getTitle().toString());
        // The first item of the dialog's list is the "also delete the files" choice that the
        // positive button then applies.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BrimevoDownloadService.getTorrentContainer("pair"));
        assertTrue(info.isFinishing());
        // Files are deleted after the dialog closes, so the test polls for it.
        waitFor("its files are deleted", () -> !new File(dir, "f0.bin").exists());
    }

    @Test
    public void torrentSettingsKeysSwitchPortLimitsPathAndLicence() throws Exception {
        MediaGetPreferences prefsScreen = openTorrentSettings(Launcher.launch(null));
        String[] keys = {"preferences_auto_start", "preferences_torrent_save_path", "preferences_listen_port", "preferences_upload_limit",
                "preferences_download_limit", "preferences_upnp", "preferences_lsd", "preferences_natpmp", "preferences_only_on_wifi",
                "preferences_only_on_ac", "preferences_show_notification", "preferences_libtorrent_license"};
        // The key name is the assertion message, so a missing preference is reported by name.
        for (String key : keys) assertNotNull(key, prefsScreen.findPreference(key));

        // a negative port falls back to the default; limits are stored as given
        android.preference.Preference port = prefsScreen.findPreference("preferences_listen_port");
        // Calls the row's change listener directly, as the settings screen would with a typed
        // value.
        port.getOnPreferenceChangeListener().onPreferenceChange(port, "-3");
        // A negative port is replaced by 54312, the value getListenPort returns.
        assertEquals(54312, MediaGetPreferences.getListenPort(app));
        android.preference.Preference limit = prefsScreen.findPreference("preferences_download_limit");
        limit.getOnPreferenceChangeListener().onPreferenceChange(limit, "120");
        assertEquals(120, MediaGetPreferences.getDownloadLimit(app));
        // The row's summary is updated to show the stored limit.
        assertTrue(limit.getSummary().toString().contains("120"));

        // the save path comes from the folder picker (request 11)
        android.preference.Preference path = prefsScreen.findPreference("preferences_torrent_save_path");
        prefsScreen.onPreferenceTreeClick(prefsScreen.getPreferenceScreen(), path);
        ShadowActivity.IntentForResult pick = shadowOf(prefsScreen).getNextStartedActivityForResult();
        assertEquals(11, pick.requestCode);
        // As on the add screen, the path is taken from the extra even though the result code is
        // RESULT_CANCELED.
        shadowOf(prefsScreen).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent().putExtra("path", served.getPath()));
        assertEquals(served.getPath(), MediaGetPreferences.getTorrentSavePath(app));
        assertEquals(served.getPath(), path.getSummary().toString());

        prefsScreen.onPreferenceTreeClick(prefsScreen.getPreferenceScreen(), prefsScreen.findPreference("preferences_libtorrent_license"));
        // Tapping the licence row opens a dialog titled with the libtorrent licence string.
        assertEquals(app.getString(R.string.libtorrent_license_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void masterSwitchGoesOffAndOnAgainThroughTheSettingsRow() throws Exception {
        write(served, "link.torrent", torrent("link.bin", null, random(1000)));
        MainActivity main = (MainActivity) Launcher.launch(base + "page.html");
        WebView webView = findWebView(main.getWindow().getDecorView());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        String magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567";
        // First turns the client off, then on again, checking link handling after each change.
        for (boolean on : new boolean[]{false, true}) {
            MediaGetPreferences screen = openTorrentSettings(main);
            SwitchCompat master = (SwitchCompat) screen.getSupportActionBar().getCustomView();
            // The switch starts checked, so the first round turns it off and the second round sees
            // it unchecked.
            assertEquals(!on, master.isChecked());
            master.setChecked(on);
            // The settings rows follow the switch: disabled while it is off.
            assertEquals(on, screen.findPreference("preferences_listen_port").isEnabled());
            // Finishes the screen, so the next round opens a fresh settings screen.
            screen.finish();
            // off: a .torrent link is an ordinary download and a magnet stays with the page; on: both go to the client
            shadowOf(webView).getDownloadListener().onDownloadStart(base + "link.torrent", "", "", "application/x-bittorrent", 0);
            if (on) waitForStart(TorrentActivity.class);
            else waitFor("an ordinary download", () -> shadowOf(manager).getRequestCount() == 1);
            // shouldOverrideUrlLoading returns true only when the client takes the magnet over.
            assertEquals(on, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, magnet));
        }
        // the tab menu keeps its torrents row
        main.getTopBar().getSettingsButton().performClick();
        TabMenuActivity menu = build(TabMenuActivity.class, nextForResult(main, TabMenuActivity.class).intent);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tab_menu_item14).getVisibility());
    }

    @Test
    public void serviceRulesNotificationRestoreAndBootStart() throws Exception {
        // Turns on the Wi-Fi-only rule that setUp had turned off; Robolectric reports no Wi-Fi
        // until the test connects it.
        prefs().edit().putBoolean("preferences_only_on_wifi", true).commit();
        MainActivity main = (MainActivity) Launcher.launch(null);
        File waiting = write(served, "wait.torrent", torrent("wait.bin", null, random(20000)));
        add(waiting);
        // Wi-Fi only: paused while there is none, resumed when it connects
        waitFor("paused for lack of Wi-Fi", () -> BrimevoDownloadService.getTorrentContainer("wait.bin").isPausedDueWiFiTrouble);
        assertEquals(8, BrimevoDownloadService.getTorrentContainer("wait.bin").State);
        // Reports a connected Wi-Fi network; the service is expected to notice and resume the
        // torrent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        waitFor("resumed on Wi-Fi", () -> BrimevoDownloadService.getTorrentContainer("wait.bin").State == 3);

        // a finished torrent: a notification whose tap opens its folder
        byte[] data = random(10000);
        Files.write(new File(save, "note.bin").toPath(), data);
        add(write(served, "note.torrent", torrent("note.bin", null, data)));
        waitFor("note.bin finishes", () -> titles().contains("note.bin"));
        Notification notification = null;
        // Picks the notification whose title is the torrent's name among all notifications posted.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("note.bin".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) notification = n;
        }
        assertNotNull(notification);
        // The notification's tap intent uses ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(notification.contentIntent).getSavedIntent().getAction());
        // with notifications off a finished torrent still goes to the finished list, unannounced
        prefs().edit().putBoolean("preferences_show_notification", false).commit();
        Files.write(new File(save, "quiet.bin").toPath(), data);
        add(write(served, "quiet.torrent", torrent("quiet.bin", null, data)));
        waitFor("quiet.bin finishes", () -> titles().contains("quiet.bin"));
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // No notification may carry quiet.bin's name.
            assertFalse("quiet.bin".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))));
        }

        // the unfinished torrent is kept in the table; a new start of the service brings it back
        waitFor("wait.bin is saved", () -> savedFiles().contains(waiting.getPath()));
        // Empties the engine and the list and binds the services again, as a new process would.
        restart();
        // Restoring running torrents first asks, and the positive button restores and resumes
        // them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("wait.bin restored and running", () -> BrimevoDownloadService.getTorrentContainer("wait.bin") != null
                && BrimevoDownloadService.getTorrentContainer("wait.bin").State == 3);

        // boot: the receiver starts the service when autostart is on
        while (shadowOf(app).getNextStartedService() != null) ;
        boot(false);
        // With autostart off, the boot broadcast starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        boot(true);
        assertEquals(BrimevoDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onlyOnChargerPausesWhileUnpluggedAndResumesWhatItPausedOnCharging() throws Exception {
        // Turns on the rule that allows transfers only on external power; no charging status has
        // been broadcast yet.
        prefs().edit().putBoolean("preferences_only_on_ac", true).commit();
        Launcher.launch(null);
        byte[] data = random(40000);
        // a fetch begun before the pause finds nothing; later ones get the data
        refusedOnce.addAll(Arrays.asList(write(served, "charge.bin", data).getName(), write(served, "hand.bin", data).getName()));
        add(write(served, "charge.torrent", torrent("charge.bin", base + "charge.bin", data)));
        add(write(served, "hand.torrent", torrent("hand.bin", base + "hand.bin", data)));
        // Paused by hand, so the charging rule has no reason to resume it later.
        BrimevoDownloadService.getTorrentContainer("hand.bin").Pause();
        waitFor("paused off the charger", () -> BrimevoDownloadService.getTorrentContainer("charge.bin").isPausedDueWiFiTrouble);
        // nothing is fetched while unplugged
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        assertEquals(0, BrimevoDownloadService.libTorrent.GetTorrentProgressSize("charge.bin"));

        // A sticky ACTION_BATTERY_CHANGED with a charging status reaches the service as if the
        // device were plugged in.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        waitFor("resumed on the charger and finished", () -> titles().contains("charge.bin"));
        assertArrayEquals(data, Files.readAllBytes(new File(save, "charge.bin").toPath()));
        // the one paused by hand stays paused
        assertEquals(8, BrimevoDownloadService.getTorrentContainer("hand.bin").State);
        assertEquals(0, BrimevoDownloadService.libTorrent.GetTorrentProgressSize("hand.bin"));
    }

    @Test
    public void addScreenKeepsItsFilesThroughItsSavedStateAndAddsOnlyTheCheckedOnes() throws Exception {
        // f0.bin is exactly piece 0 (16384 bytes); f1.bin's 20000 bytes fill pieces 1 and 2 (16384
        // + 3616).
        byte[] first = random(16384), second = random(20000);
        new File(served, "multi").mkdir();
        write(served, "multi/f0.bin", first);
        write(served, "multi/f1.bin", second);
        // For a multi-file torrent, a web seed ending in '/' gets the name and the file path
        // appended, so f0.bin is fetched from base + "multi/f0.bin", which maps to
        // served/multi/f0.bin.
        File file = write(served, "multi.torrent", torrent("multi", base, first, second));
        MainActivity main = (MainActivity) Launcher.launch(null);
        AddTorrentActivity.show(main, file.getPath(), AddTorrentActivity.AddType.TORRENT_ADD_TYPE_URL_OUT);
        Intent intent = nextForResult(main, AddTorrentActivity.class).intent;
        Bundle saved = new Bundle();
        // Runs a full lifecycle and saves the instance state just before the activity is
        // destroyed.
        Robolectric.buildActivity(AddTorrentActivity.class, intent).setup().pause().stop().saveInstanceState(saved).destroy();
        // the process is gone meanwhile: the screen comes back from its state, through a parcel
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle state = Bundle.CREATOR.createFromParcel(parcel);
        // The unparcelled bundle needs the app's class loader to read back any app classes it
        // holds.
        state.setClassLoader(AddTorrentActivity.class.getClassLoader());
        // Recreates the screen from that state; the controller is registered by hand because
        // build() takes no saved state.
        ActivityController<AddTorrentActivity> controller = Robolectric.buildActivity(AddTorrentActivity.class, intent).setup(state);
        controllers.add(controller);
        AddTorrentActivity add = controller.get();
        ListView files = add.findViewById(R.id.list_view);
        assertEquals(2, files.getAdapter().getCount());
        // Unchecks the second file, leaving only f0.bin selected.
        files.getChildAt(1).findViewById(R.id.chbFileName).performClick();
        assertEquals("1 of 2", text(add, R.id.tvfSelectedFilesSize));
        shadowOf(add).clickMenuItem(R.id.save_menu_item);
        waitFor("the checked file is fetched and the torrent finishes", () -> titles().contains("multi"));
        assertArrayEquals(first, Files.readAllBytes(new File(save, "multi/f0.bin").toPath()));
        // The unchecked file is never created.
        assertFalse(new File(save, "multi/f1.bin").exists());
    }

    @Test
    public void addScreenRefusesFailedDownloadsUnreadableFilesDuplicatesAndTooLittleSpace() throws Exception {
        MainActivity main = (MainActivity) Launcher.launch(null);
        // missing.torrent is not in served, so the server answers 404 and the download fails.
        com.brimevo.browser.utils.TorrentUtils.downloadTorrent(main, base + "missing.torrent");
        waitFor("the failed download is reported", () -> app.getString(R.string.popup_download_fail).equals(ShadowToast.getTextOfLatestToast()));

        AddTorrentActivity.show(main, write(served, "junk.torrent", "not a torrent".getBytes()).getPath(), AddTorrentActivity.AddType.TORRENT_ADD_TYPE_URL_OUT);
        // An add screen given bytes that are not a torrent finishes at once and shows the
        // not-a-torrent toast.
        assertTrue(build(AddTorrentActivity.class, nextForResult(main, AddTorrentActivity.class).intent).isFinishing());
        assertEquals(app.getString(R.string.torrent_error_not_a_torrent), ShadowToast.getTextOfLatestToast());

        File file = write(served, "big.torrent", torrent("big.bin", null, random(20000)));
        // Registers zero free blocks for save, so any size is too large.
        ShadowStatFs.registerStats(save, 100000, 0, 0);
        AddTorrentActivity.show(main, file.getPath(), AddTorrentActivity.AddType.TORRENT_ADD_TYPE_URL_OUT);
        AddTorrentActivity add = build(AddTorrentActivity.class, nextForResult(main, AddTorrentActivity.class).intent);
        shadowOf(add).clickMenuItem(R.id.save_menu_item);
        assertEquals(app.getString(R.string.torrent_error_not_enough_space), ShadowToast.getTextOfLatestToast());
        // Without space the screen stays open and nothing is handed to the service.
        assertFalse(add.isFinishing());
        assertTrue(BrimevoDownloadService.getTorrentsList().isEmpty());

        // Added directly to the service, so the next add screen for the same file sees a
        // duplicate.
        add(file);
        AddTorrentActivity.show(main, file.getPath(), AddTorrentActivity.AddType.TORRENT_ADD_TYPE_URL_OUT);
        assertTrue(build(AddTorrentActivity.class, nextForResult(main, AddTorrentActivity.class).intent).isFinishing());
        assertEquals(app.getString(R.string.torrent_toast_dublicate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreBringsPausedTorrentsBackUnaskedWithLongSizesAndCancelPausesTheRest() throws Exception {
        File big = write(served, "big.torrent", torrent("big.bin", null, random(20000)));
        File other = write(served, "other.torrent", torrent("other.bin", null, random(20000)));
        MainActivity main = (MainActivity) Launcher.launch(null);
        // rows a run before left: a paused torrent past 2 GiB done, and a running one
        TorrentsSQLHelper helper = new TorrentsSQLHelper(app);
        // 3,000,000,000 is above 2,147,483,647, the largest int, so it shows whether a progress
        // size stays a long from the table to the list.
        helper.getWritableDatabase().insert("torrents", null, row(big, 8, 3000000000L));
        // A row left running, with state 3, is not restored until the user answers the dialog.
        helper.getWritableDatabase().insert("torrents", null, row(other, 3, 5L));
        helper.close();
        // what the list shows as each torrent comes back, before the engine's first report
        Map<String, Long> restored = new TreeMap<>();
        // Records the first ProgressSize seen for each name; putIfAbsent keeps the value from
        // before any later engine report.
        BrimevoDownloadService.OnListChangeListener listener = () -> {
            for (MediaGetTorrentContainer tc : BrimevoDownloadService.getTorrentsList()) restored.putIfAbsent(tc.ContentName, tc.ProgressSize);
        };
        BrimevoDownloadService.addListChangeListener(listener);
        // The rows are expected to be read while the service starts here, so the listener is
        // removed right after and restored has been filled.
        Launcher.bindServices();
        BrimevoDownloadService.removeListChangeListener(listener);
        assertEquals(Long.valueOf(3000000000L), restored.get("big.bin"));
        assertEquals(8, BrimevoDownloadService.getTorrentContainer("big.bin").State);
        // At this point only the paused row is in the list; the running one waits for the dialog's
        // answer.
        assertNull(BrimevoDownloadService.getTorrentContainer("other.bin"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.torrent_restore_title), shadowOf(dialog).getTitle().toString());
        // The negative button still restores the waiting torrent, but paused, as the final wait
        // checks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("both are back, paused", () -> BrimevoDownloadService.getTorrentContainer("other.bin") != null
                && BrimevoDownloadService.getTorrentContainer("other.bin").State == 8);
    }

    // ---------------------------------------------------------------- helpers

    /** Settings, then its "Torrent settings" row. */
    private MediaGetPreferences openTorrentSettings(Activity main) throws Exception {
        // Opens the app's settings screen; its fragment's torrent_prefs row then starts the
        // torrent settings screen.
        com.brimevo.browser.preferences.SettingsActivity.show(main);
        com.brimevo.browser.preferences.SettingsActivity settings = build(com.brimevo.browser.preferences.SettingsActivity.class,
                waitForStart(com.brimevo.browser.preferences.SettingsActivity.class));
        ((androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("PreferencesFragment"))
                .findPreference("torrent_prefs").performClick();
        return build(MediaGetPreferences.class, waitForStart(MediaGetPreferences.class));
    }

    /** As the add screen hands a torrent to the service. */
    private void add(File torrentFile) {
        // Hands the file straight to the service with save as the target folder and the URL add
        // type, skipping the add screen and its checks.
        BrimevoDownloadService.AddTorrent(app, torrentFile.getPath(), 0, 0, -1, save.getPath(), null, 0, "TORRENT_ADD_TYPE_URL_OUT");
    }

    /** A new process: the engine and the list are empty, and the service starts again. */
    private void restart() {
        // Copies the list before removing each torrent from the engine, as tearDown does.
        for (MediaGetTorrentContainer tc : new ArrayList<>(BrimevoDownloadService.getTorrentsList())) {
            BrimevoDownloadService.libTorrent.RemoveTorrent(tc.ContentName, 0);
        }
        BrimevoDownloadService.getTorrentsList().clear();
        Launcher.bindServices();
        // Runs what the service posted on the main looper while starting, such as a restore
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a torrents-table row as an earlier run would have left it; is_paused is 1 only for
     * state 8, and the content name comes from the engine's reading of the file.
     */
    private ContentValues row(File torrentFile, int state, long progressSize) {
        ContentValues values = new ContentValues();
        values.put("file", torrentFile.getPath());
        values.put("content_name", BrimevoDownloadService.libTorrent.GetTorrentName(torrentFile.getPath()));
        values.put("save_path", save.getPath());
        values.put("progress", 1);
        values.put("progress_size", progressSize);
        values.put("storage_mode", 1);
        values.put("add_type", "TORRENT_ADD_TYPE_URL_OUT");
        values.put("is_paused", state == 8 ? 1 : 0);
        values.put("is_magnet", 0);
        values.put("state", state);
        return values;
    }

    private void boot(boolean autostart) {
        // The preference is committed before the broadcast, so the receiver reads the new value.
        prefs().edit().putBoolean("preferences_auto_start", autostart).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot receiver, which Robolectric delivers through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> savedFiles() {
        List<String> files = new ArrayList<>();
        TorrentsSQLHelper helper = new TorrentsSQLHelper(app);
        // Reads only the file column of every row of the torrents table.
        Cursor cursor = helper.getReadableDatabase().query("torrents", new String[]{"file"}, null, null, null, null, null);
        while (cursor.moveToNext()) files.add(cursor.getString(0));
        cursor.close();
        helper.close();
        return files;
    }

    /**
     * Finds the list fragment whose LIST_TYPE_KEY argument equals type; a missing tab fails the
     * test rather than returning null.
     */
    private static ListView tab(TorrentActivity list, int type) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaGetTorrentsList && fragment.getArguments().getInt(MediaGetTorrentsList.LIST_TYPE_KEY) == type) {
                return ((MediaGetTorrentsList) fragment).getListView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Reads only the row views currently laid out as children of the list, in display order.
     */
    private static List<String> rows(TorrentActivity list, int type) {
        ListView view = tab(list, type);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.tvItemTorrentContentName)).getText().toString());
        }
        return names;
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume before the test touches it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles of every stored torrent model; a title appears once a torrent has finished.
        for (TorrentModel model : TorrentModel.getAllModels(app)) titles.add(model.getTitle());
        return titles;
    }

    /**
     * Consumes started activities in order until one of the wanted class turns up; earlier
     * non-matching starts are dropped and cannot be found again.
     */
    private Intent waitForStart(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            // The found check stops the loop as soon as a match is stored, so later starts stay
            // queued for the next call.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Takes requests for results in order until one targets the given class; returns null once the
     * queue is empty, and drops the non-matching ones.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> type) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (type.getName().equals(r.intent.getComponent().getClassName())) return r;
        }
        return null;
    }

    /** Bounded (15 s): the main looper's clock moves 250 ms a round while the engine's threads run. */
    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        // The 15-second limit is real time, not looper time; a condition that turns true at the
        // last moment still passes the final check.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(15);
            // Each round moves the main looper's clock 250 ms, so timers posted by the screens and
            // the service fire while the engine's threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView listView, String name) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // The picker's adapter holds Option items, matched here by their name.
            if (((Option) listView.getAdapter().getItem(i)).getName().equals(name)) {
                // Passes a null view, so only the position reaches the list's item click listener.
                listView.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search from the given view; returns the first WebView found, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static byte[] random(int size) {
        byte[] data = new byte[size];
        // Seeded with the size, so equal sizes give identical data, which keeps piece hashes the
        // same from run to run.
        new Random(size).nextBytes(data);
        return data;
    }

    private static File write(File dir, String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** A .torrent of 16 KiB pieces: one file named name, or name/f0.bin, name/f1.bin... */
    static byte[] torrent(String name, String webSeed, byte[]... files) throws Exception {
        // all concatenates every file, because pieces run across file boundaries.
        ByteArrayOutputStream all = new ByteArrayOutputStream(), pieces = new ByteArrayOutputStream();
        for (byte[] file : files) all.write(file);
        byte[] data = all.toByteArray();
        // One 20-byte SHA-1 digest per 16 KiB piece; 50000 bytes give four digests, the last one
        // over 848 bytes (50000 − 3 × 16384).
        for (int at = 0; at < data.length; at += 16384) {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(data, at, Math.min(16384, data.length - at));
            pieces.write(sha1.digest());
        }
        // TreeMap keeps keys sorted, as bencoded dictionaries require; all keys used here are
        // ASCII.
        Map<String, Object> info = new TreeMap<>();
        info.put("name", name);
        info.put("piece length", 16384L);
        info.put("pieces", pieces.toByteArray());
        // A single file is described by a length; several files by a files list whose paths are
        // f0.bin, f1.bin and so on inside the folder name.
        if (files.length == 1) {
            info.put("length", (long) data.length);
        } else {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                Map<String, Object> file = new TreeMap<>();
                file.put("length", (long) files[i].length);
                file.put("path", Arrays.asList("f" + i + ".bin"));
                list.add(file);
            }
            info.put("files", list);
        }
        Map<String, Object> root = new TreeMap<>();
        root.put("info", info);
        // The web seed is stored as one url-list string.
        if (webSeed != null) root.put("url-list", webSeed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bencode(out, root);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void bencode(ByteArrayOutputStream out, Object value) throws Exception {
        // Integers must be Long, which is why every length above is cast or written as a long
        // literal.
        if (value instanceof Long) {
            out.write(("i" + value + "e").getBytes());
        } else if (value instanceof String || value instanceof byte[]) {
            // String lengths are counted in UTF-8 bytes, not characters.
            byte[] bytes = value instanceof String ? ((String) value).getBytes("UTF-8") : (byte[]) value;
            out.write((bytes.length + ":").getBytes());
            out.write(bytes);
        } else if (value instanceof List) {
            out.write('l');
            for (Object item : (List<Object>) value) bencode(out, item);
            out.write('e');
        } else {
            out.write('d');
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                bencode(out, entry.getKey());
                bencode(out, entry.getValue());
            }
            out.write('e');
        }
    }
}
