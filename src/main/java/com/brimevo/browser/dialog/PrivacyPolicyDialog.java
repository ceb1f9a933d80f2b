/*
 * Shows a read-only dialog with either the privacy policy or the terms, loaded from app assets,
 * which the OK button closes.
 */
package com.brimevo.browser.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

public class PrivacyPolicyDialog {

    @SuppressLint("InflateParams")
    public static void show(Context context, boolean privacyPolicy) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // One flag picks both the title and the asset, so the two always match.
        dialog.setTitle(privacyPolicy ? R.string.privacy_dialog_title : R.string.privacy_dialog_title2);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_privacy_policy, null);
        dialog.setView(view);

        String text = "";
        try {
            // A missing or unreadable asset leaves the text empty, and the dialog still shows.
            text = Utils.inputStreamToString(context.getAssets().open(privacyPolicy ? "privacy_policy.txt" : "terms.txt"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textView = (TextView)view.findViewById(R.id.text_view);
        textView.setText(text);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
