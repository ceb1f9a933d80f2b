/*
 * Backs a list of bookmarks and bookmark folders. Each row shows a title and icon, and taps and
 * long presses are handled here. setData takes a mixed list of models, drops repeated bookmark
 * URLs, and refreshes the list. A tap opens a bookmark or passes a folder's id to the listener. A
 * long press shows a popup with open, edit and delete actions. Deletes run on a background thread.
 * When an account is ready, they mark the synced entity as deleted; otherwise they remove the data
 * locally.
 */
package com.brimevo.browser.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.R;
import com.brimevo.browser.activity.NewFavoriteActivity;
import com.brimevo.browser.dialog.RenameFavoriteGroupDialog;
import com.brimevo.browser.model.FavoriteGroupModel;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.sync.AccountGeneral;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import beltedor.SyncEntity;

public class FavoriteAdapter extends CustomListAdapter {

    /**
     * Holds exactly what the list shows, in order. setData replaces it with a fresh list built
     * from the caller's list, which is only read.
     */
    ArrayList<Model> mModels = new ArrayList<>();
    /**
     * Optional; folder taps do nothing while it is null.
     */
    private OnFavoriteClickListener mFavoriteGroupListener;

    public void setData(ArrayList<Model> models) {
        mModels = new ArrayList<>();
        Set<String> urls = new HashSet<>();
        for (Model model : models) {
            if (model instanceof FavoriteModel) {
                String url = ((FavoriteModel) model).getUrl();
                // A null URL counts as the empty string, so only the first bookmark without a URL
                // is kept. Case is ignored: two URLs differing only in letter case count as one,
                // and the earlier one wins.
                String url_lc = url == null ? "" : url.toLowerCase();
                if (!urls.contains(url_lc)) {
                    urls.add(url_lc);
                    mModels.add(model);
                }
            } else {
                // Folders and any other models are kept, even if their titles repeat.
                mModels.add(model);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnFavoriteGroupClickListener(OnFavoriteClickListener favoriteGroupListener) {
        mFavoriteGroupListener = favoriteGroupListener;
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, not the model's id.
        return position;
    }

    @Override
    public boolean isEmpty() {
        return mModels.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners and the holder are attached once, when a row is inflated. Recycled rows keep
        // them, and only the holder's model and content change.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.text_view);
            holder.imageView = convertView.findViewById(R.id.left_image);

            convertView.setOnClickListener(onItemClick);
            convertView.setOnLongClickListener(onLongItemClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Model model = (Model) getItem(position);
        // The click handlers read the model from the holder, so it must be refreshed on every
        // bind, including for recycled rows.
        holder.model = model;

        if (model instanceof FavoriteModel) {
            FavoriteModel favoriteModel = (FavoriteModel) model;
            holder.textView.setText(favoriteModel.getTitle());
            holder.imageView.setImageBitmap(favoriteModel.getFavorite());
        } else if (model instanceof FavoriteGroupModel) {
            FavoriteGroupModel groupModel = (FavoriteGroupModel) model;
            holder.textView.setText(groupModel.getTitle());
            holder.imageView.setImageResource(R.drawable.favorite_group);
        }

        return convertView;
    }

    private View.OnClickListener onItemClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The tag is the ViewHolder set in getView, pointing at the row's current model.
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            if (viewHolder.model instanceof FavoriteModel) {
                BrimevoApplication.openUrl(((FavoriteModel) viewHolder.model).getUrl());
            } else if (viewHolder.model instanceof FavoriteGroupModel) {
                if (mFavoriteGroupListener != null) mFavoriteGroupListener.onClick(viewHolder.model.getId());
            }
        }
    };

    private View.OnLongClickListener onLongItemClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final ViewHolder viewHolder = (ViewHolder) v.getTag();
            final Context context = Utils.getContext(v);
            PopupMenu popupMenu = new PopupMenu(context, v);
            if (viewHolder.model instanceof FavoriteModel) {
                popupMenu.getMenu().add(R.string.favorite_popup_open).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        BrimevoApplication.openUrl(((FavoriteModel) viewHolder.model).getUrl());
                        return true;
                    }
                });
                popupMenu.getMenu().add(R.string.favorite_popup_open_new).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        String url = ((FavoriteModel) viewHolder.model).getUrl();
                        // The new tab takes the current tab's incognito state.
                        BrimevoApplication.openUrlInNewTab(url, BrimevoApplication.isCurrentTabIncognito());
                        BrimevoApplication.analyticsUserEvent("open url in new tab", "bookmarks, url: " + url);
                        return true;
                    }
                });
                popupMenu.getMenu().add(R.string.favorite_popup_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The context is cast to Activity, so the row must be in an Activity's
                        // view tree.
                        NewFavoriteActivity.edit((Activity) context, viewHolder.model.getId());
                        return true;
                    }
                });
                popupMenu.getMenu().add(R.string.favorite_popup_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        deleteModel(context, viewHolder.model);
                        return true;
                    }
                });
            } else if (viewHolder.model instanceof FavoriteGroupModel) {
                // When an account is ready and the folder is a constant sync entity, the press is
                // consumed and no menu is shown.
                if (AccountGeneral.isAccountExistAndReady(context) && BrimevoSyncLib.isSyncEntityConst(context, viewHolder.model.getId())) return true;

                popupMenu.getMenu().add(R.string.favorite_popup_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        RenameFavoriteGroupDialog.show(context, (FavoriteGroupModel) viewHolder.model);
                        return true;
                    }
                });
                popupMenu.getMenu().add(R.string.favorite_popup_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        deleteModel(context, viewHolder.model);
                        return true;
                    }
                });
            }

            popupMenu.show();
            return true;
        }
    };

    /**
     * A null model is ignored. With an account ready, a constant sync entity is left alone.
     * Otherwise the matching synced bookmark, if found, is marked deleted and committed rather
     * than removed; if none is found, nothing changes. Without an account, the data is deleted
     * locally.
     */
    private static void deleteModel(final Context context, final Model model) {
        if (model == null) return;

        // Runs on the shared thread pool, so a delete does not queue behind other tasks on
        // AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (AccountGeneral.isAccountExistAndReady(context)) {
                    if (BrimevoSyncLib.isSyncEntityConst(context, model.getId())) return null;

                    SyncEntity syncEntity = BrimevoSyncLib.getFavoriteById(context, model.getId());
                    if (syncEntity != null) {
                        syncEntity.deleted = true;
                        BrimevoSyncLib.commitBookmark(context, syncEntity);
                    }
                } else if (model instanceof FavoriteGroupModel) {
                    // A folder goes with its subfolders and bookmarks.
                    FavoriteGroupModel.delete(context, (FavoriteGroupModel) model);
                } else {
                    Model.deleteModel(context, model);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stored as each row's tag; model is the item the row currently shows.
     */
    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
        Model model;
    }

    /**
     * Receives the id of a tapped folder.
     */
    public interface OnFavoriteClickListener {
        void onClick(int id);
    }
}
