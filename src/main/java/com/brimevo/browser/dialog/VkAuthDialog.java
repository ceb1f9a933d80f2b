/*
 * Offers a login prompt unless isVkPanelEnabled reports the panel disabled or the user has opted
 * out. The opt-out is the boolean "isNeverShow" in the "VkAuthDialog" preferences. Either button
 * sets it when the checkbox is ticked. The positive button starts VkHelper.init and records
 * analytics events for the choice and for a successful login.
 */
package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.component.VkHelper;
import com.brimevo.browser.preferences.SettingsActivity;
import com.calvotor.common_lib.utils.Utils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;

public class VkAuthDialog {

    public static void show(final Context context) {

        if (!SettingsActivity.isVkPanelEnabled(context))
            return;

        final SharedPreferences prefs = context.getSharedPreferences("VkAuthDialog", Context.MODE_PRIVATE);
        // Nothing in this class clears the flag, so once set the dialog stays hidden.
        if (prefs.getBoolean("isNeverShow", false))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_vk_auth, null);
        builder.setView(view);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);

        builder.setPositiveButton(R.string.vk_auth_dialog_login, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The opt-out is saved before init starts, so it holds even if the login fails.
                if (checkBox.isChecked()) {
                    prefs.edit().putBoolean("isNeverShow", true).apply();
                    BrimevoApplication.analyticsUserEvent("vksdk_auth_dialog", "never_show");
                }

                // Login errors are ignored; only a success is logged.
                VkHelper.init(context, new VkHelper.OnVkInitListener() {
                    @Override
                    public void onSuccess(VKAccessToken token) {
                        BrimevoApplication.analyticsUserEvent("vksdk_auth_dialog", "success_auth");
                    }

                    @Override
                    public void onError(VKError error) {
                    }
                });

                // Logged as soon as init has been started, before its result is known.
                BrimevoApplication.analyticsUserEvent("vksdk_auth_dialog", "ok");
                dialog.dismiss();
            }
        });

        // Back or an outside tap closes the dialog without running either button, so in that case
        // the checkbox is not saved.
        builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    prefs.edit().putBoolean("isNeverShow", true).apply();
                    BrimevoApplication.analyticsUserEvent("vksdk_auth_dialog", "never_show");
                }

                BrimevoApplication.analyticsUserEvent("vksdk_auth_dialog", "cancel");
                dialog.dismiss();
            }
        });

        // show throws, for example WindowManager.BadTokenException, when the context's window is
        // no longer valid. The exception is logged and no dialog appears.
        try {
            builder.show();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }
}
