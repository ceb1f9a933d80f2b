/*
 * Hosts one preference screen, chosen by the "xml" string extra, and serves as a static facade
 * over the default SharedPreferences for browser settings. show() starts it for a result, with a
 * request code that onActivityResult recognizes. Because of that, extras set through putExtra on a
 * nested settings screen are merged into mFinishIntent and returned by finish() to the screen that
 * opened it. onActivityResult also forwards every result to the hosted PreferencesFragment and to
 * the VK SDK helper. The static getters and setters read and write keys such as the search engine,
 * adblock, theme, toolbar buttons and side panel mode; the adblock flag is also cached in a static
 * field after its first read.
 */
package com.brimevo.browser.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.activity.AppActivityCompat;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.SearchEngine;
import com.calvotor.common_lib.utils.EventsCollapser2;
import com.calvotor.common_lib.utils.Utils;
import com.vk.sdk.VKUIHelper;

import java.io.File;

public class SettingsActivity extends AppActivityCompat {
    /**
     * Result returned by finish() on every exit; it collects extras from putExtra and from child
     * settings screens.
     */
    private Intent mFinishIntent = new Intent();

    /**
     * Null until the first read, then an in-memory cache updated only by setAdblockEnabled; a
     * value written to "adblock_enabled" by any other path is not reflected here.
     */
    private static Boolean _isAdblockEnabled;

    /**
     * "main" matches no case in onCreate, so the default main screen and title are used.
     */
    public static void show(Activity activity) {
        show(activity, "main");
    }

    public static void show(Activity activity, String arg) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("xml", arg);
        // Request code ActivityResult.SettingsActivity is checked in onActivityResult, so extras
        // from a nested settings screen pass up to this one.
        activity.startActivityForResult(intent, ActivityResult.SettingsActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings2);

        // These defaults stay in force when the extra matches none of the cases below.
        int xml = R.xml.pref_main;
        int title = R.string.settings_activity_title;
        Intent intent = getIntent();
        if (intent != null) {
            switch (intent.getStringExtra("xml")) {
                case "fast_access": {
                    xml = R.xml.pref_fast_access;
                    title = R.string.settings_group_fast_access;
                    break;
                }
                case "buttons": {
                    xml = R.xml.pref_buttons;
                    title = R.string.settings_group_buttons;
                    break;
                }
                case "about": {
                    xml = R.xml.pref_about;
                    title = R.string.settings_about;
                    break;
                }
                case "open_source": {
                    xml = R.xml.pref_open_source;
                    title = R.string.settings_open_source_licenses;
                    break;
                }
                case "others": {
                    xml = R.xml.pref_others;
                    title = R.string.settings_group_others;
                    break;
                }
            }
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; its tag is what getPreferencesFragment looks up.
        if (savedInstanceState == null) {
            PreferencesFragment fragment = new PreferencesFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putInt("xml", xml);
            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.container, fragment, "PreferencesFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The Up button goes through finish(), so the result intent is still set.
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Nullable
    private PreferencesFragment getPreferencesFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "PreferencesFragment");
        if (f instanceof PreferencesFragment) {
            return (PreferencesFragment) f;
        } else
            return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes first to the fragment, then to the VK helper, whose exceptions are
        // logged and swallowed so the merge step below still runs.
        final PreferencesFragment f = getPreferencesFragment();
        if (f != null)
            f.onActivityResult(requestCode, resultCode, data);

        try {
            VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        // Only successful results from a nested SettingsActivity that carry extras are merged; a
        // key that already exists is overwritten by the newer value.
        if (requestCode == ActivityResult.SettingsActivity && resultCode == RESULT_OK && data != null) {
            final Bundle e = data.getExtras();
            if (e != null) {
                mFinishIntent.putExtras(e);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    @Override
    public void finish() {
        // Always RESULT_OK, carrying an empty intent when nothing was collected.
        setResult(RESULT_OK, mFinishIntent);
        super.finish();
    }

    public void putExtra(String key, boolean value) {
        mFinishIntent.putExtra(key, value);
    }

    public static SearchEngine getSearchEngine(Context context) {
        try {
            // Id 1 is used when nothing is stored; any exception thrown by create falls back to
            // the fixed engine below.
            return SearchEngine.create(PreferenceManager.getDefaultSharedPreferences(context).getInt("search_engine_id", 1));
        } catch (Exception e) {
            return SearchEngine.mailru;
        }
    }

    public static void setSearchEngine(Context context, SearchEngine searchEngine) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("search_engine_id", searchEngine.id()).apply();

        // The same id is also stored as a string under "search_engine_list", the settings list
        // preference's key. For example, id 3 is saved as 3 and as "3".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("search_engine_list", String.valueOf(searchEngine.id())).apply();

        try {
            // An analytics failure is ignored; both preference values have already been stored.
            BrimevoApplication.analyticsUserEvent("search_engine", searchEngine.toString());
        } catch (Exception ignored) { }
    }

    /**
     * Extra-tab URLs pass through unchanged; any other query is turned into a URL by the engine.
     */
    public static String getSearchUrl(Context context, String query, SearchEngine searchEngine) {
        if (ExtraTab.isExtraTabUrl(query))
            return query;
        return searchEngine.getSearchUrl(query);
    }

    public static void resetSearchUrl(Context context) {
        // Resets to Google under both keys: the int engine id and the list preference's string.
        setIntValue(context, "search_engine_id", SearchEngine.google.id());
        setStringValue(context, "search_engine_list", String.valueOf(SearchEngine.google.id()));
    }

    private static boolean getBooleanValue(Context context, String key, boolean init) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, init);
    }

    private static void setBooleanValue(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static int getIntValue(Context context, String key, int init) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, init);
    }

