/*
 * Builds a one-button AlertDialog on the given activity; nothing is kept or returned.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.brimevo.browser.R;

/**
 * Shows the licence text of the torrent engine.
 */
public class LibtorrentLicense {

    public static void show(Activity activity) {
        // The OK button has a null listener, so a tap only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.libtorrent_license_title)
                .setMessage(R.string.libtorrent_license_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
