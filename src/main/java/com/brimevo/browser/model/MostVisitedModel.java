/*
 * Tracks visit counts per site together with a fetched page title and icon, keyed by a normalized
 * host. add bumps the count and, until a title or icon has been found, fetches the page in the
 * background to fill them in. Icons are kept as PNG files in a private directory, named by the MD5
 * of the key. Two in-memory structures sit in front of the files: a weak-reference cache and a set
 * of keys known to have no icon. getFavorite checks both before reading the file, and moves any
 * icon still held in the database blob column into a file.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.brimevo.browser.dialog.CreateShortcutDialog;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Table structure
 * 0 - host
 * 1 - title
 * 2 - count
 * 3 - favorite
 * 4 - is favorite
 * 5 - url
 */

public class MostVisitedModel extends Model {
	private static final String TABLE = "most_visited_table2";
	/**
	 * values[0] is the key from getId, values[4] is set once a title or icon has been fetched, and
	 * values[5] is the scheme-and-host URL from getUrl(String).
	 */
	public static final ModelField[] holders = {
		new ModelField("_id", Types.STRING),
		new ModelField("title", Types.STRING),
		new ModelField("count", Types.INT, true),
		new ModelField("favorite", Types.BLOB),
		new ModelField("is_favorite", Types.BOOLEAN),
		new ModelField("url", Types.STRING)
	};
	/**
	 * Weak references let the garbage collector drop icons; a cleared entry reads as a miss.
	 */
	private static final HashMap<String, WeakReference<Bitmap>> mFavoriteCache = new HashMap<>();
    /**
     * Holds keys whose last load or set produced no icon, so getFavorite can answer null without
     * disk access.
     */
    private static final HashSet<String> mEmptyBitmapsIds = new HashSet<>();
	
	@Override
	public void init() {
		super.init();
        IS_AUTOINCREMENT = false;
	}

	public MostVisitedModel() {
	}
	
	private MostVisitedModel(Parcel in) {
		super(in);
	}
	
	public static final Parcelable.Creator<MostVisitedModel> CREATOR = new Parcelable.Creator<MostVisitedModel>() {
		@Override
		public MostVisitedModel createFromParcel(Parcel in) {
			return new MostVisitedModel(in);
		}

		@Override
		public MostVisitedModel[] newArray(int size) {
			return new MostVisitedModel[size];
		}
	};
	
	@Override
	public String getTable() {
		return TABLE;
	}
	
	@Override
	public ModelField[] getFields() {
		return holders;
	}
	
	public String getHost() {
		return (String) values[0];
	}
	
	public void setHost(String host) {
		values[0] = host;
	}
	
	public String getTitle() {
		return Utils.obj2string(values[1]);
	}
	
	public void setTitle(String title) {
		values[1] = title;
	}
	
	public int getCount() {
		return getIntField(2);
	}
	
	public void setCount(int count) {
		values[2] = count;
	}
	
