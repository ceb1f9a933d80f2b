/*
 * ListView adapter that pairs each inflated row view with a holder, kept in a map keyed by the
 * view's hashCode. A fresh view gets a new holder and is inflated; a recycled view has its holder
 * looked up. Both paths then bind the row.
 */
package com.calvotor.common_lib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class CustomAdapter<VH> extends BaseAdapter {

	protected HashMap<Integer, VH> mViewHolders = new HashMap<Integer, VH>();

	// Creates a new ViewHolder in the case that one does not exist
	protected abstract VH onCreateViewHolder();

	protected abstract View onInflate(VH vh, ViewGroup viewGroup, int type);

	protected abstract void onBindViewHolder(VH vh, int type, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		VH viewHolder;

		if (convertView == null) {
			viewHolder = onCreateViewHolder();
			convertView = onInflate(viewHolder, parent, itemViewType);
			// The holder is recorded under the view's hash here, so a recycled convertView can
			// find it again.
			mViewHolders.put(convertView.hashCode(), viewHolder);
		} else {
			viewHolder = mViewHolders.get(convertView.hashCode());
		}

		onBindViewHolder(viewHolder, itemViewType, position);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Implement this if need be
		return position;
	}

}
