/*
 * Starts the browser under Robolectric and drives the history list, bookmarks, bookmark folders,
 * the recent tab and the incognito home page through their real screens. Each test checks both
 * what the lists show and the rows stored through Model. The helpers fake a page visit by
 * reporting a title through the web view's chrome client. They reach main menu items by building
 * the menu activity and passing its result back to the browser, and they find list rows and popup
 * items by their text. A menu tap first sleeps 650 ms because the app drops a tap within 600 ms of
 * the previous one.
 */
package com.brimevo.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.brimevo.browser.activity.NewFavoriteActivity;
import com.brimevo.browser.activity.NewFavoriteGroupActivity;
import com.brimevo.browser.activity.SelectFavoriteGroupActivity;
import com.brimevo.browser.activity.TabMenuActivity;
import com.brimevo.browser.extra_tab.IncognitoTab;
import com.brimevo.browser.extra_tab.RecentTab;
import com.brimevo.browser.model.FavoriteGroupModel;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.model.MostVisitedModel;
import com.brimevo.browser.model.SslErrorModel;
import com.calvotor.common_lib.database.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.brimevo.browser.HomePageJobsTest.find;
import static com.brimevo.browser.HomePageJobsTest.findText;
import static com.brimevo.browser.HomePageJobsTest.tab;
import static com.brimevo.browser.HomePageJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History, bookmarks and the other extra tabs: each job from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryJobsTest {
    /**
     * Assigned at the start of every test by Launcher.launch and read by all helpers, so no helper
     * may run before it.
     */
    private Activity main;

    @Test
    public void historyRecordsPagesAndListsFiltersOpensDeletesAndClearsThem() throws Exception {
        main = Launcher.launch(null);
        visit("http://one.example/", "One");
        visit("http://two.example/", "Two");
        HistoryModel old = new HistoryModel();
        old.setUrl("http://old.example/");
        old.setTitle("Old");
        // Three days back, so this entry falls on a different day from the two fresh visits and
        // sits under its own date separator.
        old.setDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)));
        Model.updateOrInsertModelInDb(old, main);

        menu(R.id.tab_menu_item5);
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        // Five rows: a date header, Two, One, a second date header and Old, newest first.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // newest first, a separator for each day
        assertTrue(list.getAdapter().getItem(0) instanceof Date);
        assertEquals("Two", ((HistoryModel) list.getAdapter().getItem(1)).getTitle());
        assertEquals("One", ((HistoryModel) list.getAdapter().getItem(2)).getTitle());
        assertTrue(list.getAdapter().getItem(3) instanceof Date);
        // The labels are looked up among the drawn row views, so this waits for them to appear
        // rather than reading the adapter.
        waitFor(() -> findText(list, "Today") != null && findText(list, "Old") != null);

        EditText filter = main.findViewById(R.id.edit_text);
        // The upper-case query still matches "Two", so filtering ignores case; 2 of the 5 rows
        // remain.
        filter.setText("TWO");
        assertEquals(2, list.getAdapter().getCount());
        // The field's right image clears the filter and brings back all five rows.
        main.findViewById(R.id.right_image).performClick();
        assertEquals(5, list.getAdapter().getCount());

        // The right image inside a row deletes that one entry, leaving four rows.
        row(list, "Two").findViewById(R.id.right_image).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        // History rows are looked up with the URL as id, so a second visit to the same URL updates
        // the same row.
        assertNull(Model.getModelById(main, HistoryModel.class, "http://two.example/"));

        // SSL error records, most-visited hosts and a cookie are stored first so the clear
        // dialog's reach beyond history can be checked.
        SslErrorModel ssl = new SslErrorModel();
        ssl.setUrl("https://bad.example/");
        Model.updateOrInsertModelInDb(ssl, main);
        MostVisitedModel visited = new MostVisitedModel();
        visited.setHost("one.example");
        Model.updateOrInsertModelInDb(visited, main);
        CookieManager.getInstance().setCookie("http://one.example/", "a=b");
        main.findViewById(R.id.clear_history_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.check_box2)).setChecked(true);
        // With check_box2 ticked, clearing also empties the SSL error and most-visited tables and
        // removes the cookie, as the asserts below check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, Model.getModelsCount(main, SslErrorModel.class));
        assertEquals(0, Model.getModelsCount(main, MostVisitedModel.class));
        assertNull(CookieManager.getInstance().getCookie("http://one.example/"));
        // the boxes are kept for the next time
        Thread.sleep(650);
        main.findViewById(R.id.clear_history_button).performClick();
        // The new dialog still has the box ticked, so the choice is saved between uses.
        assertTrue(((CheckBox) ShadowAlertDialog.getLatestDialog().findViewById(R.id.check_box2)).isChecked());
    }

    @Test
    public void historyRowOpensItsPageAndOnlyTitlesCountVisits() throws Exception {
        main = Launcher.launch(null);
        visit("http://one.example/", "One");
        WebView web = tab().getWebView();
        // An icon by itself adds no visit: after two titles and one icon the count is 2, and the
        // 16-pixel bitmap becomes the row's favicon.
        shadowOf(web).getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        visit("http://one.example/", "One again");
        HistoryModel one = Model.getModelById(main, HistoryModel.class, "http://one.example/");
        assertEquals(2, one.getCount());
        // The later title replaces the earlier one on the same URL row.
        assertEquals("One again", one.getTitle());
        assertEquals(16, one.getFavorite().getWidth());

        menu(R.id.tab_menu_item5);
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        waitFor(() -> findText(list, "One again") != null);
        // Tapping a history row loads its URL in the current tab.
        row(list, "One again").performClick();
        Launcher.loadPages(main);
        assertEquals("http://one.example/", tab().getUrl());

        // an incognito tab's pages leave no trace
        menu(R.id.tab_menu_item2);
        visit("http://secret.example/", "Secret");
        assertNull(Model.getModelById(main, HistoryModel.class, "http://secret.example/"));
        // The only history row is still the single one.example entry, so pages visited in the
        // incognito tab are never stored.
        assertEquals(1, Model.getModelsCount(main, HistoryModel.class));
    }

    @Test
    public void bookmarkAddedIntoANewFolderIsBrowsedAndTheFolderRenamedAndDeleted() throws Exception {
        main = Launcher.launch(null);
        visit("http://news.example/", "News");
        ShadowActivity.IntentForResult add = menu(R.id.tab_menu_favorite);
        // The star item starts NewFavoriteActivity for a result, and its intent carries the page
        // URL into edit_text3.
        assertEquals(5, add.requestCode);
        NewFavoriteActivity favorite = Robolectric.buildActivity(NewFavoriteActivity.class, add.intent).setup().get();
        assertEquals("http://news.example/", ((EditText) favorite.findViewById(R.id.edit_text3)).getText().toString());
        ((EditText) favorite.findViewById(R.id.edit_text)).setText("News");

        // the folder field opens the picker, whose button makes a new folder
        favorite.findViewById(R.id.edit_text2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(favorite).getNextStartedActivityForResult();
        SelectFavoriteGroupActivity picker = Robolectric.buildActivity(SelectFavoriteGroupActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.new_group_button).performClick();
        ShadowActivity.IntentForResult create = shadowOf(picker).getNextStartedActivityForResult();
        NewFavoriteGroupActivity folder = Robolectric.buildActivity(NewFavoriteGroupActivity.class, create.intent).setup().get();
        ((EditText) folder.findViewById(R.id.edit_text)).setText("Work");
        shadowOf(folder).clickMenuItem(R.id.save_menu_item);
        waitFor(folder::isFinishing);
        // The request is answered with RESULT_CANCELED and no data, yet "Work" must still show up,
        // so the picker reloads its list whenever it gets a result.
        shadowOf(picker).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
        ListView folders = picker.findViewById(R.id.list_view);
        waitFor(() -> findText(folders, "Work") != null);
        row(folders, "Work").performClick();
        int work = Model.getModelsByQuery(main, FavoriteGroupModel.class, "title=?", new String[]{"Work"}).get(0).getId();
        // The picker reports the chosen folder's database id as its result code.
        assertEquals(work, shadowOf(picker).getResultCode());

        // Passing that code back to the editor makes it show the folder's title in edit_text2.
        shadowOf(favorite).receiveResult(pick.intent, shadowOf(picker).getResultCode(), null);
        waitFor(() -> "Work".equals(((EditText) favorite.findViewById(R.id.edit_text2)).getText().toString()));
        shadowOf(favorite).clickMenuItem(R.id.save_menu_item);
        waitFor(favorite::isFinishing);
        // The saved bookmark's parent is the id of the new folder.
        assertEquals(work, Model.getModelsByQuery(main, FavoriteModel.class, "url=?", new String[]{"http://news.example/"}).get(0).getParent());

        // bookmarks: the folder, then inside it the bookmark under a breadcrumb
        menu(R.id.tab_menu_item4);
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        waitFor(() -> findText(list, "Work") != null);
        row(list, "Work").performClick();
        waitFor(() -> findText(list, "News") != null);
        // Inside a folder, group_text1 shows the folder's title as a breadcrumb, and tapping
        // group_text0 returns to the top level.
        assertEquals("Work", ((TextView) main.findViewById(R.id.group_text1)).getText().toString());
        main.findViewById(R.id.group_text0).performClick();
        waitFor(() -> findText(list, "Work") != null);

        // the folder's popup: rename, then delete with what it holds
        popup(row(list, "Work"), "Edit");
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Jobs");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> findText(list, "Jobs") != null);
        popup(row(list, "Jobs"), "Delete");
        // Deleting the folder also removes the bookmark inside it: both tables end empty.
        waitFor(() -> Model.getModelsCount(main, FavoriteGroupModel.class) == 0);
        assertEquals(0, Model.getModelsCount(main, FavoriteModel.class));
    }

    @Test
    public void bookmarkRowsOpenEditDeleteAndTheMenuStarTogglesTheBookmark() throws Exception {
        main = Launcher.launch(null);
        bookmark("A", "http://a.example/");
        bookmark("B", "http://b.example/");
        // Same address as A except for letter case, stored as a separate third row.
        bookmark("Z copy", "HTTP://A.EXAMPLE/");
        menu(R.id.tab_menu_item4);
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        waitFor(() -> findText(list, "B") != null);
        // one row a URL, whatever its case
        assertNull(findText(list, "Z copy"));

        popup(row(list, "B"), "Edit");
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        NewFavoriteActivity editor = Robolectric.buildActivity(NewFavoriteActivity.class, edit.intent).setup().get();
        EditText title = editor.findViewById(R.id.edit_text);
        waitFor(() -> "B".equals(title.getText().toString()));
        title.setText("Bee");
        shadowOf(editor).clickMenuItem(R.id.save_menu_item);
        // The list picks up the new title once the editor saves; no result is passed back to the
        // browser here.
        waitFor(() -> findText(list, "Bee") != null);

        popup(row(list, "A"), "Delete");
        waitFor(() -> findText(list, "A") == null);
        // Three were stored and A is deleted, leaving B (now "Bee") and the hidden upper-case
        // copy: 2.
        assertEquals(2, Model.getModelsCount(main, FavoriteModel.class));

        row(list, "Bee").performClick();
        Launcher.loadPages(main);
        assertEquals("http://b.example/", tab().getUrl());
        // the menu's star on a bookmarked page removes the bookmark
        menu(R.id.tab_menu_favorite);
        // On a page that is already bookmarked, the star removes the bookmark instead of opening
        // the editor.
        assertEquals(0, Model.getModelsByQuery(main, FavoriteModel.class, "url=?", new String[]{"http://b.example/"}).size());
    }

    @Test
    public void foldersDeeperThanFiveLevelsAreNotOfferedNorUsed() throws Exception {
        main = Launcher.launch(null);
        int parent = 0;
        // Seven nested folders L0 to L6; each takes the previous one's id as parent, and 0 is the
        // root.
        for (int level = 0; level <= 6; level++) {
            FavoriteGroupModel folder = new FavoriteGroupModel();
            folder.setTitle("L" + level);
            folder.setParent(parent);
            Model.updateOrInsertModelInDb(folder, main);
            parent = folder.getId();
        }
        SelectFavoriteGroupActivity picker = Robolectric.buildActivity(SelectFavoriteGroupActivity.class,
                new Intent(main, SelectFavoriteGroupActivity.class)).setup().get();
        ListView folders = picker.findViewById(R.id.list_view);
        // the root header and levels 0 to 5
        waitFor(() -> folders.getAdapter().getCount() == 7);
        assertNull(findText(folders, "L6"));

        // a new bookmark in the last used folder, six levels deep, goes to its level-5 parent
        main.getSharedPreferences("NEW_FAVORITE", 0).edit().putInt("folder", parent).commit();
        NewFavoriteActivity.create(main, "http://deep.example/", "Deep", null);
        NewFavoriteActivity favorite = Robolectric.buildActivity(NewFavoriteActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The editor still shows L6 as the folder, but on save the bookmark goes to L6's parent
        // L5.
        waitFor(() -> "L6".equals(((EditText) favorite.findViewById(R.id.edit_text2)).getText().toString()));
        shadowOf(favorite).clickMenuItem(R.id.save_menu_item);
        waitFor(favorite::isFinishing);
        FavoriteModel deep = Model.getModelsByQuery(main, FavoriteModel.class, "url=?", new String[]{"http://deep.example/"}).get(0);
        // getModelById takes the id as a string.
        assertEquals("L5", Model.getModelById(main, FavoriteGroupModel.class, Integer.toString(deep.getParent())).getTitle());
    }

    @Test
    public void recentTabAndIncognitoHomePage() throws Exception {
        main = Launcher.launch(null);
        menu(R.id.tab_menu_item6);
        // Menu item 6 opens the recent tab, whose fixed text must be visible.
        assertTrue(tab().getExtra() instanceof RecentTab);
        assertTrue(findText(main.getWindow().getDecorView(), "qweASDqwe").isShown());

        menu(R.id.tab_menu_item2);
        // Menu item 2 opens an incognito tab showing the home page.
        assertTrue(tab().isIncognitoMode());
        assertEquals("brimevo://homepage", tab().getUrl());
        assertTrue(tab().getExtra() instanceof IncognitoTab);
    }

    // ---- helpers ----

    /** The page loads in the current tab and its title arrives, as the web engine reports them. */
    private void visit(String url, String title) {
        // Loads the page in the current tab; the title callback afterwards is what adds or updates
        // the history row.
        BrimevoApplication.openUrl(url);
        Launcher.loadPages(main);
        WebView web = tab().getWebView();
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
    }

    private void bookmark(String title, String url) {
        FavoriteModel model = new FavoriteModel();
        model.setTitle(title);
        model.setUrl(url);
        // Parent 0 puts the bookmark at the top level, beside the folders.
        model.setParent(0);
        Model.updateOrInsertModelInDb(model, main);
    }

    /** Picks an item of the main menu; its answer goes back to the browser. */
    private ShadowActivity.IntentForResult menu(int item) throws InterruptedException {
        // a tap within 600 ms (System.currentTimeMillis) of the last one is dropped as a double tap
        Thread.sleep(650);
        // The settings button starts TabMenuActivity for a result; the menu is built from that
        // intent and clicked, and its result code and intent are handed back to the browser.
        main.findViewById(R.id.settings_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity menu = Robolectric.buildActivity(TabMenuActivity.class, request.intent).setup().get();
        menu.findViewById(item).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        Launcher.loadPages(main);
        // Whatever the browser started for a result after that, or null when it started nothing.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static View row(ListView list, String text) {
        // Climbs from the matched text view to the child directly under the AdapterView, which is
        // the row itself, so clicks reach the row's listeners.
        View view = findText(list, text);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void popup(View row, String item) {
        // A long click on the row shows its popup menu, which ShadowPopupMenu then returns.
        row.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Every item with the title is invoked, with no stop at the first; invoke runs the
            // item's click handling as a tap would.
            if (item.equals(popup.getMenu().getItem(i).getTitle().toString())) {
                ((MenuItemImpl) popup.getMenu().getItem(i)).invoke();
            }
        }
    }
}
