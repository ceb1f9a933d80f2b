/*
 * Creates a favorite folder with a title under a parent picked through
 * SelectFavoriteGroupActivity. The parent starts as the last one stored in preferences and is
 * updated through setFolderId, both from onCreate and from the picker's result code. On save the
 * folder is built on a background thread. It goes through its syncTree call when a sync account is
 * ready, or is inserted into the local database otherwise, and the screen closes once that
 * returns.
 */
package com.brimevo.browser.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.FavoriteGroupModel;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.sync.AccountGeneral;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import beltedor.SyncEntity;

/**
 * Creates a folder under a chosen parent. It is always started for result with request code
 * ActivityResult.NewFavoriteGroupActivity.
 */
@SuppressLint("StaticFieldLeak")
public class NewFavoriteGroupActivity extends AppActivity {
    /**
     * A separate preferences file from the favorite screen, so each screen remembers its own last
     * parent under the key "folder".
     */
    private static final String PREFERNCES_NAME = "NEW_FAVORITE_GROUP";

    public static void show(final Activity activity) {
        final Intent intent = new Intent(activity.getApplicationContext(), NewFavoriteGroupActivity.class);
        activity.startActivityForResult(intent, ActivityResult.NewFavoriteGroupActivity);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        SchemeSelectDialog.setActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_favorite_group);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mTitleEditText = findViewById(R.id.edit_text);
        // The default name is selected so that typing replaces it at once.
        mTitleEditText.setText(R.string.favorite_new_group_name);
        mTitleEditText.selectAll();

        mFolderEditText = findViewById(R.id.edit_text2);
        mFolderEditText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                // The current parent id is handed to the picker, and the pick comes back as the
                // result code.
                SelectFavoriteGroupActivity.show(NewFavoriteGroupActivity.this, mFolderId);
            }
        });


        // A new group starts under the last used parent, and setFolderId falls back to the root if
        // that no longer resolves.
        final SharedPreferences preferences = getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);

        setFolderId(preferences.getInt("folder", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.save_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.save_menu_item:
                final String title = mTitleEditText.getText().toString();
                // An empty title consumes the tap and leaves the screen open.
                if (!Utils.isStringEmpty(title)) {
                    if (!AccountGeneral.isAccountExistAndReady(this)) {
                        // Without a sync account, the parent climbs until its level is below
                        // FavoriteGroupModel.MAX_LEVEL. This is one stricter than the favorite
                        // screen, which stops at MAX_LEVEL or less.
                        while (FavoriteGroupModel.getModelLevel(this, mFolderId) >= FavoriteGroupModel.MAX_LEVEL) {
                            mFolderId = FavoriteGroupModel.getParentId(this, mFolderId);
                        }
                    }

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(final Void... params) {
                            // title is the value captured at tap time, while mFolderId is read
                            // when the task actually runs.
                            final FavoriteGroupModel model = new FavoriteGroupModel();
                            model.setTitle(title);
                            model.setSortorder(0);
                            model.setParent(mFolderId);

                            if (AccountGeneral.isAccountExistAndReady(NewFavoriteGroupActivity.this)) {
                                // With sync, a parent of 0 is passed as is; unlike the favorite
                                // screen, it is not swapped for the mobile root id.
                                model.syncTree(NewFavoriteGroupActivity.this);
                            } else {
                                // A plain insert is used because this screen only ever creates a
                                // new folder.
                                Model.insertModelInDb(model, NewFavoriteGroupActivity.this);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Void result) {
                            // The screen closes only after the background write has returned.
                            finish();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Negative result codes, such as RESULT_OK (-1), carry no folder and are ignored. Codes of
        // 0 and above are taken as a parent id.
        if (requestCode == ActivityResult.SelectFavoriteGroupActivity && resultCode >= 0) {
            setFolderId(resultCode);
        }
    }

    /**
     * Resolves id to a folder on a background thread and shows its title. When the id is missing
     * or not a folder, it falls back to 0 with the sync root label. The outcome is stored as the
     * next default, and until it completes mFolderId keeps its previous value.
     */
    private void setFolderId(final int id) {
        new AsyncTask<Void, Void, Void>() {
            // Passes the folder found by the lookup from doInBackground to onPostExecute.
            private FavoriteGroupModel mModel;

            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    if (AccountGeneral.isAccountExistAndReady(NewFavoriteGroupActivity.this)) {
                        final SyncEntity model = BrimevoSyncLib.getFavoriteById(NewFavoriteGroupActivity.this, id);
                        if (model != null && model.folder) {
                            mModel = new FavoriteGroupModel(NewFavoriteGroupActivity.this, model);
                        }
                    } else {
                        mModel = Model.getModelById(NewFavoriteGroupActivity.this, FavoriteGroupModel.class, Integer.toString(id));
                    }
                } catch (Exception ignored) {  }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                if (null == mModel) {
                    mFolderId = 0;
                    // Here the root is labelled with the sync root string, while the favorite
                    // screen uses its own root label.
                    mFolderEditText.setText(getString(R.string.favorite_sync_root));
                } else {
                    mFolderId = id;
                    mFolderEditText.setText(mModel.getTitle());
                }

                final SharedPreferences.Editor editor = getSharedPreferences(NewFavoriteGroupActivity.PREFERNCES_NAME, Context.MODE_PRIVATE).edit();
                editor.putInt("folder", mFolderId);
                editor.apply();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Parent of the new folder, where 0 is the root.
     */
    private int mFolderId = 0;

    private EditText mTitleEditText;
    private EditText mFolderEditText;
}
