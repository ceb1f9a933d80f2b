/*
 * Collects a title, URL and folder for a favorite and saves it. When a sync account is ready it
 * saves through the sync library, otherwise into the local database. create hands over the decoded
 * URL, the title and an optional icon, and edit hands over only an id, which onCreate then loads
 * on a background thread. The folder field opens SelectFavoriteGroupActivity, whose result code
 * comes back as a folder id and goes through setFolderId, which also stores it in preferences.
 * Saving runs on a background thread and closes the screen afterwards, and finish removes any
 * temporary icon file.
 */
package com.brimevo.browser.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.sync.AccountGeneral;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import beltedor.SyncEntity;

/**
 * Creates a favorite (type 0) or edits one (type 1) and lets the user pick its folder. It is
 * always started for result with request code ActivityResult.NewFavoriteActivity.
 */
@SuppressLint("StaticFieldLeak")
public class NewFavoriteActivity extends AppActivity {
    /**
     * Name of the preferences file that keeps the last used folder under the key "folder".
     */
    private static final String PREFERNCES_NAME = "NEW_FAVORITE";

    public static void create(
            final Activity activity,
            final String url,
            final String title,
            final Bitmap bitmap) {
        final Intent intent = new Intent(activity.getApplicationContext(), NewFavoriteActivity.class);
        final Bundle extras = new Bundle();
        extras.putInt("type", 0);
        // The URL passes through Utils.decodePunycodeUrl before it is shown in the field.
        extras.putString("url", Utils.decodePunycodeUrl(url));
        extras.putString("title", title);

        if (bitmap != null) {
            // Bitmaps under 500000 bytes go straight into the extras. Larger ones are written as
            // PNG to a temp file in the cache dir and only the path travels, which keeps the
            // intent bundle small. For example, a 400x400 ARGB_8888 icon is 640000 bytes and takes
            // the file path.
            if (bitmap.getByteCount() < 500000) {
                extras.putParcelable("bitmap", bitmap);
            } else {
                File file = null;
                try {
                    file = File.createTempFile(Utils.createUUID(), ".png", activity.getCacheDir());
                    final FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // The finally block closes the stream even if compress throws. The outer catch
                    // then deletes the partial file, and the favorite opens without an icon.
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                    }
                    extras.putString("bitmapFileName", file.getAbsolutePath());
                } catch (Throwable e) {
                    Utils.printStackTrace(e);
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, ActivityResult.NewFavoriteActivity);
    }

    public static void edit(final Activity activity, final int id) {
        final Intent intent = new Intent(activity.getApplicationContext(), NewFavoriteActivity.class);
        final Bundle extras = new Bundle();
        extras.putInt("type", 1);
        // Only the id travels; onCreate loads the favorite itself.
        extras.putInt("favoriteId", id);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, ActivityResult.NewFavoriteActivity);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the layout inflates with it.
        SchemeSelectDialog.setActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_favorite);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mTitleEditText = findViewById(R.id.edit_text);
        mTitleEditText.setText(R.string.favorite_new_group_name);
        mTitleEditText.selectAll();

