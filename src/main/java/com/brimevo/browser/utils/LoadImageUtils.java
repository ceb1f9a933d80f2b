/*
 * Loads remote images into ImageViews. The public methods pass the URL to Picasso with a
 * placeholder, optionally resizing to dimension resources, and return early on empty URLs. A
 * private path keeps its own LRU bitmap cache sized from the heap, plus a map of in-flight
 * downloads keyed by URL. Several views asking for one URL share a single download on a dedicated
 * thread pool, and the result is applied only to views whose tag still holds that URL.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadImageUtils {

    /**
     * Bounded to 128 entries. ThreadPoolExecutor adds threads beyond the 4 core ones only once
     * this queue is full, up to 128, and idle extra threads end after 1 second.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * Each pool thread gets a name with an increasing counter.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    
    private static final Executor IMAGE_POOL_EXECUTOR = new ThreadPoolExecutor(4, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, R.drawable.image_not_loaded);
    }

    public static void loadImage(ImageView imageView, String url, final int placeHolderId) {
        Utils.log("loadImage: " + url);
        if (Utils.isStringEmpty(url)) {
            return;
        }

        // Exceptions thrown while building the Picasso request are logged, not propagated.
        try {
            Context context = imageView.getContext();
            Picasso.with(context).load(url).placeholder(placeHolderId).into(imageView);
        } catch (Exception e) {
            Utils.log("IMAGE EXCEPTION", url);
            Utils.printStackTrace(e);
        }
    }

    public static void loadImageResize(ImageView imageView, String url, int widthResId, int heightResId) {
        Utils.log("loadImageResize: " + url);
        if (Utils.isStringEmpty(url)) {
            return;
        }
        try {
            Context context = imageView.getContext();
            // resizeDimen takes dimension resource ids, not pixels; centerInside with
            // onlyScaleDown fits the image in that box without enlarging smaller images.
            Picasso.with(context).load(url)
                    .placeholder(R.drawable.image_not_loaded)
                    .resizeDimen(widthResId, heightResId)
                    .centerInside()
                    .onlyScaleDown()
                    .into(imageView);
        } catch (Exception e) {
            Utils.log("IMAGE EXCEPTION", url);
            Utils.printStackTrace(e);
        }
    }

    /**
     * Maps a URL to its pending task. Entries are removed when a task finishes, so a request made
     * after a failed download starts a new one.
     */
    private static HashMap<String, ImageTask> mImageTasks;

    /**
     * A cache hit sets the bitmap at once. Otherwise the view either starts a new task or joins
     * the existing task for that URL, which also retags it.
     */
    private static void loadImageInt(ImageView image, String url) {
        Bitmap bitmap = getCache().get(url);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            if (mImageTasks == null) {
                mImageTasks = new HashMap<String, ImageTask>();
            }
            ImageTask it = mImageTasks.get(url);
            if (it == null) {
                it = new ImageTask(image, url);
                mImageTasks.put(url, it);
            } else {
                it.addImageView(image);
            }
        }
    }

    private static class ImageTask extends AsyncTask<Void, Void, Void> {
        private Bitmap mBitmap;
        private ArrayList<ImageView> mImages;
        private String mUrlStr;

        public ImageTask(ImageView image, String url) {
            mUrlStr = url;
            mImages = new ArrayList<ImageView>();
            mImages.add(image);
            // The tag records which URL this view currently wants. A later request for another URL
            // changes it, so an older result is not shown there.
            image.setTag(url);
            // Execution starts from the constructor, so creating a task is enough to begin the
            // download.
            executeOnExecutor(IMAGE_POOL_EXECUTOR);
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection conn = null;
            // 20 s connect and 25 s read limits apply. On any error, including running out of
            // memory while decoding, mBitmap stays null.
            try {
                conn = (HttpURLConnection) (new URL(mUrlStr)).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(25000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();

                try (InputStream is = conn.getInputStream()) {
                    mBitmap = BitmapFactory.decodeStream(is);
                }
            } catch (Exception | OutOfMemoryError e) {
                Utils.printStackTrace(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mBitmap != null) {
                try {
                    getCache().put(mUrlStr, mBitmap);
                    for (ImageView iv : mImages) {
                        String tag = (String) iv.getTag();
                        if (Utils.isStringsEquals(tag, mUrlStr)) {
                            iv.setImageBitmap(mBitmap);
                        }
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
            // The entry is removed whether or not a bitmap arrived.
            if (mImageTasks != null && mImageTasks.containsKey(mUrlStr)) {
                mImageTasks.remove(mUrlStr);
            }
        }

        public void addImageView(ImageView iv) {
            mImages.add(iv);
            iv.setTag(mUrlStr);
        }
    }

    private static LruCache<String, Bitmap> mBitmapCache;

    private static LruCache<String, Bitmap> getCache() {
        if (mBitmapCache == null) {
            // The budget is one eighth of the heap limit in KiB, and sizeOf also counts in KiB: a
            // 256 MiB heap gives 32768 KiB.
            final int maxMemory = (int) ((Runtime.getRuntime().maxMemory()) / 1024);
            final int cacheSize = maxMemory / 8;
            mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        return mBitmapCache;
    }
}