    private static void setIntValue(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private static String getStringValue(Context context, String key, String init) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, init);
    }

    private static void setStringValue(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean isAdblockEnabled(Context context) {
        // The first call reads the stored flag, with a default of true, and caches it.
        if (_isAdblockEnabled == null) {
            _isAdblockEnabled = getBooleanValue(context, "adblock_enabled", true);
        }
        return _isAdblockEnabled;
    }

    /**
     * Built once, by the first call that enables adblock, and it keeps using that call's context
     * for every later clean-up.
     */
    private static EventsCollapser2 mAdblockEventsCollapser;

    public static void setAdblockEnabled(final Context context, boolean value) {
        _isAdblockEnabled = value;
        setBooleanValue(context, "adblock_enabled", value);
        // Enabling hands an event to the collapser, whose callback deletes the app_webview
        // directory under the data directory; disabling only stores the flag.
        if (value) {
            if (mAdblockEventsCollapser == null) {
                mAdblockEventsCollapser = new EventsCollapser2(1500) {
                    @Override
                    public void collapseEvent(Object o) {
                        Utils.log("CLEAR CACHE");
                        Utils.deleteDirectoryTree(new File(context.getApplicationInfo().dataDir, "app_webview"));
                    }
                };
            }
            mAdblockEventsCollapser.rawEvent(null);
        }
    }

    public static boolean isNightMode(Context context) {
        return getBooleanValue(context, "night_mode", false);
    }

    public static void setIsNightMode(Context context, boolean on) {
        setBooleanValue(context, "night_mode", on);
    }

    public static boolean isSaveTabs(Context context) {
        return getBooleanValue(context, "save_tabs", true);
    }

    public static boolean isSuggestFileSearch(Context context) {
        return false;
    }

    public static boolean isFabEnabled(Context context) {
        return getBooleanValue(context, "fab_enabled", false);
    }

    public static boolean isSpeedDialCycled(Context context) {
        return context == null;
    }

    public static boolean isForwardButtonEnabled(Context context) {
        return getBooleanValue(context, "show_forward_button_visible", false);
    }

    public static boolean isBackButtonEnabled(Context context) {
        return getBooleanValue(context, "show_back_button_visible", false);
    }

    public static boolean isHomeButtonEnabled(Context context) {
        return getBooleanValue(context, "show_home_button_visible", false);
    }

    public static int getScheme(Context context) {
        return getIntValue(context, "scheme_index", 0);
    }

    public static void setScheme(Context context, int id) {
        // The scheme is stored first; then the running main activity, if there is one, reapplies
        // its theme straight away.
        setIntValue(context, "scheme_index", id);
        final MainActivity activity = BrimevoApplication.getMainActivity();
        if (activity != null) {
            TopBar.changeTheme(activity);
            activity.changeTheme();
        }
    }

    /**
     * 0 - нет
     * 1 - VK
     * 2 - OK
     */
    private static int getSidePanelMode(Context context) {
        // The mode is kept as a string and parsed here. Integer.decode also accepts forms such as
        // "0x1", and a non-numeric value throws NumberFormatException to the caller.
        return Integer.decode(getStringValue(context, "side_panel_mode", "0"));
    }

    public static boolean isSidePanelEnabled(Context context) {
        return getSidePanelMode(context) > 0;
    }

    public static boolean isVkPanelEnabled(Context context) {
        return getSidePanelMode(context) == 1;
    }

    public static boolean isOkPanelEnabled(Context context) {
        return getSidePanelMode(context) == 2;
    }

    public static void setSidePanelMode(Context context, int mode) {
        setStringValue(context, "side_panel_mode", Integer.toString(mode));
    }

    public static void setBackButtonAction(Context context, int action) {
        setStringValue(context, "back_button_action", Integer.toString(action));
    }

    public static int getBackButtonAction(Context context) {
        try {
            // Non-numeric stored values are logged and read as 0.
            return Integer.decode(getStringValue(context, "back_button_action", "0"));
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return 0;
    }

    public static boolean isSwipe2Refersh(Context context) {
        return getBooleanValue(context, "swipe_to_refresh", false);
    }

    public static boolean isAddressBarAtTop(Context context) {
        return getBooleanValue(context, "address_bar_at_top", true);
    }

    public static int getWebviewTextZoom(Context context) {
        try {
            // Any other number, including the default 0, and any parse failure give 100; for
            // example, a stored "2" decodes to 2 and returns 200.
            int val = Integer.decode(getStringValue(context, "webview_text_zoom", "0"));
            if (val == -2) return 50; //-2 50
            if (val == -1) return 75; //-1 75
            if (val == 1) return 150; //1 150
            if (val == 2) return 200; //2 200
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return 100;
    }

    public static boolean isMostVisited(Context context) {
        return getBooleanValue(context, "settings_most_visited", true);
    }

    public static void setMostVisitedChange(Context context) {
        // Sets a separate marker key to true; nothing here ever clears it.
        setBooleanValue(context, "settings_most_visited_change", true);
    }

    public static boolean isSocialNetworks(Context context) {
        return getBooleanValue(context, "settings_social_networks", false);
    }

    public static void setIsSocialNetworks(Context context, boolean value) {
        setBooleanValue(context, "settings_social_networks", value);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // The base class already hands the result to PermissionHelper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static boolean isImagesEnabled(Context context) {
        return getBooleanValue(context, "images_enabled", true);
    }

    public static boolean isHideAddressBar(Context context) {
        // A missing key is first written with a default of true on phones and false on tablets, so
        // the value stays fixed after the first call; it is then read back.
        if (!PreferenceManager.getDefaultSharedPreferences(context).contains("hide_address_bar"))
            setBooleanValue(context, "hide_address_bar", !Utils.isTablet(context));
        return getBooleanValue(context, "hide_address_bar", !Utils.isTablet(context));
    }
}
