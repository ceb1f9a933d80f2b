/*
 * Shows a dialog with five check boxes that choose which browsing data to clear, and remembers the
 * choices in the "CLEAR_HISTORY" preferences. The boxes are restored from preferences before the
 * dialog shows and saved again when either button is pressed. Only the positive button clears
 * anything. Box 0 deletes stored history, SSL error and most-visited records. Box 1 clears the
 * WebView cache, box 2 clears cookies, box 3 clears cookies plus saved HTTP auth credentials, and
 * box 4 clears form data.
 */
package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.model.MostVisitedModel;
import com.brimevo.browser.model.SslErrorModel;
import com.brimevo.browser.view.BrimevoWebView;
import com.calvotor.common_lib.database.Model;

public class ClearHistoryDialog
{
    /**
     * Preference file name; the keys inside are "checkBox0" to "checkBox4", matching each box's
     * index.
     */
    private static final String PREFERNCES_NAME = "CLEAR_HISTORY";

    public static void show(final Context context)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.clear_history_title);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_history_clear, null);

        builder.setView(view);

        final CheckBox checkBox0 = (CheckBox)view.findViewById(R.id.check_box0);
        final CheckBox checkBox1 = (CheckBox)view.findViewById(R.id.check_box1);
        final CheckBox checkBox2 = (CheckBox)view.findViewById(R.id.check_box2);
        final CheckBox checkBox3 = (CheckBox)view.findViewById(R.id.check_box3);
        final CheckBox checkBox4 = (CheckBox)view.findViewById(R.id.check_box4);

        loadSettings(context, checkBox0, checkBox1, checkBox2, checkBox3, checkBox4);

        builder.setPositiveButton(R.string.clear_history_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Each box is handled on its own, so any combination can be cleared in one press.
                if (checkBox0.isChecked())
                {
                    Model.deleteAllModelsFromDB(context, HistoryModel.class);
                    Model.deleteAllModelsFromDB(context, SslErrorModel.class);
                    Model.deleteAllModelsFromDB(context, MostVisitedModel.class);
                }

                if (checkBox1.isChecked())
                {
                    // A throwaway web view is created only because clearCache is an instance
                    // method. Passing true also removes cached files on disk, and the cache is
                    // shared by all of the app's WebViews.
                    new BrimevoWebView(context).clearCache(true);
                }

                if (checkBox2.isChecked())
                {
                    clearCookies();
                }

                if (checkBox3.isChecked())
                {
                    // Box 3 clears cookies itself, so removing logins works even when box 2 is
                    // unchecked.
                    clearCookies();
                    WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(context);
                    if (webViewDatabase != null)
                        webViewDatabase.clearHttpAuthUsernamePassword();
                }

                if (checkBox4.isChecked())
                {
                    WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(context);
                    if (webViewDatabase != null)
                        webViewDatabase.clearFormData();
                }

                // Saved after clearing, so the next dialog opens with the same choices.
                saveSettings(context, checkBox0, checkBox1, checkBox2, checkBox3, checkBox4);

                BrimevoApplication.analyticsUserEvent("clear_history", "");
            }
        });
        builder.setNegativeButton(R.string.clear_history_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel also saves, so toggles made before cancelling persist. Closing the dialog
                // with Back runs neither button handler, so nothing is saved then.
                saveSettings(context, checkBox0, checkBox1, checkBox2, checkBox3, checkBox4);
            }
        });
        builder.show();
    }


    /**
     * Defaults apply until the first save: only the history box starts checked.
     */
    private static void loadSettings(Context context, CheckBox checkBox0, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);

        checkBox0.setChecked(settings.getBoolean("checkBox0", true));
        checkBox1.setChecked(settings.getBoolean("checkBox1", false));
        checkBox2.setChecked(settings.getBoolean("checkBox2", false));
        checkBox3.setChecked(settings.getBoolean("checkBox3", false));
        checkBox4.setChecked(settings.getBoolean("checkBox4", false));
    }


    private static void saveSettings(Context context, CheckBox checkBox0, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("checkBox0", checkBox0.isChecked());
        editor.putBoolean("checkBox1", checkBox1.isChecked());
        editor.putBoolean("checkBox2", checkBox2.isChecked());
        editor.putBoolean("checkBox3", checkBox3.isChecked());
        editor.putBoolean("checkBox4", checkBox4.isChecked());

        // apply stores the values in memory at once and writes them to disk in the background, so
        // the button handler does not block.
        editor.apply();
    }


    private static void clearCookies()
    {
        // The null callback means removal runs without reporting whether any cookies were deleted.
        CookieManager.getInstance().removeAllCookies(null);
    }
}
