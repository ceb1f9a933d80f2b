/*
 * Three Robolectric tests drive the torrent and serial search screens from an app launch: the
 * campaign start, the cover grid, the result lists, the serial dialog and the two downloads.
 * Prepared answers replace network calls. coverFeed writes into the adapter's static cache by
 * reflection. torrentAnswer and serialAnswer build AppModel lists. results rebuilds
 * TorrentSearchResultActivity from a saved-state Bundle that holds those lists. Local HttpServer
 * instances serve the .torrent bytes and, through the JVM proxy properties, answer the serial
 * requests. waitFor polls while running the main looper so background work can post back, and
 * nextForResult consumes recorded starts in order, so each call skips past intents an earlier call
 * already read.
 */
package com.brimevo.browser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.activity.TorrentSearchActivity;
import com.brimevo.browser.activity.TorrentSearchResultActivity;
import com.brimevo.browser.adapter.TorrentSearchAdapter;
import com.brimevo.browser.model.AppModel;
import com.brimevo.browser.utils.XmlUtils;
import com.obsatec.android.TorrentActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Torrent and serial search. Their servers are outside hosts the code names, so each answer is
 * handed to the parsing code as the server gives it: the cover feed through the adapter's cache of
 * answers, the result pages through the results screen's saved state (its recreation path), which
 * holds the parsed models. A chosen result's .torrent is served here on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentSearchJobsTest {
    /**
     * The Robolectric application is shared by every test here; its shadow records granted
     * permissions and the activities started through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void torrentAndSerialSearchAnswersParsedIntoTheListAndATapDownloads() throws Exception {
        // These exact bytes are served for the download and must come back unchanged in the file
        // handed to the torrent client.
        byte[] torrent = "d4:infod6:lengthi1e4:name1:x12:piece lengthi16384e6:pieces20:aaaaaaaaaaaaaaaaaaaaee".getBytes();
        // Port 0 lets the system choose a free port, which is read back to build the link placed
        // in every result.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets a 200 with the same body; the requested path is never checked.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, torrent.length);
            exchange.getResponseBody().write(torrent);
            exchange.close();
        });
        server.start();
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/sintel.torrent";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both cache keys get this two-entry answer, so the grid ends up with 4 covers and not 2.
        coverFeed("<entries><entry><id>1</id><name>Big Buck Bunny</name><size>1 GB</size></entry>"
                + "<entry><id>2</id><name>Sintel</name></entry></entries>");

        // an install from a campaign opens the torrent search at the first start
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads&utm_medium=cpc"));
        // Delivers the queued broadcast on the main looper before the launch, so the referrer is
        // already handled when the launcher starts.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = (MainActivity) Launcher.launch(null);
        // The main activity's recorded for-result starts are scanned for the search screen; 17 is
        // the request code this campaign start uses.
        ShadowActivity.IntentForResult searchRequest = nextForResult(main, TorrentSearchActivity.class);
        assertEquals(17, searchRequest.requestCode);
        // Robolectric only records the start, so the screen is built by hand from the recorded
        // intent.
        Activity search = Robolectric.buildActivity(TorrentSearchActivity.class, searchRequest.intent).setup().get();
        GridView grid = search.findViewById(R.id.grid_view);
        // Covers fill in asynchronously, so the count is polled until it reaches two entries times
        // two keys.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("Big Buck Bunny", ((TextView) grid.getChildAt(0).findViewById(R.id.text_view)).getText().toString());

        // a cover searches its title (request 18)
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The cover tap starts the results screen for result, and the cover's name travels in the
        // "search" extra.
        ShadowActivity.IntentForResult resultRequest = nextForResult(search, TorrentSearchResultActivity.class);
        assertEquals(18, resultRequest.requestCode);
        assertEquals("Big Buck Bunny", resultRequest.intent.getStringExtra("search"));

        // the result page: the root's <torrent> children; a short page gets no load-more row
        RecyclerView list = results(resultRequest.intent, torrentAnswer(3, link), 4);
        // Three models give 4 rows: position 0 is a row of type 0 and the results follow, so
        // "Result 1" is child 1.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals("Result 1", ((TextView) list.getChildAt(1).findViewById(R.id.text_view)).getText().toString());
        assertEquals("700 MB", ((TextView) list.getChildAt(1).findViewById(R.id.size_text_view)).getText().toString());

        // a tap downloads the .torrent and hands it to the torrent client
        list.getChildAt(1).findViewById(R.id.root_layout).performClick();
        // The results screen finishes right after the tap while the download goes on, which is why
        // the client's start has to be polled for.
        assertTrue(((Activity) list.getContext()).isFinishing());
        Intent[] client = new Intent[1];
        // Drains the application's started-activity queue, skipping other starts, until the
        // torrent client's intent shows up.
        waitFor(() -> {
            for (Intent i; client[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (TorrentActivity.class.getName().equals(i.getComponent().getClassName())) client[0] = i;
            }
            return client[0] != null;
        });
        // The path in the torrentFileName extra must hold exactly the served bytes.
        assertTrue(Arrays.equals(torrent, Files.readAllBytes(Paths.get(client[0].getStringExtra("torrentFileName")))));
        server.stop(0);

        // serial search: a query from the suggestion screen (request 1); the answer is a JSON array
        TorrentSearchActivity.show(main, 1);
        // show with mode 1 opens the search screen for serials; the mode reaches the results
        // intent as searchMode 1.
        ShadowActivity.IntentForResult serialRequest = nextForResult(main, TorrentSearchActivity.class);
        Activity serials = Robolectric.buildActivity(TorrentSearchActivity.class, serialRequest.intent).setup().get();
        // The search block starts the suggestion screen with request 1, and receiveResult feeds
        // back "Sherlock" as if it had been picked.
        serials.findViewById(R.id.search_block).performClick();
        ShadowActivity.IntentForResult suggest = shadowOf(serials).getNextStartedActivityForResult();
        assertEquals(1, suggest.requestCode);
        shadowOf(serials).receiveResult(suggest.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_STRING", "Sherlock"));
        Intent serialResults = nextForResult(serials, TorrentSearchResultActivity.class).intent;
        assertEquals(1, serialResults.getIntExtra("searchMode", -1));
        // The array has two objects but only the serial becomes a model, so one result plus row 0
        // gives 2 rows.
        RecyclerView serialList = results(serialResults, serialAnswer("[{\"type\":\"serial\",\"title_en\":\"Sherlock\",\"title_ru\":\"Sherlock\","
                + "\"token\":\"t1\",\"seasons_count\":4,\"episodes_count\":13,\"kinopoisk_id\":\"1\",\"translator_id\":\"2\"},"
                + "{\"type\":\"movie\",\"title_en\":\"A film\"}]"), 2);
        assertEquals("Sherlock", ((TextView) serialList.getChildAt(1).findViewById(R.id.text_view)).getText().toString());
        // The size column shows serials_info filled with seasons_count 4 and episodes_count 13.
        assertEquals(app.getString(R.string.serials_info, 4, 13), ((TextView) serialList.getChildAt(1).findViewById(R.id.size_text_view)).getText().toString());
    }

    @Test
    public void serialDialogListsSeasonsAndEpisodesAndAnEpisodeAsksForItsVideo() throws Exception {
        // moonwalk.cc is an outside host: the test's server answers as the proxy
        java.util.List<String> asked = java.util.Collections.synchronizedList(new ArrayList<>());
        // Acts as a plain-HTTP proxy: with proxyHost set, each request line carries the full
        // outside URL, which the matcher below compares against.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is logged as method, URI and body joined by spaces; a GET has an empty
            // body, hence the trailing space in the expected log entry.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            asked.add(request);
            // The episode list gives seasons in descending order and season 2 as [2,1], which lets
            // the test check the dialog's ordering; any other request gets a 404.
            String answer = request.startsWith("GET http://moonwalk.cc/api/serial_episodes.json?")
                    ? "{\"season_episodes_count\":[{\"season_number\":2,\"episodes\":[2,1]},{\"season_number\":1,\"episodes\":[1]}]}"
                    : request.startsWith("POST http://moonwalk.cc/sessions/new_session ") ? "{\"manifest_mp4\":\"http://video.example/s2e1.mp4\"}" : "";
            // A length of -1 means no body is sent; writing the empty answer afterwards then adds
            // nothing.
            exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, answer.isEmpty() ? -1 : answer.length());
            exchange.getResponseBody().write(answer.getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        // Launched before the proxy properties are set, so only requests made after this point go
        // through the local server.
        Launcher.launch(null);
        // These are JVM-wide settings, so the finally block clears them and stops the server even
        // when an assertion fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        try {
            // a serial result's tap opens the dialog, which asks for the serial's seasons and episodes
            Intent serials = new Intent(app, TorrentSearchResultActivity.class).putExtra("search", "Sherlock").putExtra("searchMode", 1);
            RecyclerView list = results(serials, serialAnswer("[{\"type\":\"serial\",\"title_en\":\"Sherlock\",\"token\":\"t1\","
                    + "\"seasons_count\":2,\"episodes_count\":3,\"kinopoisk_id\":\"77\",\"translator_id\":\"5\"}]"), 2);
            list.getChildAt(1).findViewById(R.id.root_layout).performClick();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            RecyclerView episodes = dialog.findViewById(R.id.recycler_view);
            // Five rows means two season rows plus one and two episodes, sorted ascending although
            // the answer lists them in descending order.
            waitFor(() -> episodes.getChildCount() == 5);
            // The query carries the ids 77 and 5 taken from the serial's model.
            assertTrue(asked.contains("GET http://moonwalk.cc/api/serial_episodes.json?api_token=YOUR_API_TOKEN&kinopoisk_id=77&translator_id=5 "));
            assertEquals(android.view.View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());
            // each season's row, then its episodes, in order
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < episodes.getChildCount(); i++) rows.add(((TextView) episodes.getChildAt(i).findViewById(R.id.text_view)).getText().toString());
            assertEquals(Arrays.asList("Season 1", "Episode 1", "Season 2", "Episode 1", "Episode 2"), rows);

            // an episode's tap asks for its video and opens it
            episodes.getChildAt(3).findViewById(R.id.root_layout).performClick();
            // The toast appears on the tap itself, before any answer arrives.
            assertEquals(app.getString(R.string.video_downloading), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            Intent[] video = new Intent[1];
            waitFor(() -> {
                for (Intent i; video[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (Intent.ACTION_VIEW.equals(i.getAction())) video[0] = i;
                }
                return video[0] != null;
            });
            // The VIEW intent opens the manifest_mp4 URL from the session answer.
            assertEquals("http://video.example/s2e1.mp4", video[0].getDataString());
            assertTrue(asked.contains("POST http://moonwalk.cc/sessions/new_session serial_token=t1&season=2&episode=1"
                    + "&access_key=YOUR_ACCESS_KEY&d_id=YOUR_D_ID&partner=YOUR_PARTNER_ID"));
            assertTrue(!dialog.isShowing());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void loadMoreRowOnlyAfterAFullTorrentPage() throws Exception {
        Launcher.launch(null);
        Intent torrents = new Intent(app, TorrentSearchResultActivity.class).putExtra("search", "a").putExtra("searchMode", 0);
        // 20 models give 22 rows: row 0, 20 results, and a load-more row of view type 2 at
        // position 21.
        RecyclerView full = results(torrents, torrentAnswer(20, "http://127.0.0.1/x.torrent"), 22);
        assertEquals(2, full.getAdapter().getItemViewType(21));
        // the row loads the next page once shown; it is below the screen here
        assertTrue(((LinearLayoutManager) full.getLayoutManager()).findLastVisibleItemPosition() < 21);
        // a shorter last page ends the list: no row to load more
        results(torrents, torrentAnswer(27, "http://127.0.0.1/x.torrent"), 28);

        // serials are one answer: no pagination
        Intent serials = new Intent(app, TorrentSearchResultActivity.class).putExtra("search", "a").putExtra("searchMode", 1);
        StringBuilder answer = new StringBuilder("[");
        // Twenty serial objects titled S0 to S19 give 21 rows; the same count that adds a
        // load-more row for torrents adds none here.
        for (int i = 0; i < 20; i++) answer.append(i == 0 ? "" : ",").append("{\"type\":\"serial\",\"title_en\":\"S").append(i).append("\"}");
        results(serials, serialAnswer(answer + "]"), 21);
    }

    // ---------------------------------------------------------------- helpers

    /** The covers' answer, as the feed gives it, in the adapter's cache of answers (movies and music). */
    private static void coverFeed(String answer) throws Exception {
        // mCache is static, so it is read with a null target and filled for keys 0 and 1.
        Field field = TorrentSearchAdapter.class.getDeclaredField("mCache");
        field.setAccessible(true);
        android.util.SparseArray<Object> cache = (android.util.SparseArray<Object>) field.get(null);
        // Cache is a nested class built through its no-argument constructor; each entry gets count
        // 100 and the raw answer text as its response.
        Constructor<?> constructor = Class.forName(TorrentSearchAdapter.class.getName() + "$Cache").getDeclaredConstructor();
        constructor.setAccessible(true);
        for (int key = 0; key < 2; key++) {
            Object entry = constructor.newInstance();
            Field count = entry.getClass().getDeclaredField("count");
            Field response = entry.getClass().getDeclaredField("response");
            count.setAccessible(true);
            response.setAccessible(true);
            count.set(entry, 100);
            response.set(entry, answer);
            cache.put(key, entry);
        }
    }

    /** A page of the torrent search's XML answer, parsed as the results screen parses it. */
    private static ArrayList<AppModel> torrentAnswer(int count, String link) {
        // The root also holds a total element, which the loop below skips because only torrent
        // children become models.
        StringBuilder xml = new StringBuilder("<result><total>99</total>");
        for (int i = 1; i <= count; i++) {
            xml.append("<torrent><title>Result ").append(i).append("</title><torrent_url>").append(link)
                    .append("</torrent_url><size>700 MB</size></torrent>");
        }
        Element document = XmlUtils.string2Element(xml.append("</result>").toString());
        ArrayList<AppModel> models = new ArrayList<>();
        for (int i = 0; i < document.getChildNodes().getLength(); i++) {
            Node node = document.getChildNodes().item(i);
            // The second argument is the child's index as text, so with total at index 0 the
            // torrents get "1", "2" and so on.
            if (node instanceof Element && node.getNodeName().equals("torrent")) models.add(new AppModel((Element) node, Integer.toString(i)));
        }
        return models;
    }

    /** The serial search's JSON answer, parsed as the results screen parses it (non-serials dropped). */
    private static ArrayList<AppModel> serialAnswer(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        ArrayList<AppModel> models = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Any object the AppModel constructor rejects is skipped, so there can be fewer models
            // than array elements.
            try {
                models.add(new AppModel(array.getJSONObject(i), Integer.toString(i)));
            } catch (Exception ignored) {
            }
        }
        return models;
    }

    /**
     * The results screen as it comes back with these models (no request to the outside host). Its
     * rows are counted before it is laid out: a load-more row, once shown, asks for the next page.
     */
    private static RecyclerView results(Intent intent, ArrayList<AppModel> models, int rows) {
        // The Bundle mirrors the screen's saved state: the query, the mode, and the parsed models
        // under "models".
        Bundle state = new Bundle();
        state.putString("search", intent.getStringExtra("search"));
        state.putInt("searchMode", intent.getIntExtra("searchMode", 0));
        state.putParcelableArrayList("models", models);
        // create with a state takes the recreation path, which shows the given models without a
        // request; the rows are counted right after, before layout, because a visible load-more
        // row would ask for the next page.
        ActivityController<TorrentSearchResultActivity> controller = Robolectric.buildActivity(TorrentSearchResultActivity.class, intent).create(state);
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        assertEquals(rows, list.getAdapter().getItemCount());
        // The remaining lifecycle steps reuse the same Bundle, so the restored state matches what
        // create saw.
        controller.start().restoreInstanceState(state).postCreate(state).resume().visible();
        return list;
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> type) {
        // Pops for-result starts until one names the class; any starts passed over are consumed
        // and gone for later calls.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null && type.getName().equals(r.intent.getComponent().getClassName())) return r;
        }
        // Reached only when the queue runs dry without a match.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Polls for up to 10 seconds: a 15 ms sleep lets background threads run, and 100 ms of
        // main-looper time lets their posted results run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more, so a timeout fails as an assertion error.
        assertTrue(done.getAsBoolean());
    }
}
