/*
 * Feeds a horizontal carousel of browser tabs, taken from the shared tab manager and filtered to
 * all, public or private tabs, with one padding item added before and after the tabs. Binding sets
 * each tab's caption and then loads its thumbnail: first from a memory cache keyed by tab id, then
 * from a screenshot saved on disk, then from a live screenshot, retrying every 1.5 seconds while
 * the image is blank or the page is still loading. Each thumbnail view is tagged with its tab id,
 * so results that arrive after the view was rebound to another tab are dropped. onDestroy stops
 * pending retries and frees the cached bitmaps when the carousel goes away.
 */
package com.brimevo.browser.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.view.CarouselTabView;
import com.calvotor.common_lib.utils.Utils;

/**
 * Adapter used for {@link CarouselView}.
 */
public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.ViewHolder> {
    public enum Type {
        ALL,
        PUBLIC,
        PRIVATE
    }

    /**
     * Chooses which tab list the positions map to; changing it through setType rebinds the whole
     * list.
     */
    private Type mType = Type.ALL;
    private TabManager mTabManager;
    private CarouselView mCarouselView;
    /**
     * Widths in pixels, applied when a holder is created: tab items take mItemWidth and the two
     * padding items take mPaddingWidth.
     */
    private int mItemWidth = 100;
    private int mPaddingWidth = 0;
    private OnSetBitmapListener mOnSetBitmapListener;
    /**
     * Created lazily by getLruCache on the first thumbnail lookup, keyed by tab id and sized in
     * kilobytes.
     */
    private LruCache<Integer, Bitmap> mBitmapCache;
    /**
     * Posts delayed thumbnail retries on the looper of the thread that built the adapter.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by onDestroy; once true, defferedRefresh schedules nothing new.
     */
    private boolean mIsFinish = false;

    public CarouselAdapter(CarouselView carouselView, Type type) {
        mType = type;
        mCarouselView = carouselView;
        // Get tab manager from Brimevo
        mTabManager = BrimevoApplication.getTabManager();
        // If it fails to obtain TabManager, create a new instance
        if (mTabManager == null) {
            mTabManager = new TabManager();
        }
    }

    @Override
    public CarouselAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Create new view, if it's not padding-view - create view with carousel tab's layout
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carousel, parent, false);
        }
        // Else create padding view
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carousel_padding, parent, false);
        }
        return new CarouselAdapter.ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final CarouselAdapter.ViewHolder holder, int position) {
        // Clears any vertical offset left on a reused root layout, so a recycled item does not
        // stay shifted.
        if (holder.rootLayout != null) {
            holder.rootLayout.setTranslationY(0);
        }

        // If isn't padding-view, set caption and bitmap to carousel tab view
        if (getItemViewType(position) == 0) {
            // Position p shows tab p - 1 of the selected list because position 0 is the leading
            // padding item; with three tabs, positions 1, 2 and 3 show tabs 0, 1 and 2.
            TabBrowser tabBrowser = null;
            switch (mType) {
                case PUBLIC:
                    tabBrowser = mTabManager.getTabPublic(position - 1);
                    break;
                case PRIVATE:
                    tabBrowser = mTabManager.getTabPrivate(position - 1);
                    break;
                default:
                    tabBrowser = mTabManager.getTab(position - 1);
            }
            String caption = tabBrowser.getTitle();
            // A tab without a title shows its URL instead.
            if (Utils.isStringEmpty(caption)) {
                caption = tabBrowser.getUrl();
            }
            // Store position for feature needed.
            if (holder.rootLayout != null) {
                // The list index, not the adapter position, is what remove reads back from this
                // tag.
                holder.rootLayout.setTag(position - 1);
            }

            // setBitmapFromDisk starts the thumbnail chain; it may finish later on another pass
            // through setBitmap.
            if (holder.carouselTabView != null) {
                holder.carouselTabView.setCaption(caption);
                // Set bitmap from disk
                setBitmapFromDisk(tabBrowser, holder.carouselTabView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Without a tab manager nothing is shown, not even padding.
        if (mTabManager == null) {
            return 0;
        }
        // Для создания paddingView
        switch (mType) {
            case PUBLIC:
                // With three public tabs this returns 5: padding, three tabs, padding; with no
                // tabs it returns 2 and only padding is shown.
                return mTabManager.sizePublic() + 2;
            case PRIVATE:
                return mTabManager.sizePrivate() + 2;
            default:
                return mTabManager.size() + 2;
        }
    }

    /**
     * Depends on getItemCount, so the trailing padding position moves whenever the tab count or
     * the type changes.
     */
    @Override
    public int getItemViewType(int position) {
        // If item is first or last  - mark as padding-item
        return (position == 0 || position == (getItemCount() - 1)) ? 1 : 0;
    }

    /**
     * Widths are read in the ViewHolder constructor, not in onBindViewHolder.
     */
    public void setItemWidth(int itemWidth, int paddingWidth) {
        mItemWidth = itemWidth;
        mPaddingWidth = paddingWidth;
        notifyDataSetChanged();
    }

    /**
     * Removes the tab whose item holds viewIn, using the list index that onBindViewHolder stored
     * as its tag; views without that tag are ignored.
     */
    public void remove(View viewIn) {
        if (viewIn == null || viewIn.getTag() == null)
            return;

        int index = (int) viewIn.getTag();

        int realIndex = index;
        // A filtered list indexes only its own tabs, so the index is converted to a position in
        // the full tab list; for ALL the two are the same.
        switch (mType) {
            case PUBLIC:
                realIndex = mTabManager.getAbsTabIndex(index, false);
                break;
            case PRIVATE:
                realIndex = mTabManager.getAbsTabIndex(index, true);
                break;
        }

        // The carousel view is told the list index, while the adapter is told index + 1, its own
        // position after the leading padding item.
        BrimevoApplication.removeTab(realIndex);

        // Notify carousel view
        mCarouselView.notifyItemRemoved(index);
        // Notify current adapter
        notifyItemRemoved(index + 1);
    }

    /**
     * On a cache hit the bitmap is shown at once and nothing more runs. On a miss the disk
     * screenshot is read, squared and checked for blankness off the main thread; a usable one is
     * shown and cached, and then setBitmap runs, which either finds that cached copy or, when the
     * disk image was missing or blank, takes a live screenshot.
     */
    private void setBitmapFromDisk(final TabBrowser tabBrowser, final CarouselTabView carouselTabView) {
        final Context context = carouselTabView.getContext();
        final int bitmapId = tabBrowser.getId();
        // Records which tab this view now shows; every async result compares against it.
        carouselTabView.setTag(bitmapId);
        getLruCache();
        Bitmap bitmap = mBitmapCache.get(bitmapId);
        if (bitmap == null) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                private Bitmap bitmap;
                private boolean isBlank;

                @Override
                protected Void doInBackground(Void... params) {
                    bitmap = tabBrowser.extractScreenshotFromDisk(context);
                    bitmap = AppUtils.squareBitmap(bitmap);
                    if (bitmap != null) {
                        isBlank = AppUtils.isBitmapBlank(bitmap);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The view was rebound to another tab while loading, so this result and the
                    // follow-up setBitmap are dropped.
                    if (!carouselTabView.getTag().equals(bitmapId)) {
                        return;
                    }
                    if (bitmap != null && !isBlank) {
                        carouselTabView.setBitmap(bitmap);
                        if (mOnSetBitmapListener != null) {
                            mOnSetBitmapListener.onSetBitmap();
                        }

                        if (mBitmapCache != null) {
                            mBitmapCache.put(bitmapId, bitmap);
                        }
                    }
                    setBitmap(tabBrowser, carouselTabView);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            carouselTabView.setBitmap(bitmap);
            if (mOnSetBitmapListener != null) {
                mOnSetBitmapListener.onSetBitmap();
            }
        }
    }

    /**
     * Tries for a live thumbnail, shows whatever it gets, and caches it only when it is non-blank
     * and the tab has finished loading; otherwise it schedules a retry.
     */
    private void setBitmap(final TabBrowser tabBrowser, final CarouselTabView carouselTabView) {
        final Context context = carouselTabView.getContext();
        final int bitmapId = tabBrowser.getId();
        carouselTabView.setTag(bitmapId);
        getLruCache();
        Bitmap bitmap = mBitmapCache.get(bitmapId);
        if (bitmap == null) {
            new AsyncTask<Void, Void, Void>() {
                Bitmap bitmap;
                boolean isBlank = true;
                boolean isExtraTab = false;

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the main thread, so the screenshot of a tab that has a
                    // WebView, or of an extra-tab page, is taken on that thread.
                    isExtraTab = ExtraTab.isExtraTabUrl(tabBrowser.getUrl());
                    if (isExtraTab || tabBrowser.getWebView() != null) {
                        bitmap = tabBrowser.extractScreenshot(context);
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Three cases: with no WebView the screenshot is taken here, and only an
                    // extra-tab page counts as non-blank; with a WebView whose screenshot came
                    // back null, the disk copy is used; otherwise the screenshot is squared and
                    // checked for blankness.
                    if (tabBrowser.getWebView() == null) {
                        bitmap = tabBrowser.extractScreenshot(context);
                        bitmap = AppUtils.squareBitmap(bitmap);
                        if (isExtraTab) {
                            isBlank = false;
                        }
                    } else if (bitmap == null) {
                        bitmap = tabBrowser.extractScreenshotFromDisk(context);
                        bitmap = AppUtils.squareBitmap(bitmap);
                        isBlank = AppUtils.isBitmapBlank(bitmap);
                    } else {
                        bitmap = AppUtils.squareBitmap(bitmap);
                        isBlank = AppUtils.isBitmapBlank(bitmap);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // While the tag still matches, even a null bitmap is passed to the view and
                    // the listener is told.
                    if (carouselTabView.getTag().equals(bitmapId)) {
                        carouselTabView.setBitmap(bitmap);
                        if (mOnSetBitmapListener != null) {
                            mOnSetBitmapListener.onSetBitmap();
                        }
                        if (bitmap != null) {
                            // Blank images and tabs still loading are shown but not cached, and
                            // another attempt is scheduled, so the cache keeps only finished,
                            // non-blank thumbnails.
                            if (isBlank || tabBrowser.isLoading()) {
                                // Try again later
                                defferedRefresh(tabBrowser, carouselTabView);
                            } else if (mBitmapCache != null) {
                                mBitmapCache.put(bitmapId, bitmap);
                            }
                        } else {
                            // Try again later
                            defferedRefresh(tabBrowser, carouselTabView);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            carouselTabView.setBitmap(bitmap);
            if (mOnSetBitmapListener != null) {
                mOnSetBitmapListener.onSetBitmap();
            }
        }
    }

    /**
     * Reruns setBitmap after 1500 ms unless onDestroy has run, and skips the rerun if the view was
     * rebound to another tab by then; retries go on as long as each attempt is blank, null or
     * still loading.
     */
    private void defferedRefresh(final TabBrowser tabBrowser, final CarouselTabView carouselTabView) {
        if (!mIsFinish) {
            final int bitmapId = tabBrowser.getId();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (carouselTabView.getTag().equals(bitmapId)) {
                        setBitmap(tabBrowser, carouselTabView);
                    }
                }
            }, 1500);
        }
    }

    /**
     * For example, a 256 MB heap limit gives 262144 KB and a cache of 65536 KB.
     */
    private LruCache<Integer, Bitmap> getLruCache() {
        if (mBitmapCache == null) {
            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Use 1/4th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 4;
            mBitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {
                // Below API 13 the size is computed as row bytes times height instead; a 400×400
                // ARGB_8888 bitmap counts as 640000 / 1024 = 625 KB either way.
                @Override
                protected int sizeOf(Integer key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return (Build.VERSION.SDK_INT > 12) ? bitmap.getByteCount() / 1024 : bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }
        return mBitmapCache;
    }

    /**
     * Interface definition for a callback to be invoked when a bitmap is setted to {@link CarouselTabView}.
     */
    public interface OnSetBitmapListener {
        public void onSetBitmap();
    }

    /**
     * Holder for both item kinds; both layouts are read for root_layout, whose width is set here
     * from the view type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CarouselTabView carouselTabView;
        private ViewGroup rootLayout;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            rootLayout = (ViewGroup) itemView.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams carouselParams = rootLayout.getLayoutParams();
            carouselParams.width = ((type == 0) ? mItemWidth : mPaddingWidth);
            rootLayout.setLayoutParams(carouselParams);

            carouselTabView = (CarouselTabView) itemView.findViewById(R.id.carousel_tab_view);
        }
    }

    public OnSetBitmapListener getOnSetBitmapListener() {
        return mOnSetBitmapListener;
    }

    /**
     * Set a callback to be invoked when the bitmap is setted.
     *
     * @param listener The listener to attach.
     */
    public void setOnSetBitmapListener(OnSetBitmapListener listener) {
        mOnSetBitmapListener = listener;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Positions map into the new list after the rebind.
     */
    public void setType(Type type) {
        mType = type;
        notifyDataSetChanged();
    }

    /**
     * Blocks new retries, removes the pending ones and empties the thumbnail cache; tasks already
     * started are not cancelled here.
     */
    public void onDestroy() {
        mIsFinish = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mBitmapCache != null) {
            mBitmapCache.evictAll();
        }
    }
}
