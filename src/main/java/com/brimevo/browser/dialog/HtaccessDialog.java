package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.model.KeyStoreModel;

/**
 * Asks for HTTP authentication credentials for a host and realm, prefilled from stored values for
 * that host.
 */
public class HtaccessDialog {

    public static interface OnHtaccessResultListener {
        void ok(final String login, final String pass);
        void cancel();
    }

    public static void show(final Context context, final String host, final String realm, final OnHtaccessResultListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.htaccess_title);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_htaccess, null);
        dialog.setView(view);

        TextView textView = (TextView)view.findViewById(R.id.text_view);
        String text = context.getString(R.string.htaccess_text);
        // The htaccess_text format takes the host first and the realm second.
        text = String.format(text, host, realm);
        textView.setText(text);

        final EditText loginEditText = (EditText)view.findViewById(R.id.login_edit_text);
        final EditText passEditText = (EditText)view.findViewById(R.id.pass_edit_text);

        KeyStoreModel model = KeyStoreModel.getLoginPass(context, host);
        if (model != null) {
            loginEditText.setText(model.getLogin());
            passEditText.setText(model.getPass());
        }

        dialog.setPositiveButton(R.string.htaccess_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String login = loginEditText.getText().toString();
                String pass = passEditText.getText().toString();
                // The listener gets the credentials before they are stored. Every OK stores them
                // under the host, even when empty.
                listener.ok(login, pass);
                KeyStoreModel.setLoginPass(context, host, login, pass, host, "", "");
            }
        });
        // This button and dismissing with back or an outside tap both call cancel().
        dialog.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });

        dialog.show();
    }
}
