/*
 * Shows browser tabs as carousel items, filtered by mType to all, public or private tabs, and
 * loads a thumbnail for each. onBind looks up the tab for a position, sets its caption, tags the
 * root layout with the position, and starts a thumbnail load when the position lies in the window
 * around mBindIndex. A thumbnail comes from an LruCache keyed by tab id when present. Otherwise it
 * is read from the on-disk screenshot in the background, then from a live screenshot in setBitmap,
 * which deferredRefresh retries every 1500 ms while the image is missing, blank or the tab is
 * loading. Each CarouselTabView is tagged with its tab id so late results for a rebound view are
 * dropped.
 */
package com.brimevo.browser.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.view.CarouselTabView;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.carousel.CarouselAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class CarouselAdapterEx extends CarouselAdapter {
	public enum Type {
		ALL,
		PUBLIC,
		PRIVATE;
	}
	
	private Type mType = Type.ALL;
	private CarouselViewEx mCarouselView;
	
	private TabManager mTabManager;
	
	/**
	 * Holds -1 until getItemWidth first computes it; each ViewHolder copies this field into its
	 * root layout width when it is created.
	 */
	private int mItemWidth = -1;
	private boolean mIsTextAtTop = false;
	
	private LruCache<Integer, Bitmap> mBitmapCache;
	private Handler mHandler = new Handler();
	/**
	 * Set by onDestroy; once true, deferredRefresh schedules no more retries.
	 */
	private boolean mIsFinish = false;
	
	/**
	 * Center of the thumbnail loading window; a negative value lets every bound position load its
	 * thumbnail.
	 */
	private int mBindIndex = 0;
	
	/**
	 * Remembers each bound holder with its last position until setBindIndex(-1) replays and drops
	 * the map; after that it stays null and onBind records nothing.
	 */
	private HashMap<ViewHolder, Integer> mHolders = new HashMap<ViewHolder, Integer>();
	
	CarouselAdapterEx(CarouselViewEx carouselView, Type type, boolean isTextAtTop) {
		super();
		
		mType = type;
		mCarouselView = carouselView;
		mTabManager = BrimevoApplication.getTabManager();
		mIsTextAtTop = isTextAtTop;
		
		// Falls back to a TabManager of its own so the tab lookups always have a manager to query.
		if (mTabManager == null) {
			mTabManager = new TabManager(carouselView.getContext());
		}
	}
	
	@Override
	protected int getItemsCount() {
		if (mTabManager == null) {
			return 0;
		}
		
		int count;
		
		switch (mType) {
		case PUBLIC:
			count = mTabManager.sizePublic();
			break;
		case PRIVATE:
			count = mTabManager.sizePrivate();
			break;
		default:
			count = mTabManager.size();
			break;
		}
		
		return count;
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carousel, parent, false);
		
		return new ViewHolder(view, mIsTextAtTop);
	}
	
	void setBindIndex(int index) {
		mBindIndex = index;
		
		// Setting mHolders to null before the loop keeps the replayed onBind calls from writing
		// into the map being iterated.
		if (index == -1) {
			HashMap<ViewHolder, Integer> holders = mHolders;
			if (holders != null) {
				mHolders = null;
				
				for (Map.Entry<ViewHolder, Integer> entry : holders.entrySet()) {
					onBind(entry.getKey(), entry.getValue());
				}
			}
		}
	}
	
	@Override
	protected void onBind(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder)holder;
		
		if (mHolders != null) {
			mHolders.put(viewHolder, position);
		}
		
		// A recycled view may still carry a vertical offset from an earlier swipe, so it is reset
		// before reuse.
		if (viewHolder.mRootLayout != null) {
			viewHolder.mRootLayout.setTranslationY(0);
		}
		
		TabBrowser tab;
		
		switch (mType) {
		case PUBLIC:
			tab = mTabManager.getTabPublic(position);
			break;
		case PRIVATE:
			tab = mTabManager.getTabPrivate(position);
			break;
		default:
			tab = mTabManager.getTab(position);
			break;
		}
		
		// With no tab at this position, the caption, tag and thumbnail keep whatever the holder
		// showed before.
		if (tab == null) {
			return;
		}
		
		String caption = tab.getTitle();
		
		if (Utils.isStringEmpty(caption)) {
			caption = tab.getUrl();
		}
		
		if (viewHolder.mRootLayout != null) {
			// remove and CarouselViewEx.performScroll read this tag as the tab position within the
			// current filter.
			viewHolder.mRootLayout.setTag(position);
		}
		
		if (viewHolder.mCarouselTabView != null) {
			viewHolder.mCarouselTabView.setCaption(caption);
			
			// Example: with mBindIndex 5 only positions 4, 5 and 6 load thumbnails; any negative
			// mBindIndex loads all.
			if (mBindIndex < 0 || (position >= mBindIndex - 1) && (position <= mBindIndex + 1)) {
				setBitmapFromDisk(tab, new WeakReference<CarouselTabView>(viewHolder.mCarouselTabView));
			}
		}
	}
	
	@Override
	protected float getItemWidth(Context context) {
		if (mItemWidth == -1) {
			// Example: a smallest display side of 1080 px gives 702 px in portrait and 594 px in
			// landscape; the value is cached, so later orientation changes keep the first width.
			mItemWidth = (int)(Utils.getDisplayMin(context) * (Utils.isLandscape(context) ? 0.55f : 0.65f));
		}
		
		return mItemWidth;
	}
	
	public void remove(View view) {
		if (view == null || view.getTag() == null) {
			return;
		}
		
		// The tag is a position within the filtered list, so it is converted to an index across
		// all tabs before removal.
		int position = (Integer)view.getTag();
		int absTabIndex;
		
		switch (mType) {
		case PUBLIC:
			absTabIndex = mTabManager.getAbsTabIndex(position, false);
			break;
		case PRIVATE:
			absTabIndex = mTabManager.getAbsTabIndex(position, true);
			break;
		default:
			absTabIndex = position;
			break;
		}
		
		BrimevoApplication.removeTab(absTabIndex);
		
		mCarouselView.setIsRemoving(true);
		
		// Adapter positions are one higher than tab positions, which reindexViewHolders also
		// assumes when it retags children.
		notifyItemRemoved(position + 1);
	}
	
	/**
	 * A cache hit is shown at once. Otherwise the disk screenshot is squared and checked for
	 * blankness off the main thread, shown and cached only when it is not blank, and setBitmap is
	 * then always run for a fresher image. If the disk image was cached, setBitmap finds it there
	 * and stops.
	 */
	private void setBitmapFromDisk(final TabBrowser tabBrowser, final WeakReference<CarouselTabView> carouselTabViewLink) {
		CarouselTabView carouselTabView = carouselTabViewLink.get();
		if (carouselTabView == null) {
			return;
		}
		
		final Context context = carouselTabView.getContext();
		final int bitmapId = tabBrowser.getId();
		
		// The tab id in the view tag lets each callback check that the view still shows this tab.
		carouselTabView.setTag(bitmapId);
		
		Bitmap bitmap = getLruCache().get(bitmapId);
		if (bitmap == null) {
			// The thread pool executor lets several thumbnail loads run at once.
			new AsyncTask<Void, Void, Void>() {
				private boolean isBlank;
				private Bitmap bitmap;
				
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
					CarouselTabView carouselTabView = carouselTabViewLink.get();
					if (carouselTabView == null) {
						return;
					}
					
					// The view was rebound to another tab while this load ran, so the result
					// belongs to nobody.
					if (!carouselTabView.getTag().equals(bitmapId)) {
						return;
					}
					
					if (bitmap != null && isBlank == false) {
						carouselTabView.setBitmap(bitmap);
						if (mBitmapCache != null) {
							mBitmapCache.put(bitmapId, bitmap);
						}
					}
					
					setBitmap(tabBrowser, carouselTabViewLink);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			carouselTabView.setBitmap(bitmap);
		}
	}
	
	private void setBitmap(final TabBrowser tabBrowser, final WeakReference<CarouselTabView> carouselTabViewLink) {
		CarouselTabView carouselTabView = carouselTabViewLink.get();
		if (carouselTabView == null) {
			return;
		}
		
		final Context context = carouselTabView.getContext();
		final int bitmapId = tabBrowser.getId();
		
		carouselTabView.setTag(bitmapId);
		
		// A cached bitmap is final: it was stored only when it was non-blank and its tab was not
		// loading.
		Bitmap bitmap = getLruCache().get(bitmapId);
		if (bitmap == null) {
			new AsyncTask<Void, Void, Void>() {
				private boolean isExtraTabUrl = false;
				private boolean isBlank = true;
				private Bitmap bitmap;
				
				@Override
				protected void onPreExecute() {
					isExtraTabUrl = ExtraTab.isExtraTabUrl(tabBrowser.getUrl());
					
					// onPreExecute runs on the main thread, so a capture from a live WebView or an
					// extra-tab page is taken here rather than in the background.
					if (isExtraTabUrl || tabBrowser.getWebView() != null) {
						bitmap = tabBrowser.extractScreenshot(context);
					}
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					if (tabBrowser.getWebView() == null) {
						bitmap = tabBrowser.extractScreenshot(context);
						bitmap = AppUtils.squareBitmap(bitmap);
						// Without a WebView the capture counts as blank unless the url is an
						// extra-tab url, which forces a deferred retry in onPostExecute.
						isBlank = !isExtraTabUrl;
						
						return null;
					}
					
					// If the main-thread capture produced nothing, the disk screenshot stands in
					// for it.
					if (bitmap == null) {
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
					CarouselTabView carouselTabView = carouselTabViewLink.get();
					if (carouselTabView == null) {
						return;
					}
					
					if (!carouselTabView.getTag().equals(bitmapId)) {
						return;
					}
					
					// The view shows the newest result even when it is blank or null, so it can
					// update on the next retry.
					carouselTabView.setBitmap(bitmap);
					
					if (bitmap != null) {
						// Blank images, null images and tabs still loading are retried rather than
						// cached, so the cache never pins a half-rendered page.
						if (!isBlank && !tabBrowser.isLoading()) {
							if (mBitmapCache != null) {
								mBitmapCache.put(bitmapId, bitmap);
							}
						} else {
							deferredRefresh(tabBrowser, carouselTabViewLink);
						}
					} else {
						deferredRefresh(tabBrowser, carouselTabViewLink);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			carouselTabView.setBitmap(bitmap);
		}
	}
	
	/**
	 * Re-runs setBitmap on the main thread after 1500 ms if the view still exists and still shows
	 * this tab; retries go on until a result is cached or onDestroy runs.
	 */
	private void deferredRefresh(final TabBrowser tabBrowser, final WeakReference<CarouselTabView> carouselTabViewLink) {
		final int bitmapId = tabBrowser.getId();
		if (mIsFinish) {
			return;
		}
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CarouselTabView carouselTabView = carouselTabViewLink.get();
				if (carouselTabView == null) {
					return;
				}
				
				if (!carouselTabView.getTag().equals(bitmapId)) {
					return;
				}
				
				setBitmap(tabBrowser, carouselTabViewLink);
			}
		}, 1500);
	}
	
	private LruCache<Integer, Bitmap> getLruCache() {
		if (mBitmapCache == null) {
			// The budget is a quarter of the maximum heap in KiB, matching sizeOf. Example: a 256
			// MiB heap gives 262144 / 4 = 65536 KiB.
			final int cacheSize = ((int)(Runtime.getRuntime().maxMemory() / 1024)) / 4;
			mBitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(Integer key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}
		
		return mBitmapCache;
	}
	
	public Type getType() {
		return mType;
	}
	
	public void setType(Type type) {
		mType = type;
		// A new filter changes both the count and the position-to-tab mapping, so every item is
		// rebound.
		notifyDataSetChanged();
	}
	
	/**
	 * Pending retries are removed and mIsFinish blocks any scheduled by loads still in flight.
	 */
	public void onDestroy() {
		mIsFinish = true;
		if (mBitmapCache != null) {
			mBitmapCache.evictAll();
		}
		
		mHandler.removeCallbacksAndMessages(null);
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		private ViewGroup mRootLayout;
		private CarouselTabView mCarouselTabView;
		
		public ViewHolder(View view, boolean isTextAtTop) {
			super(view);

			mRootLayout = view.findViewById(R.id.root_layout);
			ViewGroup.LayoutParams layoutParams = mRootLayout.getLayoutParams();
			// The width is fixed when the holder is created, from whatever mItemWidth holds at
			// that moment.
			layoutParams.width = mItemWidth;
			mRootLayout.setLayoutParams(layoutParams);
			
			mCarouselTabView = view.findViewById(R.id.carousel_tab_view);
			mCarouselTabView.setIsTextAtTop(isTextAtTop);
		}
	}
}
