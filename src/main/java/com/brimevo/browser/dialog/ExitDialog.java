package com.brimevo.browser.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brimevo.browser.R;

/**
 * Asks before the browser closes. Only OK reaches the listener; Cancel, Back or an outside tap
 * keep the browser open.
 */
public class ExitDialog {

    public interface OnOkListener {
        void onOk();
    }

    public static void show(Activity activity, final OnOkListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.exit_dialog_title);
        builder.setMessage(R.string.exit_dialog_message);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onOk();
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);

        builder.show();
    }
}
