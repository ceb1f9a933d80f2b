/*
 * Base list adapter that reuses row views with holders: when no recycled view arrives it creates a
 * holder and inflates a row, otherwise it looks the stored holder up, then binds the row either
 * way.
 */
package com.brimevo.browser.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class CustomAdapter<VH> extends BaseAdapter {

    protected HashMap<Integer, VH> mViewHolders = new HashMap<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        VH holder;
        if (convertView == null) {
            holder = onCreateViewHolder();
            convertView = onInflate(holder, parent, viewType);
            // Keyed by the view's hash code, so the same holder is found when this view is later
            // recycled.
            mViewHolders.put(convertView.hashCode(), holder);
        } else {
            holder = mViewHolders.get(convertView.hashCode());
        }
        onBindViewHolder(holder, viewType, position);
        return convertView;
    }

    protected abstract View onInflate(VH holder, ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(VH holder, int viewType, int position);

    protected abstract VH onCreateViewHolder();


    @Override
    public long getItemId(int position) {
        // Item ids are simply positions.
        return position;
    }
}
