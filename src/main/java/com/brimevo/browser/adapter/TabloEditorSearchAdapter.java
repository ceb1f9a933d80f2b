/*
 * Lists the history entries that match a filter, one row each with a symbol icon captioned by the
 * URL, the title and the URL. setData copies only the matching entries into a new list, leaving
 * the caller's list unchanged. onBindViewHolder stores each row's HistoryModel as the root view's
 * tag, so the click handler set in onInflate can forward that entry's URL and title to the
 * listener.
 */
package com.brimevo.browser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.view.SymbolIconView;
import com.calvotor.common_lib.adapter.CustomAdapter;
import com.calvotor.common_lib.listener.OnSingleClickListener;

import java.util.ArrayList;

public class TabloEditorSearchAdapter extends CustomAdapter<TabloEditorSearchAdapter.ViewHolder>
{
	private ArrayList<HistoryModel> mModels;
	private TabloEditorActivity.OnItemClickListener mItemClickListener;
	
	public void setOnItemClickListener(TabloEditorActivity.OnItemClickListener listener)
	{
		mItemClickListener = listener;
	}
	
	@Override
	protected ViewHolder onCreateViewHolder()
	{
		return new ViewHolder();
	}
	
	@Override
	protected View onInflate(final ViewHolder holder, ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View root = inflater.inflate(R.layout.item_add_tablo_item2, parent, false);
		holder.root = root;
		holder.symbolIconView = (SymbolIconView) root.findViewById(R.id.left_image);
		holder.symbolIconView.setFontSize(26.0f);
		holder.textView = (TextView) root.findViewById(R.id.text_view);
		holder.textView2 = (TextView) root.findViewById(R.id.text_view2);
		
		holder.root.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void onSingleClick(View v)
			{
				// The tag was set in onBindViewHolder. The listener gets a null bitmap and a
				// resource id of 0, since history rows carry no image.
				if (mItemClickListener != null)
				{
					HistoryModel model = (HistoryModel) v.getTag();
					mItemClickListener.itemClick(model.getUrl(), model.getTitle(), null, 0);
				}
			}
		});
		
		return root;
	}
	
	@Override
	protected void onBindViewHolder(ViewHolder holder, int type, int position)
	{
		HistoryModel model = mModels.get(position);
		holder.root.setTag(model);
		String url = model.getUrl();
		holder.symbolIconView.setCaption(url);
		holder.textView.setText(model.getTitle());
		holder.textView2.setText(url);
	}
	
	@Override
	public int getCount()
	{
		// Zero rows until setData has received a non-null list.
		return mModels == null ? 0 : mModels.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	public void setData(ArrayList<HistoryModel> models, String filter)
	{
		// A null list keeps the previous results and does not refresh.
		if (models == null)
		{
			return;
		}
		mModels = new ArrayList<>();
		for(HistoryModel model: models)
		{
			// Only entries whose isContains returns true for the filter are kept.
			if(model.isContains(filter))
			{
				mModels.add(model);
			}
		}
		notifyDataSetChanged();
	}
	
	public class ViewHolder
	{
		View root;
		SymbolIconView symbolIconView;
		TextView textView;
		TextView textView2;
	}
}
