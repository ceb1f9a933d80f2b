/*
 * Shows the favorites and folders of one group, with a bar of up to five breadcrumb texts for
 * moving between groups. Data has two sources. With a ready sync account, mOnGetDataListener runs
 * a background task over the sync store. Otherwise two loaders deliver local models. Either way
 * the lists go to setData, which keeps only items whose parent is mGroupId, puts folders first and
 * hands the list to the adapter. gotoId redraws the breadcrumbs through setGroupId and then
 * reloads, and mLoadSerial makes sure only the newest sync load is shown.
 */
package com.brimevo.browser.extra_tab;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.R;
import com.brimevo.browser.adapter.FavoriteAdapter;
import com.brimevo.browser.model.FavoriteGroupModel;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.view.BrimevoWebView;
import com.brimevo.sync.AccountGeneral;
import com.brimevo.sync.SyncDataContract;
import com.calvotor.common_lib.database.LoaderCallbackContainer;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import beltedor.SyncEntity;

public class FavoriteTab extends ExtraTab {
    ListView mListView;
    FavoriteAdapter mAdapter;
    /**
     * Group being shown; 0 stands for the root in both the list and the breadcrumbs.
     */
    private int mGroupId = 0;
    /**
     * Raised by each sync load; a result is applied only if no newer load has started since.
     */
    private int mLoadSerial = 0;

    /**
     * Breadcrumb views group_text0..group_text4, filled once in init and reused by setGroupId.
     */
    private ArrayList<TextView> mTextViews = new ArrayList<>();

