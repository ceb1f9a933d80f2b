/*
 * Robolectric tests drive the browser's speed-dial home page from a fresh launch. Each test clears
 * HomePageModel's static init flag, launches the main activity and waits for the seeded Google
 * tile. It then works through clicks, synthetic touch drags, preference changes and direct
 * database writes, and checks both the view tree and the stored HomePageModel rows. Loaders and
 * tasks finish off the main thread, so the tests poll with waitFor, which keeps running the main
 * looper until a condition holds.
 */
package com.brimevo.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.activity.EditHomePageActivity;
import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.activity.TorrentSearchActivity;
import com.brimevo.browser.extra_tab.HomePageTab;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.model.MostVisitedModel;
import com.brimevo.browser.model.RotatorModel;
import com.brimevo.browser.utils.HomePageModelUtils;
import com.brimevo.browser.view.dynamic_pages.GridViewPage;
import com.brimevo.browser.view.dynamic_pages.GridViewPager;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.view.ViewPagerIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speed-dial home page: each job from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest {
    /**
     * Activity of the running test, set by start(); cell and byUrl read it, so they only work
     * after start has run.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // a new process seeds the tiles once (HomePageModel.init keeps a static flag)
        Field init = HomePageModel.class.getDeclaredField("isInit");
        init.setAccessible(true);
        // The receiver is null because the field is static; resetting it before every test lets
        // each test see the first-run seeding of default tiles.
        init.set(null, false);
    }

    /**
     * Launches the main activity and blocks until the Google tile is on the page shown, so the
     * seeded tiles have loaded; returns the first pager found depth-first in the window.
     */
    private GridViewPager start() throws Exception {
        main = Launcher.launch(null);
        waitFor(() -> cell("Google") != null);
        return find(main.getWindow().getDecorView(), GridViewPager.class);
    }

    @Test
    public void speedDialHomePageShowsTilePagesAndDots() throws Exception {
        GridViewPager pager = start();
        assertTrue(tab().getExtra() instanceof HomePageTab);
        // first run: the default sites plus the torrent-search tile, first on the speed-dial page
        assertEquals(9, Model.getModelsCount(main, HomePageModel.class));
        // titles skips the untagged add cell, so index 0 is the first real tile.
        List<String> titles = titles(page(pager));
        assertEquals("Torrent search", titles.get(0));
        assertEquals("Google", titles.get(1));
        // most-visited page first, then the speed-dial page, which opens
        ViewPagerIndicator dots = find(main.getWindow().getDecorView(), ViewPagerIndicator.class);
        // Two pages at first: most-visited and speed-dial, with one dot per page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(0, pager.getPagerItemIndex());

        // the social page (page_index 1) comes with its setting
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("settings_social_networks", true).commit();
        // The pager only reacts to the preference once the main looper runs, so the dot count is
        // polled rather than read at once.
        waitFor(() -> dots.getCount() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(0, false);
        idle();
        // Adapter position 0 is the most-visited page, which reports page index -1; the speed-dial
        // page reports 0.
        assertEquals(-1, pager.getPagerItemIndex());

        // without the most-visited page the speed-dial page comes first
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("settings_most_visited", false).commit();
        waitFor(() -> dots.getCount() == 2);
        // Back to two pages, and the page on show is again the speed-dial page (index 0).
        assertEquals(0, pager.getPagerItemIndex());
    }

    @Test
    public void openTileLoadsItsUrlAndTorrentSearchOpensItsScreen() throws Exception {
        start();
        // A normal tile loads its URL into the current tab; loadPages lets the load run before the
        // shadow WebView is asked for the last URL.
        cell("Google").performClick();
        Launcher.loadPages(main);
        assertEquals("https://www.google.com", shadowOf(tab().getWebView()).getLastLoadedUrl());

        // Returns the current tab to the home page through the internal URL, so the tiles are on
        // screen again.
        BrimevoApplication.openUrl("brimevo://homepage");
        Launcher.loadPages(main);
        waitFor(() -> cell("Torrent search") != null);
        cell("Torrent search").performClick();
        // The torrent-search tile starts an activity instead of loading a URL.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TorrentSearchActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void addTileFromTheEditorKeepsTheDefaultSitesIcon() throws Exception {
        GridViewPager pager = start();
        // The add cell starts the site editor for a result with request code 7.
        plusCell(page(pager)).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        TabloEditorActivity editor = Robolectric.buildActivity(TabloEditorActivity.class, request.intent).setup().get();
        waitFor(() -> findText(editor.getWindow().getDecorView(), "LastFm") != null);
        ((View) findText(editor.getWindow().getDecorView(), "LastFm").getParent()).performClick();
        assertTrue(editor.isFinishing());

        // Hands the editor's result code and intent back to the main activity, as the framework
        // would.
        shadowOf(main).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // saved at once under its host's name; the page's title is looked up afterwards
        waitFor(() -> cell("www.last.fm") != null || cell("LastFm") != null);
        HomePageModel added = byUrl("https://www.last.fm");
        // The tile keeps the drawable bundled for that default site instead of fetching an icon.
        assertEquals(R.drawable.home_page06, added.getDrawableResId());
        assertEquals(0, added.getPageIndex());
    }

    @Test
    public void editTileOnEditAndRemoveTilesOnDelete() throws Exception {
        GridViewPager pager = start();
        // A local tile (not from the server) with handle order 1, so it lands on the speed-dial
        // page and can be deleted for good.
        HomePageModel own = new HomePageModel();
        own.setTitle("Own");
        own.setUrl("http://own.example");
        own.setHandleOrder(1);
        Model.updateOrInsertModelInDb(own, main);
        waitFor(() -> cell("Own") != null);

        // the button row lies above the grid: Edit on the left, Delete on the right
        drag(pager, cell("ask.fm"), 40, -60, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditHomePageActivity.class.getName(), edit.getComponent().getClassName());
        EditHomePageActivity editor = Robolectric.buildActivity(EditHomePageActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Ask");
        shadowOf(editor).clickMenuItem(R.id.save_menu_item);
        assertTrue(editor.isFinishing());
        waitFor(() -> cell("Ask") != null);

        // x 240 falls on the right, Delete button.
        drag(pager, cell("Twitter"), 240, -60, 0);
        drag(pager, cell("Own"), 240, -60, 0);
        waitFor(() -> cell("Twitter") == null && cell("Own") == null);
        // a server tile is kept, marked deleted, so the next fetch does not bring it back
        assertTrue(byUrl("https://twitter.com").isDeleted());
        // A local tile leaves no row at all.
        assertEquals(0, Model.getModelsByQuery(main, HomePageModel.class, "url=?", new String[]{"http://own.example"}).size());
    }

    @Test
    public void reorderTilesAndMoveOneToTheNextPageAtTheRightEdge() throws Exception {
        // Turned on before launch so page_index 1 exists when the drag turns to the next page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_social_networks", true).commit();
        GridViewPager pager = start();
        View twitter = cell("Twitter");
        // the page shrinks to 0.9 while a tile is dragged
        drag(pager, cell("Google"), scaled(twitter.getLeft() + twitter.getWidth() / 2, pager.getWidth()),
                scaled(twitter.getTop() + twitter.getHeight() / 2, pager.getHeight()), 0);
        waitFor(() -> titles(page(pager)).indexOf("Google") == 3);
        // The stored handle orders follow the new on-screen positions: Google takes 3 and Twitter
        // moves back to 2.
        assertEquals(3, byUrl("https://www.google.com").getHandleOrder());
        assertEquals(2, byUrl("https://twitter.com").getHandleOrder());

        // held at the right edge, the drag turns to the next page (page_index 1) and drops there
        View youtube = cell("Youtube");
        // x is 5 pixels from the right edge; a 1500 ms hold sends 15 moves, 100 ms apart, which is
        // long enough for the page to turn.
        drag(pager, youtube, pager.getWidth() - 5, youtube.getTop() + youtube.getHeight() / 2, 1500);
        waitFor(() -> byUrl("https://www.youtube.com").getPageIndex() == 1);
        assertEquals(1, pager.getPagerItemIndex());
        waitFor(() -> cell("Youtube") != null);
    }

    @Test
    public void serverTilesAreFetchedOnceInTwoHoursAndTheAnswerParsed() throws Exception {
        start();
        SharedPreferences prefs = main.getSharedPreferences("HomePageModelUtils", Context.MODE_PRIVATE);
        // The first launch fetches server tiles and stores the fetch time under "ts".
        waitFor(() -> prefs.getLong("ts", 0) > 0);
        long fetched = prefs.getLong("ts", 0);
        // The 20 ms pause makes any new fetch time differ from the stored one; the 200 ms pause
        // gives a started task time to finish.
        Thread.sleep(20);
        HomePageModelUtils.getPageModels(main);
        Thread.sleep(200);
        assertEquals(fetched, prefs.getLong("ts", 0));
        // One millisecond older than two hours, so the next call must fetch again.
        long longAgo = fetched - TimeUnit.HOURS.toMillis(2) - 1;
        prefs.edit().putLong("ts", longAgo).commit();
        HomePageModelUtils.getPageModels(main);
        waitFor(() -> prefs.getLong("ts", 0) > longAgo);

        // the server is outside: its answer is handed to the task's parser
        HomePageModel deleted = new HomePageModel();
        deleted.setIsServer(true);
        deleted.setServerOrder(3);
        deleted.setIsDeleted(true);
        deleted.setPageIndex(1);
        deleted.setUrl("http://old.example");
        Model.updateOrInsertModelInDb(deleted, main);
        String answer = "{\"data\":{\"preset\":{\"books\":[{\"url\":\"http://news.example\",\"order\":3,\"title\":\"News\","
                + "\"rotator\":[{\"url\":\"http://a.example\",\"title\":\"A\"},{\"url\":\"http://b.example\",\"title\":\"B\"}],"
                + "\"info\":{\"rotate_period\":2}}]},"
                + "\"books\":[{\"books\":[{\"url\":\"http://shop.example\",\"order\":4,\"title\":\"Shop\"}]}]},"
                + "\"ts\":{\"booksTS\":\"11\",\"popupTS\":\"12\"}}";
        // The parser belongs to a nested class with a private constructor and method, so it is
        // reached by reflection.
        Class<?> task = Class.forName(HomePageModelUtils.class.getName() + "$GetPageModelsTask");
        Constructor<?> create = task.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        Method handleJson = task.getDeclaredMethod("handleJson", String.class);
        handleJson.setAccessible(true);
        handleJson.invoke(create.newInstance(main), answer);

        // The entry with order 3 updates the stored row in place: it takes the new URL but stays
        // deleted and on page 1, and no second row with that order appears.
        HomePageModel news = byUrl("http://news.example");
        assertTrue(news.isServer());
        assertTrue(news.isDeleted());
        assertEquals(1, news.getPageIndex());
        assertEquals(1, Model.getModelsByQuery(main, HomePageModel.class, "server_order=?", new String[]{"3"}).size());
        // Each rotator entry becomes a row linked to the tile through its rotator id, and
        // rotate_period becomes the rotator frequency.
        assertEquals(2, Model.getModelsByQuery(main, RotatorModel.class, "parent_id=?", new String[]{news.getRotatorId()}).size());
        assertEquals(2, news.getRotatorFreq());
        assertEquals(4, byUrl("http://shop.example").getServerOrder());
        waitFor(() -> prefs.getString("booksTS", "").equals("11"));
        waitFor(() -> cell("Shop") != null);
        // cell searches only the page on show, where the new Shop tile appears and the deleted
        // News tile does not.
        assertNull(cell("News"));
    }

    @Test
    public void finishedPagesCountTheirHostForTheTopPage() throws Exception {
        // the page's host is fetched for its title: the test's server answers as the proxy
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread serve = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    // Through a proxy the request line carries the absolute URL; the trailing
                    // space makes only the host's root page match, and everything else gets a 404.
                    String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    String body = "<html><head><title>News Example</title></head><body>hi</body></html>";
                    socket.getOutputStream().write((request.startsWith("GET http://news.example ")
                            ? "HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n" + body
                            : "HTTP/1.0 404 Not Found\r\n\r\n").getBytes("UTF-8"));
                } catch (IOException e) {
                    // closed at the end
                }
            }
        });
        serve.start();
        // HTTP connections that honour the standard Java proxy properties now go through the local
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getLocalPort()));
        try {
            start();
            BrimevoApplication.openUrl("http://news.example/today");
            Launcher.loadPages(main);
            // Visits are stored under the host name as the model id.
            waitFor(() -> Model.getModelById(main, MostVisitedModel.class, "news.example") != null);
            BrimevoApplication.openUrl("http://www.news.example/later");
            Launcher.loadPages(main);
            waitFor(() -> Model.getModelById(main, MostVisitedModel.class, "news.example").getCount() == 2);
            MostVisitedModel visited = Model.getModelById(main, MostVisitedModel.class, "news.example");
            // The title comes from the root page served above, not from the visited paths.
            assertEquals("News Example", visited.getTitle());

            BrimevoApplication.openUrl("brimevo://homepage");
            Launcher.loadPages(main);
            GridViewPager home = find(main.getWindow().getDecorView(), GridViewPager.class);
            // Item 0 is the most-visited page.
            home.setCurrentItem(0, false);
            waitFor(() -> page(home) != null && findText(page(home), "News Example") != null);
        } finally {
            // Cleared so later tests in the same JVM do not send requests to a closed server;
            // closing the socket makes accept throw, which ends the serving loop.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.close();
        }
    }

    // ---- helpers shared with BookmarksHistoryJobsTest ----

    static TabBrowser tab() {
        return BrimevoApplication.getTabManager().getCurrentTab();
    }

    /**
     * Returns the direct child of the page that holds the given text, or null when there is no
     * pager, no page is settled, or no text matches.
     */
    private View cell(String title) {
        GridViewPager pager = find(main.getWindow().getDecorView(), GridViewPager.class);
        if (pager == null || page(pager) == null) {
            return null;
        }
        View view = findText(page(pager), title);
        while (view != null && !(view.getParent() instanceof GridViewPage)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private HomePageModel byUrl(String url) {
        // Takes the first matching row; with no match get(0) fails instead of returning null.
        return Model.getModelsByQuery(main, HomePageModel.class, "url=?", new String[]{url}).get(0);
    }

    /**
     * Tiles carry a tag; the first untagged cell that has children is the add cell.
     */
    private static View plusCell(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View cell = page.getChildAt(i);
            if (cell.getTag() == null && ((ViewGroup) cell).getChildCount() > 0) {
                return cell;
            }
        }
        return null;
    }

    /** Where a finger must be for the page's point at, while the page is shrunk to 0.9 about its centre. */
    private static int scaled(int at, int size) {
        return (int) ((at - size / 2) * 0.9f + size / 2);
    }

    /** Long-presses a tile, moves the finger to (x, y) in the pager, holds it there, and lets go. */
    private static void drag(GridViewPager pager, View cell, int x, int y, long holdMs) {
        int downX = cell.getLeft() + cell.getWidth() / 2;
        int downY = cell.getTop() + cell.getHeight() / 2;
        touch(pager, MotionEvent.ACTION_DOWN, downX, downY);
        // Holding the finger down for 600 ms lets the long press fire, which starts the drag.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 4; i++) {
            // Four even steps from the tile's centre to the target: from 100 to 300 the finger
            // passes 150, 200, 250 and 300.
            touch(pager, MotionEvent.ACTION_MOVE, downX + (x - downX) * i / 4, downY + (y - downY) * i / 4);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // A hold of 0 sends no extra moves; each repeat sends the same point again 100 ms later.
        for (long held = 0; held < holdMs; held += 100) {
            touch(pager, MotionEvent.ACTION_MOVE, x, y);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        touch(pager, MotionEvent.ACTION_UP, x, y);
        // One second lets the drop, its animation and the database update run on the main looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0; the event is recycled once
        // dispatch returns.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The speed-dial page on show. */
    private static GridViewPage page(GridViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX() && child instanceof GridViewPage) {
                return (GridViewPage) child;
            }
        }
        return null;
    }

    /**
     * Collects the first text of each tagged cell, in child order.
     */
    private static List<String> titles(ViewGroup page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            TextView text = find(page.getChildAt(i), TextView.class);
            if (text != null && page.getChildAt(i).getTag() != null) {
                titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Depth-first pre-order search that returns the view itself when it already matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a text view whose whole text equals the given string.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background loaders and tasks finish. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
