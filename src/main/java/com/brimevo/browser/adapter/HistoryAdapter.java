/*
 * Shows browsing history as a flat list of entries with a date separator before each new day.
 * setData keeps the full list, and filter rebuilds the shown list from it, mixing Date separators
 * with HistoryModel entries. The object's class picks the view type and the row layout. Tapping a
 * row opens its URL, and the right button deletes that entry from storage.
 */
package com.brimevo.browser.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.utils.ImageLoader;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HistoryAdapter extends CustomListAdapter
{
    private static class ViewHolder
    {
        TextView textView;
        TextView textView2;
        ImageView imageView;
        View rightButton;
        HistoryModel model;
   }

    /**
     * Shown rows: Date objects are day separators and HistoryModel objects are entries.
     */
    ArrayList<Object> mModels = new ArrayList<>();
    /**
     * The unfiltered source kept between filter calls, so the filter can change without new data.
     */
    ArrayList<HistoryModel> mFullModels = new ArrayList<>();

    public void setData(ArrayList<HistoryModel> models, String filter)
    {
        mFullModels = models;
        filter(filter);
    }

    /**
     * An empty filter shows everything. Otherwise it is lowercased before isContains, which gets
     * the lowercased text.
     */
    public void filter(String filter)
    {
        mModels.clear();

        boolean isFilter = !Utils.isStringEmpty(filter);
        if (isFilter)
            filter = filter.toLowerCase();

        if (mFullModels != null)
        {
            // Starting at -1 makes the first shown entry always get a separator. A later separator
            // is added only when the day count rises, so this relies on entries running from
            // newest to oldest. Example: day counts 0, 0, 1, 3 give [Date, e, e, Date, e, Date,
            // e].
            long lastDaysFromToday = -1;
            for (HistoryModel model : mFullModels)
            {
                if (model == null)
                    continue;

                if (isFilter && !model.isContains(filter))
                    continue;

                long days = Utils.getDaysFromToday(model.getDate());
                if (days > lastDaysFromToday) // Если в списке появился день, разделитель
                {
                    lastDaysFromToday = days;
                    mModels.add(model.getDate());
                }

                mModels.add(model);        // Добавить в список истории
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mModels.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public boolean isEmpty()
    {
        return mModels.isEmpty();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Entries use type 0 and separators type 1, so a recycled view always has the layout for
        // its kind.
        return (getItem(position) instanceof HistoryModel)? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Object model = getItem(position);
        if (model instanceof HistoryModel)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);

                holder = new ViewHolder();
                holder.textView = (TextView)convertView.findViewById(R.id.text_view);
                holder.textView2 = (TextView)convertView.findViewById(R.id.text_view2);
                holder.imageView = (ImageView)convertView.findViewById(R.id.left_image);

                holder.rightButton = convertView.findViewById(R.id.right_image);
                holder.rightButton.setOnClickListener(onRightButtonClick);

                convertView.setOnClickListener(onItemClick);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            HistoryModel historyModel = (HistoryModel)getItem(position);
            holder.model = historyModel;
            holder.rightButton.setTag(holder);
            // Cloud entries hide the delete button with INVISIBLE, so the row keeps its layout
            // width.
            holder.rightButton.setVisibility(historyModel.isCloud() ? View.INVISIBLE : View.VISIBLE);
            holder.textView.setText(historyModel.getTitle());
            holder.textView2.setText(historyModel.getUrl());

            // Clears any icon from the recycled row before the new entry's icon is known.
            holder.imageView.setImageBitmap(null);
            Bitmap bitmap = historyModel.getFavorite();
            if (bitmap == null)
            {
                final String favoriteUrl = historyModel.getFavoriteUrl();
                if (!Utils.isStringEmpty(favoriteUrl))
                {
                    final ViewHolder holder2 = holder;
                    ImageLoader.loadBitmap(favoriteUrl, new ImageLoader.OnGetBitmapListener() {
                        @Override
                        public void getBitmap(Bitmap image) {
                            // The holder may have been rebound to another entry by the time the
                            // image arrives. The image is applied only if the holder still shows
                            // an entry with the same icon URL.
                            if (Utils.isStringsEquals(favoriteUrl, holder2.model.getFavoriteUrl())){
                                holder2.imageView.setImageBitmap(image);
                            }
                        }
                    });
                }
            }
            else
            {
                holder.imageView.setImageBitmap(bitmap);
            }

        }
        else if (model instanceof Date)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_separator, parent, false);

                // Separator rows reuse ViewHolder but fill only textView.
                holder = new ViewHolder();
                holder.textView = (TextView)convertView.findViewById(R.id.text_view);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            Date date = (Date) model;
            String text;
            Long days = Utils.getDaysFromToday(date);
            // Under one day reads as today, under two as yesterday; otherwise the date is printed
            // with Joda's pattern, such as a full month name.
            if (days < 1)
            {
                text = parent.getContext().getString(R.string.separator_today);
            }
            else if (days < 2)
            {
                text = parent.getContext().getString(R.string.separator_yesterday);
            }
            else
            {
                DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMMM yyyy");
                text = fmt.print(date.getTime());
            }

            holder.textView.setText(text);
        }

        return convertView;
    }

    private View.OnClickListener onRightButtonClick = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            ViewHolder holder = (ViewHolder)v.getTag();
            // Deletes the entry through the database helper. The shown list is unchanged until
            // setData or filter runs again.
            Model.deleteModel(v.getContext(), holder.model);
        }
    };

    private View.OnClickListener onItemClick = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v) {
            ViewHolder holder = (ViewHolder)v.getTag();
            BrimevoApplication.openUrl(holder.model.getUrl());
        }
    };
}
