/*
 * Lets the user rename a favorites folder, starting from its current title. On OK, a background
 * task writes the new title either into the synced bookmark entity, when a sync account exists and
 * is ready, or otherwise into the local database model. The dialog does not wait for the write or
 * report its outcome.
 */
package com.brimevo.browser.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.R;
import com.brimevo.browser.model.FavoriteGroupModel;
import com.brimevo.sync.AccountGeneral;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import beltedor.SyncEntity;

public class RenameFavoriteGroupDialog {

    @SuppressLint("InflateParams")
    public static void show(final Context context, final FavoriteGroupModel model) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.favorite_edit_folder);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_rename_favorite_group, null);
        dialog.setView(view);

        final EditText editText = (EditText)view.findViewById(R.id.edit_text);
        editText.setText(model.getTitle());

        dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String title = editText.getText().toString();

                // An empty entry is ignored and the old title stays.
                if (!Utils.isStringEmpty(title)) {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            boolean syncActive = AccountGeneral.isAccountExistAndReady(context);
                            // With sync active, only the sync entity changes; the model object
                            // passed in keeps its old title.
                            if (syncActive) {
                                SyncEntity entity = BrimevoSyncLib.getFavoriteById(context, model.getId());
                                // When the entity or its bookmark part is missing, nothing is
                                // written.
                                if (entity != null && entity.specifics != null && entity.specifics.bookmark != null) {
                                    entity.specifics.bookmark.title = title;
                                    BrimevoSyncLib.commitBookmark(context, entity);
                                }
                            } else {
                                model.setTitle(title);
                                Model.updateOrInsertModelInDb(model, context);
                            }

                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        // This listener does nothing, so the button only closes the dialog.
        dialog.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();
    }
}
