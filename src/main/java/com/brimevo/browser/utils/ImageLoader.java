/*
 * Loads bitmaps from URLs through a lazily created singleton that holds a memory-bounded LRU cache
 * keyed by URL string. A cache hit calls the listener at once on the caller's thread. A miss
 * downloads and decodes the image on a background thread, then caches it and calls the listener on
 * the main thread. A failed download or decode never calls the listener.
 */
package com.brimevo.browser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import com.calvotor.common_lib.utils.Utils;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    public interface OnGetBitmapListener {
        void getBitmap(Bitmap bitmap);
    }

    private LruCache<String, Bitmap> mBitmapCache;
    private static ImageLoader mInstance;

    public static void loadBitmap(String url, OnGetBitmapListener listener) {
        getInstance().getBitmap(url, listener);
    }

    private static ImageLoader getInstance() {
        if (mInstance == null)
            mInstance = new ImageLoader();
        return mInstance;
    }

    private ImageLoader() {
        // The budget is measured in kilobytes: with a 256 MB heap limit, maxMemory is 262144 KB
        // and the cache gets 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;

        mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as cacheSize: a 1000x1000 ARGB_8888 bitmap is 4,000,000
                // bytes, so it counts as 3906 KB.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    private void getBitmap(final String url, final OnGetBitmapListener listener) {
        final Bitmap bitmap = mBitmapCache.get(url);
        if (bitmap == null) {
            // Requests for the same URL that arrive before the first one finishes each start their
            // own download.
            new AsyncTask<Void, Void, Void>() {
                Bitmap mBitmap;

                @Override
                protected Void doInBackground(Void... voids) {
                    try (InputStream in = new URL(url).openConnection().getInputStream()) {
                        mBitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception | OutOfMemoryError e) {
                        com.calvotor.common_lib.utils.Utils.printStackTrace(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (mBitmap != null) {
                        mBitmapCache.put(url, mBitmap);
                        listener.getBitmap(mBitmap);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            listener.getBitmap(bitmap);
    }
}
