/*
 * Shows one stored site, the URL of a PopupBlockModel, in the settings list. Tapping the row opens
 * a popup menu built from popup_blocker_menu. Choosing any item deletes the bound model and tells
 * the adapter to rebuild the list.
 */
package com.brimevo.browser.popup_block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.R;
import com.brimevo.browser.model.PopupBlockModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.PopupMenuUtils;

public class PopupBlockerItemViewHolder extends RecyclerView.ViewHolder {

    private PopupBlockModel mModel;
    private TextView mTextView;
    private OnChangeListener mChangeListener;

    public interface OnChangeListener {
        void onChange(Context context);
    }

    public static PopupBlockerItemViewHolder create(ViewGroup parent, OnChangeListener listener) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_block_item, parent, false);
        return new PopupBlockerItemViewHolder(root, listener);
    }

    private PopupBlockerItemViewHolder(final View itemView, OnChangeListener listener) {
        super(itemView);
        mChangeListener = listener;
        mTextView = itemView.findViewById(R.id.text_view);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PopupMenuUtils.show(v, R.array.popup_blocker_menu, new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chosen item is not inspected, so every menu choice deletes the row.
                        // mModel is the model last passed to bind.
                        Model.deleteModel(itemView.getContext(), mModel);
                        if (mChangeListener != null) {
                            mChangeListener.onChange(itemView.getContext());
                        }
                        return true;
                    }
                });
            }
        });

    }

    public void bind(PopupBlockModel model) {
        // Stored so that the click listener, created once in the constructor, deletes whichever
        // model is currently bound to this recycled holder.
        mModel = model;
        mTextView.setText(model.getUrl());
    }
}
