/*
 * Adapts home page tiles for a dynamic grid: saved HomePageModel tiles from the base adapter and
 * an optional separate list of most-visited "top" tiles. getView binds either kind through a
 * holder found by the view's hash code. Otherwise it shows a new-tab placeholder, and the text
 * colour follows the wallpaper flag. setData sorts tiles and moves due rotator tiles to their next
 * frame, saving the change. The page helpers map grid positions to pages.
 */
package com.brimevo.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.model.MostVisitedModel;
import com.brimevo.browser.model.RotatorModel;
import com.brimevo.browser.utils.HomePageWallpapersUtils;
import com.brimevo.browser.utils.InstagramUtils;
import com.brimevo.browser.utils.LoadImageUtils;
import com.brimevo.browser.view.SymbolIconView;
import com.brimevo.browser.view.dynamic_grid.BaseDynamicGridAdapter;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class HomePageAdapter extends BaseDynamicGridAdapter
{
    /**
     * Holders keyed by the hash code of their inflated view, so a recycled convertView finds its
     * holder. Delete empties it.
     */
    private SparseArray<ViewHolder> mViewHolders = new SparseArray<>();
    /**
     * Optional most-visited tiles, read by the isTop variant of getView; null means none.
     */
    private ArrayList<MostVisitedModel> mTopModels;
    private boolean mIsWallpaper;

    public HomePageAdapter(Context context, int columns)
    {
        super(context, new ArrayList<HomePageModel>(), columns);
        // The wallpaper state is read once here and changes only through setIsWallpaper.
        mIsWallpaper = HomePageWallpapersUtils.isWallpaper();
    }

    private ViewHolder onCreateViewHolder() {
        return new ViewHolder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, false);
    }

    /**
     * With isTop the position indexes the top list; otherwise it indexes the base adapter's items.
     */
    public View getView(int position, View convertView, ViewGroup parent, boolean isTop)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // create a new view of my layout and inflate it in the row
            holder = onCreateViewHolder();
            convertView = onInflate(holder, parent);
            mViewHolders.put(convertView.hashCode(), holder);
        }
        else
        {
            holder = mViewHolders.get(convertView.hashCode());
        }

        onBindViewHolder(holder, position, isTop);

        return convertView;
    }

    private View onInflate(ViewHolder holder, ViewGroup parent)
    {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_page, parent, false);
        holder.root = root;
        holder.imageView = (ImageView)root.findViewById(R.id.image);
        holder.symbolIconView = (SymbolIconView)root.findViewById(R.id.symbolic_icon_view);
        holder.textView = (TextView)root.findViewById(R.id.text_view);

        return root;
    }

    private void onBindViewHolder(final ViewHolder holder, int position, final boolean isTop)
    {
        Object model;
        if (isTop)
        {
            model = getItemTop(position);
        }
        else
        {
            model = getItem(position);
        }

        if (model instanceof HomePageModel)
        {
            HomePageModel homePageModel = (HomePageModel)model;
            // A resource id of 0 means no bundled icon. The tile then shows its favicon, or a
            // symbol icon captioned with its title (or its URL when the title is empty).
            int resId = homePageModel.getDrawableResId();
            if (resId == 0)
            {
                Bitmap bitmap = homePageModel.getFavorite();
                if (bitmap == null)
                {
                    holder.imageView.setVisibility(View.GONE);
                    holder.symbolIconView.setVisibility(View.VISIBLE);

                    String caption = homePageModel.getTitle();
                    if (Utils.isStringEmpty(caption))
                        caption = homePageModel.getUrl();
                    holder.symbolIconView.setCaption(caption);
                }
                else
                {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.symbolIconView.setVisibility(View.GONE);
                    holder.imageView.setImageBitmap(homePageModel.getFavorite());
                }
            }
            else
            {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.symbolIconView.setVisibility(View.GONE);

                // An exception while setting the resource is swallowed, and the Instagram lookup
                // below still runs.
                try
                {
                    holder.imageView.setImageResource(resId);
                }
                catch (Throwable ex)
                {
                }

                InstagramUtils.loadImage(homePageModel.getUrl(), new InstagramUtils.OnImageUrlListener()
                {
                    @Override
                    public void imageUrlReady(String url) {
                        // Once an image URL is ready, it is loaded into the same holder's image
                        // view, resized to the icon's maximum size.
                        LoadImageUtils.loadImageResize(holder.imageView, url, R.dimen.home_page_icon_max_size, R.dimen.home_page_icon_max_size);
                    }
                });
            }

            holder.textView.setText(homePageModel.getTitle());
        }
        else if (model instanceof MostVisitedModel)
        {
            final MostVisitedModel mostVisitedModel = (MostVisitedModel)model;
            final String tmpCaption = mostVisitedModel.getTitle();
            // Caption falls back to the host when the title is empty and is used both under the
            // tile and in the symbol icon.
            final String caption = Utils.isStringEmpty(tmpCaption) ? mostVisitedModel.getHost() : tmpCaption;

            // This one host gets the fixed search drawable instead of a favicon lookup.
            if (Utils.isStringsEquals(mostVisitedModel.getHost(), "brimevo://torrent_search"))
            {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.symbolIconView.setVisibility(View.GONE);
                holder.imageView.setImageResource(R.drawable.home_page_search);
            }
            else
            {
                mostVisitedModel.getFavorite(getContext(), new MostVisitedModel.getFavoriteListener()
                {
                    @Override
                    public void onReady(Bitmap bitmap)
                    {
                        // The result arrives through a callback. Without a bitmap the tile shows
                        // the symbol icon with the caption.
                        if (bitmap == null)
                        {
                            holder.imageView.setVisibility(View.GONE);
                            holder.symbolIconView.setVisibility(View.VISIBLE);
                            holder.symbolIconView.setCaption(caption);
                        }
                        else
                        {
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.symbolIconView.setVisibility(View.GONE);
                            holder.imageView.setImageBitmap(bitmap);
                        }
                    }
                });

            }

            holder.textView.setText(caption);
        }
        else
        {
            // Any other item lands here, including null from getItemTop when the position is out
            // of range. It shows the new-tab placeholder with a single space as text.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.symbolIconView.setVisibility(View.GONE);

            holder.imageView.setImageResource(R.drawable.home_page_newtab);
            holder.textView.setText(" ");
        }

        if (holder.textView != null) {
            // Over a wallpaper the text is white with a black 1px shadow; otherwise it is mid-grey
            // with the shadow removed.
            if (mIsWallpaper) {
                holder.textView.setShadowLayer(1, 1, 1, Color.BLACK);
                holder.textView.setTextColor(Color.WHITE);
            } else {
                holder.textView.setShadowLayer(0, 0, 0, 0);
                holder.textView.setTextColor(0xff808080);
            }
        }

        // The row's tag carries the bound model, so code holding the view can find what it shows.
        holder.root.setTag(model);
    }

    public void setData(Context context, ArrayList<HomePageModel> models)
    {
        if (models != null)
        {
            Collections.sort(models, HomePageModel.createComparator());
            for (HomePageModel model : models)
            {
                // A rotator tile advances only when it has a rotator id, a positive frequency, and
                // more than that many days since its timestamp. Example: frequency 2 needs over
                // 172,800,000 ms.
                if (!Utils.isStringEmpty(model.getRotatorId()) && model.getRotatorFreq() > 0)
                {
                    long ms = System.currentTimeMillis() - model.getRotatorTS().getTime();
                    // rotator frequency is given in days
                    if (ms > model.getRotatorFreq() * 1000L * 60 * 60 * 24)
                    {
                        ArrayList<RotatorModel> rotatorModels = Model.getModelsByQuery(context, RotatorModel.class, "parent_id=?", new String[] { model.getRotatorId() });
                        // Moves to the frame after the last one shown and wraps to frame 0 when
                        // that number does not exist. Example: frames 0 to 3 with last frame 3 try
                        // 4, find none, and use 0.
                        int frameNumber = model.getRotatorLastFrame() + 1;
                        RotatorModel rotatorModel = getRotatorModel(rotatorModels, frameNumber);
                        if (rotatorModel == null)
                        {
                            frameNumber = 0;
                            rotatorModel = getRotatorModel(rotatorModels, frameNumber);
                        }
                        if (rotatorModel != null)
                        {
                            model.setUrl(rotatorModel.getUrl());
                            model.setTitle(rotatorModel.getTitle());
                            model.setFavorite(rotatorModel.getFavorite());
                            model.setIsExtra(rotatorModel.isExtra());
                        }
                        // The frame number and timestamp are stored and saved even when no frame
                        // was found, so the next check waits a full period again.
                        model.setRotatorLastFrame(frameNumber);
                        model.setRotatorTS(new Date(System.currentTimeMillis()));
                        Model.updateOrInsertModelInDb(model, context);
                    }
                }
            }
        }
        super.clear();
        super.set(models);
        notifyDataSetChanged();
    }

    public void setTopModels(Context context, ArrayList<MostVisitedModel> models)
    {
        mTopModels = models;
        notifyDataSetChanged();
    }

    /**
     * Collects the item positions on page index. The page advances when a tile's own page index is
     * higher, or when maxItemCount items have filled it. Example: max 4 and six tiles all on page
     * 0 give [0,1,2,3] for page 0 and [4,5] for page 1. Items that are not HomePageModel only
     * count toward the fill, and the loop stops once past the wanted page.
     */
    public ArrayList<Integer> getPageIndexes(int index, int maxItemCount)
    {
        ArrayList<Integer> indexes = new ArrayList<>();
        int currentPageIndex = 0;
        int currentItemCount = 0;
        for (int i = 0; i < getCount(); i++)
        {
            Object object = getItem(i);
            if (object instanceof HomePageModel)
            {
                HomePageModel homePageModel = (HomePageModel) object;
                while (homePageModel.getPageIndex() > currentPageIndex)
                {
                    currentPageIndex++;
                    currentItemCount = 0;
                }
            }

            if (currentItemCount == maxItemCount)
            {
                currentPageIndex++;
                currentItemCount = 0;
            }

            if (currentPageIndex == index)
            {
                indexes.add(i);
            }

            currentItemCount++;
            if (currentPageIndex > index)
                break;
        }
        return indexes;
    }

    /**
     * Returns the first position whose page index matches. If a later page appears first, it
     * returns the position just before it (-1 when that is position 0). If neither appears, it
     * returns the last position.
     */
    public int getFirstIndex(int pageIndex)
    {
        for (int i = 0; i < getCount(); i++)
        {
            Object object = getItem(i);
            if (object instanceof HomePageModel)
            {
                HomePageModel homePageModel = (HomePageModel)object;
                if (homePageModel.getPageIndex() == pageIndex)
                {
                    return i;
                }
                else if (homePageModel.getPageIndex() > pageIndex)
                {
                    return i - 1;
                }
            }
        }
        return getCount() - 1;
    }

    /**
     * Linear search returning the first frame with that number, or null.
     */
    private static RotatorModel getRotatorModel(ArrayList<RotatorModel> rotatorModels, int frameNumber)
    {
        for (RotatorModel rotatorModel: rotatorModels)
        {
            if (rotatorModel.getFrameNumber() == frameNumber)
                return rotatorModel;
        }
        return null;
    }

    private class ViewHolder
    {
        private ImageView imageView;
        private TextView textView;
        private SymbolIconView symbolIconView;
        private View root;

    }

    /**
     * Drops the bitmaps and captions held by every holder it tracks, then forgets them all.
     */
    public void delete()
    {
        for (int i = 0; i < mViewHolders.size(); i++)
        {
            int key = mViewHolders.keyAt(i);
            ViewHolder holder = mViewHolders.get(key);
            holder.imageView.setImageBitmap(null);
            holder.symbolIconView.setCaption("");
        }
        mViewHolders.clear();
    }

    public boolean isHasTop()
    {
        return mTopModels != null && mTopModels.size() > 0;
    }

    public int topSize()
    {
        return mTopModels == null ? 0 : mTopModels.size();
    }

    /**
     * Bounds-checked: a missing list or a position outside it gives null rather than an exception.
     */
    public MostVisitedModel getItemTop(int position)
    {
        if (mTopModels != null && position >= 0 && position < mTopModels.size())
            return mTopModels.get(position);
        return null;
    }

    /**
     * Rebinding applies the new text colours to visible tiles.
     */
    public void setIsWallpaper(boolean isWallpaper)
    {
        mIsWallpaper = isWallpaper;
        notifyDataSetChanged();
    }
}
