/*
 * Loads a requested number of entries from two remote XML feeds, the movies and music categories,
 * on a background thread, and shows each entry as a row with a poster image and a title. setData
 * splits the count between the two feeds and reuses a response from a static per-category cache
 * when it covers enough entries. It parses the entry elements into AppModel objects and publishes
 * the combined list in onPostExecute on the UI thread, where notifyDataSetChanged makes the list
 * call getCount and getView again. Each row view finds its holder through a map keyed by the
 * view's hash code and carries its model as the view tag.
 */
package com.brimevo.browser.adapter;

import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.model.AppModel;
import com.brimevo.browser.utils.LoadImageUtils;
import com.brimevo.browser.utils.XmlUtils;
import com.calvotor.common_lib.utils.Utils;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TorrentSearchAdapter extends BaseAdapter {
    /**
     * Shared by every adapter instance and by tasks that may run at the same time, so every access
     * is inside synchronized (mCache); key 0 holds the movies response and key 1 the music
     * response.
     */
    private static final SparseArray<Cache> mCache = new SparseArray<>();

    /**
     * Null until the first task finishes; getCount and getModel treat that as an empty list.
     */
    private ArrayList<AppModel> mDatas;
    private SparseArray<TorrentSearchAdapter.ViewHolder> mViewHolders = new SparseArray<>();

    static class Cache {
        int count;
        String response;
    }

    /**
     * Each call starts a new task, and the thread pool executor can run several at once, so the
     * task whose onPostExecute runs last decides the shown list.
     */
    public void setData(final int count) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private ArrayList<AppModel> mAppModels = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // Integer division gives the first category the smaller half: a count of 7 asks
                // for 3 movies and 4 music entries, and a count of 1 asks for 0 and 1.
                int count0 = count / 2;
                String url = "http://movies.mgshare.com/xml/entries.php?page=0&cat=movies&page_size=" + count0;
                request(0, url, count0);
                url = "http://movies.mgshare.com/xml/entries.php?page=0&cat=music&page_size=" + (count - count0);
                request(1, url, count-count0);
                return null;
            }

            private void request(int key, String url, int count1) {
                try {
                    String response = null;

                    synchronized (mCache) {
                        Cache cache = mCache.get(key);
                        // A cached response is reused only if it was fetched for at least as many
                        // entries: a cache for 10 serves a request for 6, but a request for 12
                        // fetches again and replaces the cache.
                        if (cache != null && cache.count >= count1) {
                            response = cache.response;
                        }
                    }

                    if (Utils.isStringEmpty(response)) {
                        HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
                        DataInputStream is = null;
                        try {
                            con.setRequestMethod("GET");
                            con.setRequestProperty("UA", "mediaget");
                            is = new DataInputStream(con.getInputStream());
                            response = Utils.inputStreamToString(is);
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } finally {
                                con.disconnect();
                            }
                        }

                        Cache cache = new Cache();
                        cache.count = count1;
                        cache.response = response;
                        synchronized (mCache) {
                            mCache.put(key, cache);
                        }
                    }

                    // Only child elements named entry become models, in document order, and the
                    // loop stops once count1 of them are collected; a child that fails to convert
                    // is skipped by the empty catch.
                    Element element = XmlUtils.string2Element(response);
                    if (element != null) {
                        int cnt = 0;
                        for (int i = 0, n = element.getChildNodes().getLength(); i < n; i++) {
                            try {
                                Node childNode = element.getChildNodes().item(i);
                                if (childNode instanceof Element) {
                                    Element elementChild = (Element) childNode;
                                    if (Utils.isStringsEquals(elementChild.getNodeName(), "entry")) {
                                        mAppModels.add(new AppModel(elementChild, 0));
                                        if (++cnt >= count1) {
                                            break;
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed fetch or parse is only logged, so that category adds nothing beyond
                    // any entries added before the failure, and the other category still loads.
                    Utils.printStackTrace(e);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A new list is built from the task's own list on the UI thread, so the background
                // thread never touches mDatas.
                mDatas = new ArrayList<>();
                mDatas.addAll(mAppModels);
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {
                    // ignore
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TorrentSearchAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new TorrentSearchAdapter.ViewHolder();
            convertView = onInflate(holder, viewGroup);
            // Keyed by hashCode, so a recycled convertView finds the holder that was made when it
            // was inflated.
            mViewHolders.put(convertView.hashCode(), holder);
        } else {
            holder = mViewHolders.get(convertView.hashCode());
        }
        onBindViewHolder(holder, position);
        return convertView;
    }

    private View onInflate(TorrentSearchAdapter.ViewHolder holder, final ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_torrent, parent, false);
        holder.root = view;
        holder.imageView = view.findViewById(R.id.image);
        holder.textView = view.findViewById(R.id.text_view);
        return view;
    }

    private void onBindViewHolder(TorrentSearchAdapter.ViewHolder holder, int position) {
        Object item = getItem(position);

        if (item instanceof AppModel) {
            AppModel model = (AppModel) item;
            LoadImageUtils.loadImage(holder.imageView, model.getPosterUrl());
            holder.textView.setText(model.getTitle());
        }
        holder.root.setTag(item);
    }

    class ViewHolder {
        private View root;
        private ImageView imageView;
        private TextView textView;
    }

    /**
     * Unlike getItem, this returns null for an index out of range or before any data has arrived,
     * instead of throwing.
     */
    public AppModel getModel(int index) {
        if (mDatas != null && index >= 0 && index < mDatas.size()) {
            return mDatas.get(index);
        } else {
            return null;
        }
    }
}
