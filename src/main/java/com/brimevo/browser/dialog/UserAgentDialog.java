/*
 * Lets the user edit the browser's user agent string and serves the current value to other code.
 * The value is cached in a static field. It is read lazily from the default shared preferences key
 * "userAgent", with BrimevoWebView.getUserAgent as the fallback. On change it is written back to
 * both the cache and the preferences, after which the TabManager is told to apply it. Both
 * accessors lock mSyncObj so the cache and the stored value change together.
 */
package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.view.BrimevoWebView;

public class UserAgentDialog {

    private static String mUserAgent;
    private static final Object mSyncObj = new Object();

    public static void show(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.user_agent_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_user_agent, null);
        builder.setView(view);

        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        // The field is prefilled with the current value, so pressing OK without edits saves it
        // unchanged; an empty field is saved as an empty string.
        editText.setText(getUserAgent(context));

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setUserAgent(context, editText.getText().toString());
            }
        });

        builder.setNeutralButton(R.string.user_agent_default, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores the WebView default explicitly rather than removing the preference key.
                setUserAgent(context, BrimevoWebView.getUserAgent());
            }

        });

        builder.setNegativeButton(R.string.Cancel, null);

        builder.show();
    }

    public static String getUserAgent(final Context context) {
        synchronized (mSyncObj) {
            // The value is loaded only once; afterwards only setUserAgent changes the cached
            // value.
            if (mUserAgent == null) {
                String defUserAgent = BrimevoWebView.getUserAgent();
                mUserAgent = PreferenceManager.getDefaultSharedPreferences(context).getString("userAgent", defUserAgent);
            }
            return mUserAgent;
        }
    }

    private static void setUserAgent(Context context, String userAgent) {
        synchronized (mSyncObj) {
            // The cache is updated first, so getUserAgent already returns the new value while
            // changeUserAgent runs.
            mUserAgent = userAgent;

            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("userAgent", userAgent).apply();
            TabManager tabManager = BrimevoApplication.getTabManager();
            // The tab manager can be absent, in which case only the stored value changes.
            if (tabManager != null)
                tabManager.changeUserAgent();
        }
    }
}
