/*
 * Routes each item of the debug popup menu to a one-off developer action. The actions open screens
 * or dialogs, create test data, open tabs, show stored values in alerts, send a test analytics
 * event, force a refetch of home page tiles, or throw a crash on purpose.
 */
package com.brimevo.browser.utils;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.PopupMenu;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.activity.StartActivity;
import com.brimevo.browser.activity.VkGuideActivityNew;
import com.brimevo.browser.component.AdblockWebClient;
import com.brimevo.browser.dialog.ChromeImportDialog;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.model.KeyStoreModel;
import com.calvotor.common_lib.utils.Utils;

class DebugMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * The activity the menu was shown from; every action that needs a context or a screen to show
     * on uses it.
     */
    final Activity activity;

    DebugMenuClickListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Ids that match no case fall through the switch and do nothing.
        switch(menuItem.getItemId()) {
            case R.id.debug_debug:
                TorrentUtils.showMediagetActivity(activity);
                break;
            case R.id.debug_chrome_import:
                ChromeImportDialog.checkForChrome(activity);
                break;
            case R.id.debug_create_favorites:
                FavoriteModel.debugCreateModels(activity);
                break;
            case R.id.debug_tabs:
                BrimevoApplication.getTabManager()._debug_(activity);
                break;
            // Calls createNewTab ten times in a row, so which sites open depends on how the tab
            // count changes between calls.
            case R.id.debug_new_tab10:
                for (int i = 0; i < 10; i++) {
                    DebugMenu.createNewTab();
                }
                break;
            case R.id.debug_new_tab:
                DebugMenu.createNewTab();
                break;
            case R.id.debug_show_passwords:
                Utils.showAlert(activity, "", KeyStoreModel.debugGetUrls(activity));
                break;
            case R.id.debug_show_welcome:
                StartActivity.show(activity);
                break;
            // Calls a method on a null Button, so choosing this item throws a NullPointerException
            // on the UI thread.
            case R.id.debug_crash:
                ((Button)null).setText(R.string.dummy_text);
                break;
            case R.id.debug_export_settings:
                AppUtils.exportSettings(activity);
                break;
            case R.id.debug_memory:
                Utils.showMemoryInfo(activity);
                break;
            case R.id.debug_send_ga_event:
                BrimevoApplication.analyticsUserEvent("debug_action", "debug_label");
                break;
            case R.id.debug_show_adblock_stat:
                Utils.showAlert(activity, null,
                        "adblock count: " + AdblockWebClient.getAdblockCount(activity));
                break;
            case R.id.debug_show_referrer:
                Utils
                    .showAlert(activity, "referrer", ReferrerReceiver.getReferrer(activity));
                break;
            case R.id.debug_show_vk_guide:
                VkGuideActivityNew.showAlways(activity);
                break;
            case R.id.debug_show_history:
                BrimevoApplication.getTabManager().getCurrentTab()
                        .debugShowHistoryMenu(BrimevoApplication.getAddressBar());
                break;
            // Clears the stored fetch time and timestamps, then starts a home page fetch that does
            // not wait for the two-hour interval.
            case R.id.debug_update_speeddial:
                HomePageModelUtils.getPageModelsDebug(activity);
                break;
        }
        // Returns false for every item, handled ones included, which tells PopupMenu the click was
        // not consumed.
        return false;
    }
}
