/*
 * Shows a list of home page models as one title per row and reorders that list when the
 * drag-and-drop list view reports a drop. setData keeps the caller's list itself and getData
 * returns the same reference, so a reorder done in onItemDrop is seen by whoever holds that list.
 * onInflate creates each row's view and onBindViewHolder writes the title for a position.
 */
package com.brimevo.browser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.view.ReorderListView;
import com.calvotor.common_lib.adapter.CustomAdapter;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class ReorderHomePageAdapter extends CustomAdapter<ReorderHomePageAdapter.ViewHolder>
		implements ReorderListView.DragDropAdapter
{
	private ArrayList<HomePageModel> mModels;
	
	@Override
	protected ViewHolder onCreateViewHolder()
	{
		return new ViewHolder();
	}
	
	@Override
	protected View onInflate(ViewHolder holder, ViewGroup parent, int position)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View root = inflater.inflate(R.layout.item_reorder_home_page, parent, false);
		holder.textView = (TextView) root.findViewById(R.id.text_view);
		return root;
	}
	
	@Override
	protected void onBindViewHolder(ViewHolder holder, int type, int position)
	{
		HomePageModel model = mModels.get(position);
		holder.textView.setText(model.getTitle());
	}
	
	@Override
	public int getCount()
	{
		// Zero rows until setData has been called.
		return mModels == null ? 0 : mModels.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mModels.get(position);
	}
	
	public ArrayList<HomePageModel> getData()
	{
		return mModels;
	}
	
	public void setData(ArrayList<HomePageModel> models)
	{
		mModels = models;
		notifyDataSetChanged();
	}
	
	@Override
	public void onItemDrop(ReorderListView parent, View view, int startPosition, int endPosition, long id)
	{
		if (startPosition == endPosition)
		{
			return;
		}
		
		// Removing the item at startPosition shifts later items left by one, so a downward target
		// is moved back one. Example: with [A,B,C,D,E], start 1 and end 4, end becomes 3; removing
		// B gives [A,C,D,E] and inserting at 3 gives [A,C,D,B,E].
		if (endPosition > startPosition)
		{
			endPosition--;
		}
		
		try
		{
			HomePageModel model = mModels.get(startPosition);
			mModels.remove(startPosition);
			// A negative target appends the item at the end of the list.
			if (endPosition >= 0)
			{
				mModels.add(endPosition, model);
			} else
			{
				mModels.add(model);
			}
			
			notifyDataSetChanged();
		} catch (Exception ex)
		{
			Utils.printStackTrace(ex);
		}
	}
	
	@Override
	public void onItemDrag(ReorderListView parent, View view, int position, long id)
	{
	}
	
	@Override
	public int getDragHandler()
	{
		return R.id.drag_drop_view;
	}
	
	class ViewHolder
	{
		private TextView textView;
	}
}
