/*
 * Checks the shared helpers on a fresh Robolectric activity after Launcher installs the content
 * providers. Model's insert, update, query, count and delete run on PopupBlockModel rows, and a
 * LoaderCallbackContainer must deliver again when the table changes. JsonHelper's file round trip
 * and list parsing are checked, and AddressBarUtils must tell URLs from search text.
 */
package com.calvotor.common_lib;

import android.app.Activity;
import android.os.Looper;

import com.brimevo.browser.Launcher;
import com.brimevo.browser.model.PopupBlockModel;
import com.brimevo.browser.utils.AddressBarUtils;
import com.brimevo.browser.utils.SearchEngine;
import com.calvotor.common_lib.database.LoaderCallbackContainer;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.JsonHelper;
import com.calvotor.common_lib.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The helpers every part rests on: the database layer as the models use it, JsonHelper, AddressBarUtils. */
@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Launcher.installProviders();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void modelsInsertUpdateQueryAndDeleteThroughTheProvider() {
        PopupBlockModel model = new PopupBlockModel();
        model.setUrl("a.example");
        // The first row in a fresh table gets id 1, which getModelById uses below.
        assertEquals(1, Model.insertModelInDb(model, activity));
        model.setUrl("b.example");
        // The model keeps its id, so this rewrites row 1 with b.example instead of adding a row.
        Model.updateOrInsertModelInDb(model, activity);
        PopupBlockModel.addUrl(activity, "c.example");
        // The second addUrl for the same URL adds nothing, so the count below is 2: row 1 and one
        // c.example row.
        PopupBlockModel.addUrl(activity, "c.example");

        assertEquals(2, Model.getModelsCount(activity, PopupBlockModel.class));
        assertEquals("b.example", Model.getModelById(activity, PopupBlockModel.class, 1).getUrl());
        ArrayList<PopupBlockModel> found = Model.getModelsByQuery(activity, PopupBlockModel.class, "url=?", new String[]{"c.example"});
        assertEquals(1, found.size());
        Model.deleteModel(activity, found.get(0));
        assertEquals(1, Model.getModelsCount(activity, PopupBlockModel.class));
    }

    @Test
    public void loaderDeliversAgainAfterAChange() {
        final List<ArrayList<PopupBlockModel>> delivered = new ArrayList<>();
        // Loader id 1; each load passes the whole table to onLoadComplete.
        new LoaderCallbackContainer<PopupBlockModel>(activity, activity.getLoaderManager(), 1, PopupBlockModel.class) {
            @Override
            public void onLoadComplete(ArrayList<PopupBlockModel> data) {
                delivered.add(data);
            }
        };
        // The first delivery comes from the empty table; adding a row triggers a second delivery
        // that contains it.
        waitFor(delivered, 1);
        assertEquals(0, delivered.get(0).size());

        PopupBlockModel.addUrl(activity, "a.example");
        waitFor(delivered, 2);
        assertEquals(1, delivered.get(1).size());
        assertEquals("a.example", delivered.get(1).get(0).getUrl());
    }

    @Test
    public void savedTabListsComeBackAsIntegers() {
        // the shape TabManager.saveState writes and restoreState reads back
        Map<String, Object> state = new HashMap<>();
        state.put("tabs", new ArrayList<>(Arrays.asList(3, 5, 7)));
        state.put("current", 5);
        String path = new File(activity.getFilesDir(), "state.json").getPath();
        JsonHelper.toFile(state, path);

        Map<String, Object> read = JsonHelper.fromFile(path);
        // The list is read back as a string through map2string and parsed by toList; its numbers
        // come back as Integer, so it equals a list of ints.
        ArrayList<Integer> tabs = (ArrayList<Integer>) JsonHelper.toList(Utils.map2string(read, "tabs"));
        assertEquals(Arrays.asList(3, 5, 7), tabs);
        assertEquals(5, (int) Utils.map2int(read, "current"));
        // A missing file and an empty string both give null instead of throwing.
        assertNull(JsonHelper.fromFile(path + ".missing"));
        assertNull(JsonHelper.toList(""));
    }

    @Test
    public void addressBarTellsUrlsFromSearches() {
        SearchEngine mailru = SearchEngine.create(1);
        assertEquals("http://example.com", AddressBarUtils.buildURL(activity, "example.com", mailru));
        assertEquals("https://example.com/a?b=c", AddressBarUtils.buildURL(activity, "https://example.com/a?b=c", mailru));
        // Text with a space is not a URL, so it becomes the engine's search URL for that text.
        assertEquals(mailru.getSearchUrl("hello world"), AddressBarUtils.buildURL(activity, "hello world", mailru));
        // A dotted IP counts as a URL, while a space rules one out even with a domain ending.
        assertTrue(AddressBarUtils.isURL(activity, "192.168.0.1"));
        assertFalse(AddressBarUtils.isURL(activity, "two words.com"));
        assertEquals("example.com", AddressBarUtils.getHost("example.com/path"));
        assertTrue(AddressBarUtils.isSsl("https://example.com"));
        assertFalse(AddressBarUtils.isSsl("http://example.com"));
    }

    private static <T> void waitFor(List<T> list, int size) {
        // Up to 200 passes of 10 ms each, about 2 s, idling the main looper so loader callbacks
        // can run; then the size must match exactly.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(size, list.size());
    }
}
