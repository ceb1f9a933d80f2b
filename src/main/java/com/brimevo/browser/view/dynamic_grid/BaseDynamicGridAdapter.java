package com.brimevo.browser.view.dynamic_grid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the grid adapters: a flat item list with its context and column count. Subclasses
 * supply getView. clear and set do not notify observers; the subclass calls
 * notifyDataSetChanged once it has changed the data.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<Object> mItems = new ArrayList<>();
    private int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount)
    {
        mContext = context;
        mColumnCount = columnCount;
        set(items);
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public Context getContext()
    {
        return mContext;
    }

    public void clear()
    {
        mItems.clear();
    }

    /**
     * Replaces the items with a copy of the given list; null leaves the adapter empty.
     */
    public void set(List<?> items)
    {
        mItems.clear();
        if (items != null)
        {
            mItems.addAll(items);
        }
    }

    /**
     * The adapter's own list, raw so that callers can take it as a list of their item type.
     */
    @SuppressWarnings("rawtypes")
    public List getItems()
    {
        return mItems;
    }
}
