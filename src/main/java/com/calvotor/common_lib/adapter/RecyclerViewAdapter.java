/*
 * RecyclerView adapter that hands creation, binding and view type to the abstract createHolder,
 * bind and getItemType. It sizes the list from mDatas and tracks the holders currently attached to
 * the window. Subclasses also implement saving and restoring through a Bundle.
 */
package com.calvotor.common_lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected ArrayList<Object> mDatas;

	/**
	 * Holds only attached holders: added on attach and removed on detach, so it reflects what is
	 * on screen.
	 */
	protected HashSet<RecyclerView.ViewHolder> mViewHolders = new HashSet<RecyclerView.ViewHolder>();

	protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

	public abstract void bind(RecyclerView.ViewHolder holder, int position);

	public abstract int getItemType(int position);

	@Override
	public int getItemCount(){
		// A null list counts as zero items, so the adapter can be set before any data is loaded.
		return mDatas==null ? 0 : mDatas.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bind(holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		return getItemType(position);
	}

	/**
	 * Exceptions from notifyDataSetChanged are logged through Utils.printStackTrace instead of
	 * propagating. RecyclerView throws such exceptions when this is called during layout or
	 * scrolling.
	 */
	public void notifyDataSetChangedSafety() {
		try{
			notifyDataSetChanged();
		}catch (Exception e){
			Utils.printStackTrace(e);
		}
	}

	public abstract void saveToBundle(Context context, Bundle savedInstanceState);

	public abstract void loadFromBundle(Context context, Bundle savedInstanceState);

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		mViewHolders.add(holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		mViewHolders.remove(holder);
	}
}