	/**
	 * On either fast path the listener is called on the calling thread; otherwise it is called
	 * through onPostExecute on the main thread after a background load.
	 */
	public void getFavorite(final Context context, final getFavoriteListener listener) {
		final String id = getHost();
        if (isEmptyBitmapId(id)) {
            listener.onReady(null);
            return;
        }
		final Bitmap bCache = loadBitmapFromCache(id);
		if (bCache != null) {
			listener.onReady(bCache);
			return;
		}
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private Bitmap bitmap = null;
			
			@Override
			protected Void doInBackground(Void... params) {
				bitmap = loadBitmap(context, id);
				// move an icon still stored in the database into the file cache
				if (bitmap == null && values[3] != null) {
					bitmap = getBitmapField(3);
					if (bitmap != null) {
						saveBitmap(context, id, bitmap);
						if (loadBitmapFromCache(id) == bitmap) {
							MostVisitedModel.this.values[3] = null;
							updateOrInsertModelInDb(MostVisitedModel.this, context);
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
                // Records the result so that later calls for a key with no icon skip the
                // background task.
                setIsEmptyBitmapId(id, bitmap == null);
				listener.onReady(bitmap);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * A null icon writes no file, but it marks the key as empty and removes its cache entry.
	 */
	public void setFavorite(Context context, Bitmap icon) {
        setIsEmptyBitmapId(getHost(), icon == null);
        saveBitmap(context, getHost(), icon);
	}
	
	public boolean isFavorite() {
		return Utils.obj2bool(values[4]);
	}
	
	public void setIsFavorite(boolean is) {
		values[4] = is;
	}
	
	public String getUrl() {
		return Utils.obj2string(values[5]);
	}
	
	public void setUrl(String url) {
		values[5] = url;
	}
	
	public static String getUrl(String url) {
        try {
            URI uri = new URI(url);
            return uri.getScheme() + "://" + uri.getHost();
        }
        catch (Exception e) {
            return url;
        }
	}
    
	public static String getId(String url) {
		try {
            URI uri = new URI(url);
			String id =  uri.getHost().toLowerCase();
			String topLevelDomain = Utils.getTopLevelDomain(url).toLowerCase();
			int idx = id.length() - topLevelDomain.length();
			if (idx > 0) {
				String subDomain = id.substring(0, idx);
				if (Utils.isStringsEquals(subDomain, "m.") || Utils.isStringsEquals(subDomain, "www.")) {
					return topLevelDomain;
				}
			}
			return id;
		} catch (Exception e) {
			return url;
		}
	}
	
	public static void add(final Context context, final String url, HashSet<String> blackList) {
		boolean isBlackListed = false;
		// Locks the set for the lookup, so code that changes the set should hold the same lock;
		// matching is on the exact url string.
		synchronized (blackList) {
			isBlackListed = blackList.contains(url);
		}
		if (isBlackListed)
			return;
		add(context, url);
	}

	public static void add(final Context context, final String url) {
		try {
			final String id = getId(url);
			final String urlString = getUrl(url);
			MostVisitedModel model = getModelById(context, MostVisitedModel.class, id);
			if (model == null) {
				model = new MostVisitedModel();
				model.setHost(id);
			}
			// Every visit adds one to count and replaces the stored URL with the latest scheme and
			// host.
			model.setCount(model.getCount() + 1);
			model.setUrl(urlString);
			// Rows already marked favorite are saved at once. Others are saved only by the task
			// below, and only when it finds a title or icon, so visits to pages that yield neither
			// are not written.
			if (model.isFavorite()) {
				updateOrInsertModelInDb(model, context);
			}
			else {
				final MostVisitedModel finalMostVisitedModel = model;
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean isTouched = false;
						String pageContent = CreateShortcutDialog.getPageContent(urlString, false);
						if (pageContent == null)
							return null;
						String pageTitle = CreateShortcutDialog.getPageTitleFromContent(pageContent);
						if (!Utils.isStringEmpty(pageTitle)) {
							isTouched = true;
							finalMostVisitedModel.setTitle(pageTitle);
						}
						String iconUrl = CreateShortcutDialog.getIconUrl(url, pageContent);
						Bitmap icon = CreateShortcutDialog.getBigFaviconFromContent(context, iconUrl);
						if (icon != null) {
							isTouched = true;
							finalMostVisitedModel.setFavorite(context, icon);
						}
						if (isTouched) {
							finalMostVisitedModel.setIsFavorite(true);
							updateOrInsertModelInDb(finalMostVisitedModel, context);
						}
						return null;
					}
				};
				// The serial executor runs these page fetches one at a time.
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
		}
		catch (Throwable ex) {
			
		}
	}
	
	public interface getFavoriteListener {
		public void onReady(Bitmap favorite);
	}

	/**
	 * Returns null when the id is absent or its bitmap has been collected.
	 */
	private static Bitmap loadBitmapFromCache(String id) {
		synchronized (mFavoriteCache) {
			WeakReference<Bitmap> weakBitmap = mFavoriteCache.get(id);
			if (weakBitmap != null) {
				Bitmap bitmap = weakBitmap.get();
				if (bitmap != null)
					return bitmap;
			}
		}
		return null;
	}
	
	/**
	 * A null bitmap removes the id instead of storing an empty reference.
	 */
	private static void saveBitmapToCache(String id, Bitmap bitmap) {
		synchronized (mFavoriteCache) {
			if (bitmap != null)
				mFavoriteCache.put(id, new WeakReference<Bitmap>(bitmap));
			else if (mFavoriteCache.containsKey(id))
				mFavoriteCache.remove(id);
		}
	}

    private static boolean isEmptyBitmapId(String id) {
        synchronized (mEmptyBitmapsIds) {
            return mEmptyBitmapsIds.contains(id);
        }
    }

    private static void setIsEmptyBitmapId(String id, boolean val) {
        synchronized (mEmptyBitmapsIds) {
            if (val)
                mEmptyBitmapsIds.add(id);
            else if (mEmptyBitmapsIds.contains(id))
                mEmptyBitmapsIds.remove(id);
        }
    }

	/**
	 * Writes the icon as PNG into a file named by the MD5 of id; the quality value is ignored for
	 * lossless PNG. The cache is updated only after the file is closed, and any failure is
	 * swallowed, leaving the cache as it was.
	 */
	private static void saveBitmap(Context context, String id, Bitmap bitmap) {
		try {
			if (bitmap != null) {
				File fileDir = context.getDir("most_visited_icons", Context.MODE_PRIVATE);
				File f = new File(fileDir, Utils.md5(id));
				FileOutputStream fileOutputStream = new FileOutputStream(f);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				} finally {
					fileOutputStream.close();
				}
			}
			saveBitmapToCache(id, bitmap);
		}
		catch (Throwable ex) {
			
		}
	}
	
	/**
	 * Returns null when the file is missing or unreadable, leaving the cache untouched; a file
	 * that decodes to null removes the cache entry.
	 */
	private static Bitmap loadBitmap(Context context, String id) {
		try {
			File fileDir = context.getDir("most_visited_icons", Context.MODE_PRIVATE);
			File f = new File(fileDir, Utils.md5(id));
			FileInputStream fileInputStream = new FileInputStream(f);
			Bitmap ret;
			try {
				ret = BitmapFactory.decodeStream(fileInputStream);
			}
			finally {
				fileInputStream.close();
			}
			saveBitmapToCache(id, ret);
			return ret;
		}
		catch (Throwable ex) {
			
		}
		return null;
	}
}
