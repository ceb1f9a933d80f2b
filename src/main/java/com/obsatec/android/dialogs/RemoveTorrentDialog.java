/*
 * One checkbox item and its state live in a one-element array that the click handlers share. Only
 * the positive button acts, and the negative one just closes the dialog.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obsatec.android.service.BrimevoDownloadService;
import com.brimevo.browser.R;

/**
 * Confirms removing a torrent from the list, with a choice to delete its downloaded files too;
 * after the removal the listener is told.
 */
public class RemoveTorrentDialog {

    public interface OnOkClickListener {
        void onOkClick();
    }

    public static void show(final Activity activity, final String fileName, String contentName, final OnOkClickListener listener) {
        // Kept as an array so the anonymous listeners can change it; it also gives the checkbox
        // its starting unchecked state.
        final boolean[] isDeleteFiles = {false};
        new AlertDialog.Builder(activity)
                .setTitle(contentName)
                .setMultiChoiceItems(new CharSequence[]{activity.getString(R.string.torrent_remove_with_files)}, isDeleteFiles,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Only one item exists, so which is always 0 here.
                                isDeleteFiles[which] = isChecked;
                            }
                        })
                .setPositiveButton(R.string.torrent_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service gets 1 to delete the files as well, or 0 to keep them. The
                        // listener, if not null, is called right after.
                        BrimevoDownloadService.RemoveTorrent(activity, fileName, isDeleteFiles[0] ? 1 : 0);
                        if (listener != null) listener.onOkClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
