/*
 * Shows a one-time dialog asking users installed before a fixed cutoff time to accept the privacy
 * policy, whose text comes from the privacy_policy.txt asset. show() returns false without showing
 * anything when install_date is after the cutoff or privacy_policy_version is already at least 1;
 * otherwise it returns true. Accepting stores version 1, so the dialog does not come back;
 * declining finishes the activity.
 */
package com.brimevo.browser.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.CheckBox;

public class PrivacyPolicyChangedDialog {

    @SuppressLint("InflateParams")
    public static boolean show(final Activity activity) {
        final SharedPreferences prefs = Utils.getNonsyncPrefs(activity);
        // A missing install_date is treated as the current time.
        if (prefs.getLong("install_date", System.currentTimeMillis()) > 1505323925582L) {
            return false;
        }

        if (prefs.getInt("privacy_policy_version", 0) >= 1) {
            return false;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.privacy_changed_title);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_privacy_policy_changed, null);
        dialog.setView(view);

        String text = "";
        try {
            text = Utils.inputStreamToString(activity.getAssets().open("privacy_policy.txt"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textView = (TextView)view.findViewById(R.id.text_view);
        textView.setText(text);

        // Back presses and outside taps cannot close it, so one of the two buttons must be
        // pressed.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.privacy_changed_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.getNonsyncPrefs(activity).edit().putInt("privacy_policy_version", 1).apply();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.privacy_changed_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining records no version, so the dialog appears again on the next show()
                // call.
                activity.finish();
            }
        });
        // The dialog's buttons exist only after show(), so disabling the positive button has to
        // happen after this call.
        final AlertDialog dialogFinal = dialog.show();

        CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
        // the positive button is enabled only while the check box is checked
        dialogFinal.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                dialogFinal.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isChecked);
            }
        });

        return true;
    }
}
