/*
 * Builds a popup menu of debug actions anchored to a view, and gives a helper that opens a new tab
 * from a fixed list of sites. DebugMenuClickListener handles the menu's clicks, and some of those
 * clicks call createNewTab.
 */
package com.brimevo.browser.utils;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;

public class DebugMenu {

    /**
     * Cycled through by createNewTab; its length of six is the divisor of the modulo below.
     */
    private static final String[] FOR_TABS_DEBUG = {
            "http://lenta.ru", "http://youtube.com", "http://yandex.ru", "http://habrahabr.ru",
            "http://3dnews.ru/news", "http://google.ru"
    };

    static void createNewTab() {
        // Picks the site by the current tab count: with 7 tabs open, 7 % 6 = 1 selects the second
        // entry, and a count of 0 selects the first.
        int idx = BrimevoApplication.getTabsCount() % FOR_TABS_DEBUG.length;
        BrimevoApplication.openUrlInNewTab(FOR_TABS_DEBUG[idx], false);
    }

    /**
     * Each call inflates a fresh menu and creates a new listener bound to the given activity.
     */
    public static void show(final Activity activity, View button) {
        PopupMenu popupMenu = new PopupMenu(activity, button);
        popupMenu.inflate(R.menu.debug_menu);
        popupMenu.setOnMenuItemClickListener(new DebugMenuClickListener(activity));
        popupMenu.show();
    }
}
