package com.brimevo.browser.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.R;
import com.brimevo.browser.adapter.FavoriteGroupAdapter;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.FavoriteGroupModel;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.sync.AccountGeneral;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;

import java.util.ArrayList;

import beltedor.SyncEntity;

/**
 * Folder picker, started for result with request code ActivityResult.SelectFavoriteGroupActivity.
 * The chosen folder id comes back as the result code, 0 for the root. Leaving without a choice
 * answers the folder it was opened with.
 */
@SuppressLint("StaticFieldLeak")
public class SelectFavoriteGroupActivity extends AppActivity {

    public static void show(final Activity activity, final int currentGroupId) {
        final Intent intent = new Intent(activity.getApplicationContext(), SelectFavoriteGroupActivity.class);
        intent.putExtra("currentGroupId", currentGroupId);
        activity.startActivityForResult(intent, ActivityResult.SelectFavoriteGroupActivity);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        SchemeSelectDialog.setActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_favorite_group);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mCurrentGroupId = getIntent().getIntExtra("currentGroupId", 0);
        setResult(mCurrentGroupId);

        mAdapter = new FavoriteGroupAdapter();
        mAdapter.setOnCheckItemListener(new FavoriteGroupAdapter.OnCheckItemListener() {
            @Override
            public void onCheck(final FavoriteGroupModel model) {
                select(model.getId());
            }
        });

        // The adapter drops the tree's root, so the root is offered as a header row of its own.
        final ListView listView = findViewById(R.id.list_view);
        final View rootView = getLayoutInflater().inflate(R.layout.item_favorite_group0, listView, false);
        ((TextView) rootView.findViewById(R.id.text_view)).setText(R.string.favorite_sync_root);
        final RadioButton rootRadioButton = rootView.findViewById(R.id.radio_button);
        rootRadioButton.setChecked(mCurrentGroupId == 0);
        final View.OnClickListener onRootClick = new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                select(0);
            }
        };
        rootView.setOnClickListener(onRootClick);
        rootRadioButton.setOnClickListener(onRootClick);
        listView.addHeaderView(rootView);
        listView.setAdapter(mAdapter);

        findViewById(R.id.new_group_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                NewFavoriteGroupActivity.show(SelectFavoriteGroupActivity.this);
            }
        });

        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A folder made in NewFavoriteGroupActivity shows up once the list is read again.
        if (requestCode == ActivityResult.NewFavoriteGroupActivity) {
            loadData();
        }
    }

    private void select(final int id) {
        setResult(id);
        finish();
    }

    /**
     * Reads the folders from the sync store when an account is ready, otherwise from the local
     * table, and shows those no deeper than FavoriteGroupModel.MAX_LEVEL.
     */
    private void loadData() {
        new AsyncTask<Void, Void, ArrayList<FavoriteGroupModel>>() {
            @Override
            protected ArrayList<FavoriteGroupModel> doInBackground(final Void... params) {
                ArrayList<FavoriteGroupModel> models = new ArrayList<>();
                if (AccountGeneral.isAccountExistAndReady(SelectFavoriteGroupActivity.this)) {
                    for (SyncEntity syncEntity : BrimevoSyncLib.getFavoritesFolder(SelectFavoriteGroupActivity.this)) {
                        try {
                            // The permanent root and deleted entities throw and are skipped.
                            models.add(new FavoriteGroupModel(SelectFavoriteGroupActivity.this, syncEntity));
                        } catch (Exception ignored) { }
                    }
                } else {
                    models = Model.getAllModelsFromDB(SelectFavoriteGroupActivity.this, FavoriteGroupModel.class);
                }
                return capLevel(models);
            }

            @Override
            protected void onPostExecute(final ArrayList<FavoriteGroupModel> models) {
                mAdapter.setData(SelectFavoriteGroupActivity.this, models);
                mAdapter.setSelected(mCurrentGroupId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps the folders whose level is at most MAX_LEVEL. A folder whose parent is not in the list
     * is top level (level 0), as in FavoriteGroupModel.getModelLevel; the walk also stops a parent
     * cycle.
     */
    private static ArrayList<FavoriteGroupModel> capLevel(final ArrayList<FavoriteGroupModel> models) {
        final SparseIntArray parents = new SparseIntArray();
        for (FavoriteGroupModel model : models) {
            parents.put(model.getId(), model.getParent());
        }
        final ArrayList<FavoriteGroupModel> result = new ArrayList<>(models.size());
        for (FavoriteGroupModel model : models) {
            int level = 0;
            int parent = model.getParent();
            while (level <= FavoriteGroupModel.MAX_LEVEL && parents.indexOfKey(parent) >= 0) {
                parent = parents.get(parent);
                level++;
            }
            if (level <= FavoriteGroupModel.MAX_LEVEL) {
                result.add(model);
            }
        }
        return result;
    }

    private int mCurrentGroupId = 0;

    private FavoriteGroupAdapter mAdapter;
}
