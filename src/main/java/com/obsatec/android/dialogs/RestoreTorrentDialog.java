/*
 * Shows a multi-choice AlertDialog over a list of keys copied from the map. A parallel array of
 * flags records which items are ticked: the item listener updates it, and the OK handler reads it
 * to build a new map of the chosen torrents.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks which unfinished torrents of the last run resume; all are ticked at first. OK gives the
 * ticked ones, Cancel gives none. Without an activity to show it on (the service started at boot)
 * the answer is Cancel, so every torrent comes back paused.
 */
public class RestoreTorrentDialog {

    public interface OnRestoreTorrentDialogListener {
        void onOk(HashMap<String, MediaGetTorrentContainer> files);

        void onCancel();
    }

    public static void show(Context context, final HashMap<String, MediaGetTorrentContainer> torrents, final OnRestoreTorrentDialogListener listener) {
        // A context that is not an Activity falls back to the main activity held by the
        // application.
        Activity activity = context instanceof Activity ? (Activity) context : BrimevoApplication.getMainActivity();
        // A finishing activity counts as no activity, so the listener hears onCancel at once and
        // no dialog is shown.
        if (activity == null || activity.isFinishing()) {
            listener.onCancel();
            return;
        }

        // Keys are fixed in one list so that index i means the same torrent in names, checked and
        // the OK loop.
        final ArrayList<String> keys = new ArrayList<>(torrents.keySet());
        CharSequence[] names = new CharSequence[keys.size()];
        final boolean[] checked = new boolean[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            MediaGetTorrentContainer torrentContainer = torrents.get(keys.get(i));
            // An empty content name falls back to the key; for example, a container under key k
            // with an empty ContentName shows as k.
            names[i] = Utils.isStringEmpty(torrentContainer.ContentName) ? keys.get(i) : torrentContainer.ContentName;
            checked[i] = true;
        }

        // The dialog is not cancelable, so back and outside taps do nothing and the listener hears
        // only from OK or Cancel.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.torrent_restore_title)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Updates the shared array that the OK handler reads.
                        checked[which] = isChecked;
                    }
                })
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new map is built, so the caller's map is left untouched; with nothing
                        // ticked, onOk gets an empty map instead of onCancel.
                        HashMap<String, MediaGetTorrentContainer> chosen = new HashMap<>();
                        for (int i = 0; i < keys.size(); i++) {
                            if (checked[i]) chosen.put(keys.get(i), torrents.get(keys.get(i)));
                        }
                        listener.onOk(chosen);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