    /**
     * Registered with BrimevoSyncLib in init and unregistered in remove; init and gotoId also call
     * it directly.
     */
    BrimevoSyncLib.OnGetDataListener mOnGetDataListener = new BrimevoSyncLib.OnGetDataListener() {
        @Override
        public void getData() {
            new AsyncTask<Void, Void, Void>() {
                private ArrayList<FavoriteModel> mFavoriteModels;
                private ArrayList<FavoriteGroupModel> mFavoriteGroupModels;
                private int mRootId = -1;
                // The serial and target group are captured when the task is created on the calling
                // thread, not when it runs, so later changes to mGroupId do not affect this load.
                private final int mSerial = ++mLoadSerial;
                private int mLoadId = mGroupId;

                @Override
                protected Void doInBackground(Void... params) {
                    if (AccountGeneral.isAccountExistAndReady(mContext)) {
                        // Runs FavoriteModel.copy2BrimevoSyncLib before the sync store is queried.
                        FavoriteModel.copy2BrimevoSyncLib(mContext);

                        mFavoriteModels = new ArrayList<>();
                        mFavoriteGroupModels = new ArrayList<>();

                        // Group 0 stands for the root here; it is swapped for the sync store's
                        // root parent id, and mGroupId takes that value when the result is shown.
                        if (mLoadId == 0) {
                            mLoadId = FavoriteModel.getRootParentId(mContext);
                        }

                        for (SyncEntity syncEntity : SyncDataContract.getBookmarksForParent(mContext, Integer.toString(mLoadId))) {
                            try {
                                // Keeps only entries whose parent, parsed with Integer.decode,
                                // equals the group being loaded. An entry that throws while
                                // parsing or building its model is skipped by the empty catch.
                                if (isInLoadedGroup(syncEntity)) {
                                    if (syncEntity.folder) {
                                        mFavoriteGroupModels.add(new FavoriteGroupModel(mContext, syncEntity));
                                    } else {
                                        mFavoriteModels.add(new FavoriteModel(syncEntity));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Without a ready account, both lists come straight from the local tables
                        // for the requested parent.
                        mFavoriteModels = Model.getModelsByQuery(
                                mContext,
                                FavoriteModel.class,
                                "parent=?",
                                new String[]{Integer.toString(mLoadId)}
                        );
                        mFavoriteGroupModels = Model.getModelsByQuery(
                                mContext,
                                FavoriteGroupModel.class,
                                "parent=?",
                                new String[]{Integer.toString(mLoadId)}
                        );
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Drops results from older loads. If the user opens folder A, then folder B,
                    // and load A (serial 1) finishes after load B (serial 2) started, A's result
                    // is ignored.
                    if (mSerial != mLoadSerial) {
                        return;
                    }
                    // For a root load this stores the resolved sync root id, so later setData
                    // calls filter by that id rather than 0.
                    mGroupId = mLoadId;
                    setData(mFavoriteModels, mFavoriteGroupModels);
                }

                private boolean isInLoadedGroup(SyncEntity syncEntity) {
                    int parentId = Integer.decode(syncEntity.parentIdString);
                    return parentId == mLoadId;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Depends on super.init having inflated mLayout, since the list and breadcrumb views are
     * looked up in it.
     */
    @Override
    public void init(ViewGroup container, BrimevoWebView currentWebView) {
        super.init(container, currentWebView);

        mAdapter = new FavoriteAdapter();

        mListView = (ListView) mLayout.findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);

        // The loaders need an Activity's LoaderManager, so the base context of mContext must be an
        // Activity.
        Activity activity = (Activity) Utils.getBaseContext(mContext);

        // Loader ids hashCode() and hashCode() + 1 keep the two loaders apart. Results are ignored
        // while a sync account is ready, and passing null for the other list makes setData query
        // it from the local tables.
        new LoaderCallbackContainer<FavoriteModel>(
                mContext, activity.getLoaderManager(), hashCode(), FavoriteModel.class) {
            @Override
            public void onLoadComplete(ArrayList<FavoriteModel> items) {
                if (AccountGeneral.isAccountExistAndReady(mContext)) {
                    return;
                }

                setData(items, null);
            }
        };

        new LoaderCallbackContainer<FavoriteGroupModel>(
                mContext, activity.getLoaderManager(), hashCode() + 1, FavoriteGroupModel.class) {
            @Override
            public void onLoadComplete(ArrayList<FavoriteGroupModel> items) {
                if (AccountGeneral.isAccountExistAndReady(mContext)) {
                    return;
                }

                setData(null, items);
            }
        };

        BrimevoSyncLib.addOnGetDataListener(mContext, mOnGetDataListener);

        mAdapter.setOnFavoriteGroupClickListener(new FavoriteAdapter.OnFavoriteClickListener() {
            @Override
            public void onClick(int groupId) {
                gotoId(groupId);
            }
        });

        mTextViews.add((TextView) mLayout.findViewById(R.id.group_text0));
        mTextViews.add((TextView) mLayout.findViewById(R.id.group_text1));
        mTextViews.add((TextView) mLayout.findViewById(R.id.group_text2));
        mTextViews.add((TextView) mLayout.findViewById(R.id.group_text3));
        mTextViews.add((TextView) mLayout.findViewById(R.id.group_text4));

        // Starts at the root. Without an account the loaders fill the list; with one the fetch is
        // started here.
        setGroupId(0);

        if (AccountGeneral.isAccountExistAndReady(mContext)) {
            mOnGetDataListener.getData();
        }
    }

    @Override
    public void remove(BrimevoWebView currentWebView) {
        // Unregistered first, so a sync callback cannot start a load for a tab that is being torn
        // down.
        BrimevoSyncLib.removeOnGetDataListener(mOnGetDataListener);

        super.remove(currentWebView);
    }

    /**
     * A null list is read from the local tables for mGroupId. Both lists are filtered by parent
     * again, because a caller may pass one loaded for another group.
     */
    private void setData(ArrayList<FavoriteModel> favoriteModels, ArrayList<FavoriteGroupModel> favoriteGroupModels) {
        ArrayList<Model> list = new ArrayList<>();

        if (favoriteModels == null) {
            favoriteModels = Model.getModelsByQuery(
                    mContext,
                    FavoriteModel.class,
                    "parent=?",
                    new String[]{Integer.toString(mGroupId)}
            );
        }

        if (favoriteGroupModels == null) {
            favoriteGroupModels = Model.getModelsByQuery(
                    mContext,
                    FavoriteGroupModel.class,
                    "parent=?",
                    new String[]{Integer.toString(mGroupId)}
            );
        }

        for (FavoriteGroupModel model : favoriteGroupModels) {
            if (model.getParent() == mGroupId) {
                list.add(model);
            }
        }

        for (FavoriteModel model : favoriteModels) {
            if (model.getParent() == mGroupId) {
                list.add(model);
            }
        }

        // Folders come before favorites; inside each kind the order is by sortorder, then by title
        // ignoring case. For example, folder "b" (order 1), favorite "a" (order 0) and folder "A"
        // (order 1) sort as "A", "b", "a". Any other pair of Model types compares equal.
        Collections.sort(list, new Comparator<Model>() {
            @Override
            public int compare(Model lhs, Model rhs) {
                if (lhs instanceof FavoriteGroupModel) {
                    if (rhs instanceof FavoriteModel) {
                        return -1;
                    }

                    FavoriteGroupModel lhg = (FavoriteGroupModel) lhs;
                    FavoriteGroupModel rhg = (FavoriteGroupModel) rhs;

                    int result = Utils.compareInt(lhg.getSortorder(), rhg.getSortorder());
                    if (result != 0) {
                        return result;
                    }
                    return Utils.compareStringIgnoreCase(lhg.getTitle(), rhg.getTitle());
                } else if (lhs instanceof FavoriteModel) {
                    if (rhs instanceof FavoriteGroupModel) {
                        return 1;
                    }

                    FavoriteModel lhm = (FavoriteModel) lhs;
                    FavoriteModel rhm = (FavoriteModel) rhs;

                    int result = Utils.compareInt(lhm.getSortorder(), rhm.getSortorder());
                    if (result != 0) {
                        return result;
                    }
                    return Utils.compareStringIgnoreCase(lhm.getTitle(), rhm.getTitle());
                }

                return 0;
            }
        });

        mAdapter.setData(list);
    }

    /**
     * Builds the breadcrumb path by walking parent ids from groupId upward and inserting each
     * title at the front, then puts the root entry with id 0 first.
     */
    private void setGroupId(int groupId) {
        mGroupId = groupId;

        ArrayList<StringItem> stringItems = new ArrayList<>();

        if (AccountGeneral.isAccountExistAndReady(mContext)) {
            SyncEntity syncEntity = BrimevoSyncLib.getById(mContext, Integer.toString(groupId));
            // Any exception ends the walk, and the entries gathered so far are kept.
            try {
                FavoriteGroupModel model = new FavoriteGroupModel(mContext, syncEntity);
                while (model != null) {
                    stringItems.add(
                            0,
                            new StringItem(
                                    model.getTitle(),
                                    model.getId()
                            )
                    );

                    syncEntity = BrimevoSyncLib.getById(mContext, Integer.toString(model.getParent()));
                    model = new FavoriteGroupModel(mContext, syncEntity);
                }
            } catch (Exception e) {
            }
        } else {
            FavoriteGroupModel model = Model.getModelById(mContext, FavoriteGroupModel.class, Integer.toString(groupId));
            // The walk ends when getModelById returns null for a parent id.
            while (model != null) {
                stringItems.add(
                        0,
                        new StringItem(
                                model.getTitle(),
                                model.getId()
                        )
                );

                model = Model.getModelById(mContext, FavoriteGroupModel.class, Integer.toString(model.getParent()));
            }
        }

        stringItems.add(
                0,
                new StringItem(
                        mContainer.getResources().getString(R.string.favorite_sync_root),
                        0
                )
        );

        // For root > A > B, views 0 and 1 show " >" and are clickable, view 2 shows B as the
        // current group and is not clickable, and views 3 and 4 are hidden. A path with more than
        // five entries shows only its first five, so none of them is styled as current.
        for (int i = 0; i < mTextViews.size(); i++) {
            TextView textView = mTextViews.get(i);

            if (i >= stringItems.size()) {
                textView.setVisibility(View.GONE);
                textView.setTag(null);
                textView.setOnClickListener(null);
            } else {
                textView.setVisibility(View.VISIBLE);
                StringItem stringItem = stringItems.get(i);
                // The group id stored here is read back by onGroupTextClick.
                textView.setTag(stringItem.id);

                if (i == stringItems.size() - 1) {
                    textView.setText(stringItem.title);
                    textView.setTextColor(mContext.getResources().getColor(R.color.menu_item_color));
                    textView.setOnClickListener(null);
                } else {
                    textView.setText(stringItem.title + "  >");
                    textView.setTextColor(mContainer.getResources().getColor(R.color.separator));
                    textView.setOnClickListener(onGroupTextClick);
                }
            }
        }

        // Posted so the scroll runs after the new texts have been laid out, which keeps the
        // rightmost entry, the current group, in view. The null check covers a tab removed before
        // the post runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mLayout != null) {
                    HorizontalScrollView horizontalScrollView = (HorizontalScrollView) mLayout.findViewById(R.id.horz_scroller);
                    horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        });
    }

    /**
     * Redraws the breadcrumbs at once, then reloads. The list changes when the load finishes, for
     * sync loads only if it is still the newest.
     */
    private void gotoId(int groupId) {
        setGroupId(groupId);
        mOnGetDataListener.getData();
    }

    private View.OnClickListener onGroupTextClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Only visible, clickable breadcrumbs have this listener, so the tag holds a group id
            // here.
            Integer id = (Integer) v.getTag();
            gotoId(id);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.extra_favorite;
    }

    /**
     * One breadcrumb entry: the shown title and the group id to open when it is clicked.
     */
    class StringItem {
        String title;
        int id;

        public StringItem(String title, int id) {
            this.title = title;
            this.id = id;
        }
    }
}