        mFolderEditText = findViewById(R.id.edit_text2);
        mFolderEditText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The current mFolderId is passed to the picker, and the chosen id comes back as
                // the result code in onActivityResult.
                SelectFavoriteGroupActivity.show(NewFavoriteActivity.this, mFolderId);
            }
        });

        mUrlEditText = findViewById(R.id.edit_text3);

        mTitleEditText.setText("");
        mFolderEditText.setText("");
        mUrlEditText.setText("");

        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing "type" reads as 0, so such an intent is handled as a new favorite.
                mType = extras.getInt("type");

                if (mType == 0) {
                    mTitleEditText.setText(extras.getString("title"));
                    mUrlEditText.setText(extras.getString("url"));
                    // Any failure while loading the icon is swallowed, and the favorite is then
                    // saved without one.
                    try {
                        if (extras.containsKey("bitmap")) {
                            mBitmap = extras.getParcelable("bitmap");
                        } else if (extras.containsKey("bitmapFileName")) {
                            mBitmap = BitmapFactory.decodeFile(extras.getString("bitmapFileName"));
                        }
                    } catch (Throwable ignored) { }
                    // A new favorite starts in the last used folder. setFolderId falls back to the
                    // root if that folder no longer resolves.
                    final SharedPreferences preferences = getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);
                    setFolderId(preferences.getInt("folder", 0));
                } else if (mType == 1) {
                    final int id = extras.getInt("favoriteId");
                    // With a ready sync account, local favorites are first copied into the sync
                    // library and the id is then looked up there, with folder entries skipped.
                    // Without an account, the model is read from the local table by id. Any
                    // exception leaves mModel null.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(final Void... params) {
                            if (AccountGeneral.isAccountExistAndReady(NewFavoriteActivity.this)) {
                                try {
                                    FavoriteModel.copy2BrimevoSyncLib(NewFavoriteActivity.this);
                                    final SyncEntity item = BrimevoSyncLib.getFavoriteById(NewFavoriteActivity.this, id);
                                    if (item != null && !item.folder) {
                                        mModel = new FavoriteModel(item);
                                    }
                                } catch (Exception e) {  }
                            } else {
                                mModel = Model.getModelById(NewFavoriteActivity.this, FavoriteModel.class, Integer.toString(id));
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Void result) {
                            // If no favorite was found, the fields stay empty and a later save
                            // leaves the screen open, because mModel stays null.
                            if (null != mModel) {
                                mTitleEditText.setText(mModel.getTitle());
                                mUrlEditText.setText(mModel.getUrl());
                                setFolderId(mModel.getParent());
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The edit title is set right away, before loading finishes.
                    if (actionBar != null) {
                        actionBar.setTitle(R.string.favorite_new_activity2);
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // The temp icon file written by create is removed whenever the screen closes, whether
        // through save, Up or back.
        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("bitmapFileName")) {
                try {
                    new File(extras.getString("bitmapFileName")).delete();
                } catch (Exception ignored) { }
            }
        }
        super.finish();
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
                final String url = mUrlEditText.getText().toString();

                // Title and URL must both be non-empty. Otherwise the tap is consumed and the
                // screen stays open.
                if (!Utils.isStringEmpty(title) && !Utils.isStringEmpty(url)) {
                    // Without a sync account, the folder climbs to its parents until its level is
                    // FavoriteGroupModel.MAX_LEVEL or less.
                    if (!AccountGeneral.isAccountExistAndReady(this)) {
                        while (FavoriteGroupModel.getModelLevel(this, mFolderId) > FavoriteGroupModel.MAX_LEVEL) {
                            mFolderId = FavoriteGroupModel.getParentId(this, mFolderId);
                        }
                    }

                    // In create mode a fresh model is built on every save. In edit mode the loaded
                    // model is updated in place.
                    switch (mType) {
                        case 0:
                            // A new favorite gets sort order 0, and the icon only if one was
                            // handed over.
                            mModel = new FavoriteModel();
                            mModel.setTitle(title);
                            mModel.setUrl(url);
                            mModel.setSortorder(0);
                            if (mBitmap != null) {
                                mModel.setFavorite(mBitmap);
                            }
                            mModel.setParent(mFolderId);
                            break;
                        case 1:
                            if (null != mModel) {
                                mModel.setTitle(title);
                                mModel.setUrl(url);
                                mModel.setParent(mFolderId);
                            }
                            break;
                    }
                    // mModel can be null here only in edit mode, when the load failed or has not
                    // finished yet. In that case nothing is written and the screen stays open.
                    if (null != mModel) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(final Void... params) {
                                if (AccountGeneral.isAccountExistAndReady(NewFavoriteActivity.this)) {
                                    // Folder 0 means the root. With sync it is replaced by the
                                    // mobile root id from FavoriteModel before the write.
                                    if (mFolderId == 0) {
                                        mFolderId = FavoriteModel.getMobileRootParentId(NewFavoriteActivity.this);
                                    }
                                    // An id of 0 or -1 means the favorite is not stored yet, so
                                    // the whole tree is synced. An existing entry gets its title,
                                    // URL and folder copied onto the stored sync entity.
                                    if (mModel.getId() == 0 || mModel.getId() == -1) {
                                        mModel.setParent(mFolderId);
                                        mModel.syncTree(NewFavoriteActivity.this);
                                    } else {
                                        // For a stored favorite, only the title, URL and parent
                                        // string are overwritten on the sync entity before
                                        // commitBookmark. If the entity is missing or lacks
                                        // bookmark specifics, it is skipped without notice, but
                                        // the screen still closes.
                                        final SyncEntity item = BrimevoSyncLib.getFavoriteById(NewFavoriteActivity.this, mModel.getId());
                                        if (item != null && item.specifics != null && item.specifics.bookmark != null) {
                                            item.specifics.bookmark.title = title;
                                            item.specifics.bookmark.url = url;
                                            // The sync entity keeps its parent as a decimal
                                            // string.
                                            item.parentIdString = Integer.toString(mFolderId);
                                            BrimevoSyncLib.commitBookmark(NewFavoriteActivity.this, item);
                                        }
                                    }
                                } else {
                                    Model.updateOrInsertModelInDb(mModel, NewFavoriteActivity.this);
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
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Negative result codes, such as RESULT_OK (-1), carry no folder and are ignored. Codes of
        // 0 and above are taken as a folder id.
        if (requestCode == ActivityResult.SelectFavoriteGroupActivity && resultCode >= 0) {
            setFolderId(resultCode);
        }
    }

    /**
     * Resolves an id to a folder and shows its title, or falls back to id 0 with the root label
     * when it is missing or not a folder. The result is persisted as the next default. It runs
     * asynchronously, so a save before it completes uses the previous mFolderId.
     */
    private void setFolderId(final int id) {
        new AsyncTask<Void, Void, Void>() {
            // Passes the looked-up folder from doInBackground to onPostExecute. It shadows the
            // activity's own mModel.
            private FavoriteGroupModel mModel;

            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    if (AccountGeneral.isAccountExistAndReady(NewFavoriteActivity.this)) {
                        final SyncEntity model = BrimevoSyncLib.getFavoriteById(NewFavoriteActivity.this, id);
                        // With sync, an id that resolves to a non-folder entry counts as not
                        // found.
                        if (model != null && model.folder) {
                            mModel = new FavoriteGroupModel(NewFavoriteActivity.this, model);
                        }
                    } else {
                        mModel = Model.getModelById(NewFavoriteActivity.this, FavoriteGroupModel.class, Integer.toString(id));
                    }
                } catch (Exception ignored) {  }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // onPostExecute runs on the UI thread, so mFolderId and the field change together
                // there. The stored preference is the resolved id, so an id that no longer
                // resolves is saved as 0 for next time.
                if (null == mModel) {
                    mFolderId = 0;
                    mFolderEditText.setText(getString(R.string.favorite_root_group));
                } else {
                    mFolderId = id;
                    mFolderEditText.setText(mModel.getTitle());
                }

                final SharedPreferences.Editor editor = getSharedPreferences(NewFavoriteActivity.PREFERNCES_NAME, Context.MODE_PRIVATE).edit();
                editor.putInt("folder", mFolderId);
                editor.apply();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Mode read from the "type" extra. It picks the branch both in onCreate and on save.
     */
    private int mType = 0;
    /**
     * Target folder id, where 0 is the root. It is changed by setFolderId, by the level climb on
     * save, and by the sync root lookup.
     */
    private int mFolderId = 0;

    /**
     * The favorite being saved: loaded in edit mode, built fresh on save in create mode.
     */
    private FavoriteModel mModel;

    /**
     * Icon handed over by create, either directly or decoded from the temp file.
     */
    private Bitmap mBitmap = null;

    private EditText mTitleEditText;
    private EditText mFolderEditText;
    private EditText mUrlEditText;
}
