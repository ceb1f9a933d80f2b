/*
 * Runs one query and shows the results in a vertical list. onCreate restores the mode and query,
 * installs the list adapter, and then either starts the first search or rebuilds the list from
 * saved models. search runs a background request on the thread pool: paged XML in torrent mode, a
 * single JSON array in serial mode. It parses entries into AppModel objects and, back on the UI
 * thread, replaces or extends the adapter data. The adapter's progress row starts the next page
 * load when it is bound, so scrolling drives paging. After each load the query is stored under
 * "searchResult_" plus the mode, and finish clears it; TorrentSearchActivity.show reads that
 * value.
 */
package com.brimevo.browser.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.AppAdapter;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.AppModel;
import com.brimevo.browser.suggest.SuggestActivity;
import com.brimevo.browser.torrent_search.ProgressViewHolder;
import com.brimevo.browser.torrent_search.SpaceViewHolder;
import com.brimevo.browser.torrent_search.TorrentSearchDummyViewHolder;
import com.brimevo.browser.torrent_search.TorrentSearchViewHolder;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.AnalyticsEventUtils;
import com.brimevo.browser.utils.XmlUtils;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TorrentSearchResultActivity extends AppActivity {

    /**
     * Sent as the request page size, and also used as the threshold for showing the progress row
     * and as the divisor in getPage.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The current query. It is replaced by a non-empty reply from the suggestion screen.
     */
    private String mSearch;
    private View mProgressBar;
    private TextView mSearchTextView;
    private Adapter mAdapter;
    private int mMode;

    public static void show(Activity activity, String search, int mode) {
        Intent intent = new Intent(activity, TorrentSearchResultActivity.class);
        intent.putExtra("search", search);
        intent.putExtra("searchMode", mode);
        // The caller receives the reply under this request code, and TorrentSearchActivity
        // forwards it on.
        activity.startActivityForResult(intent, ActivityResult.TorrentSearchResultActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SchemeSelectDialog.setActivityTheme(this);

        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mMode = getIntent().getIntExtra("searchMode", TorrentSearchActivity.MODE_SEARCH_TORRENT);
        } else {
            mMode = savedInstanceState.getInt("searchMode", TorrentSearchActivity.MODE_SEARCH_TORRENT);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
            switch (mMode) {
                case TorrentSearchActivity.MODE_SEARCH_TORRENT:
                    actionBar.setTitle(R.string.torrent_search_icon_title);
                    break;
                case TorrentSearchActivity.MODE_SEARCH_SERIALS:
                    actionBar.setTitle(R.string.serials_search_icon_title);
                    break;
            }
        }

        setContentView(R.layout.activity_torrent_search_result);

        if (savedInstanceState == null) {
            mSearch = getIntent().getStringExtra("search");
        } else {
            // After recreation, a missing query falls back to an empty string.
            mSearch = savedInstanceState.getString("search", "");
        }

        mProgressBar = findViewById(R.id.progress_bar);
        mSearchTextView = (TextView) findViewById(R.id.search_text_view);
        mSearchTextView.setText(mSearch);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        final View searchBlock = findViewById(R.id.search_block);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The search block stays shown near the top or while scrolling up
                boolean isVisible = recyclerView.computeVerticalScrollOffset() < getResources().getDimension(R.dimen.torrent_top_space);
                if (isVisible || dy < 0) {
                    isVisible = true;
                }
                searchBlock.animate().translationY(isVisible ? 0 : -searchBlock.getWidth()).start();
            }
        });

        searchBlock.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // false reopens the suggestion screen with the current query; true, from the clear
                // icon, passes an empty string instead.
                searchClick(false);
            }
        });

        findViewById(R.id.clear_image_view).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                searchClick(true);
            }
        });

        mAdapter = new Adapter();
        // Only torrent mode pages. Serial results arrive in one response, so the adapter never
        // adds a progress row for them.
        mAdapter.mIsPagination = mMode == TorrentSearchActivity.MODE_SEARCH_TORRENT;
        mAdapter.mSearchMode = mMode;
        recyclerView.setAdapter(mAdapter);
        // A fresh start hits the network. Recreation rebuilds the rows from the saved models
        // without a request, and loadFromBundle also sets the adapter's activity reference through
        // setData.
        if (savedInstanceState == null) {
            search(true);
        } else {
            mAdapter.loadFromBundle(this, savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search", mSearch);
        outState.putInt("searchMode", mMode);
        // Only the models are saved; the next page number is derived again from their count in
        // getPage.
        mAdapter.saveToBundle(this, outState);
    }

    /**
     * isBegin true means a new query: analytics events fire, the progress bar shows, page 0 is
     * requested and the list is replaced. false means the next page, whose results are appended.
     */
    private void search(final boolean isBegin) {
        if (isBegin) {
            BrimevoApplication.analyticsUserEvent("torrent_search_query", mSearch);
            AnalyticsEventUtils.freqEventMonth(this, "torrent_search_query", "1_in_a_month", 1);
            AnalyticsEventUtils.freqEventMonth(this, "torrent_search_query", "5_in_a_month", 5);
            AnalyticsEventUtils.freqEventMonth(this, "torrent_search_query", "20_in_a_month", 20);
            AnalyticsEventUtils.freqEventMonth(this, "torrent_search_query", "100_in_a_month", 100);
        }

        new AsyncTask<Void, Void, Void>() {

            // Each task owns its own list. It is created in onPreExecute on the UI thread, filled
            // in doInBackground and handed to the adapter in onPostExecute.
            ArrayList<AppModel> mAppModels;

            @Override
            protected void onPreExecute() {
                if (isBegin) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mAppModels = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                switch (mMode) {
                    case TorrentSearchActivity.MODE_SEARCH_SERIALS:
                        backgroundVideoSearch();
                        break;
                    case TorrentSearchActivity.MODE_SEARCH_TORRENT:
                        backgroundTorrentSearch();
                        break;
                }
                return null;
            }

            private void backgroundTorrentSearch() {
                try {
                    // The page is 0 for a new query and otherwise mAdapter.getPage(); with 40
                    // models loaded, page 2 is requested. The query is URL-encoded as UTF-8.
                    String body = Utils.requestGet("http://search.mgshare.com/?lang=ru&all=yes&page=" + Integer.toString(isBegin ? 0 : mAdapter.getPage()) + "&page_size=" + Integer.toString(PAGE_SIZE) + "&q=" + URLEncoder.encode(mSearch, "UTF-8"));
                    Element document = XmlUtils.string2Element(body);
                    // A null parse result leaves the list empty.
                    if (document != null) {
                        for (int i = 0; i < document.getChildNodes().getLength(); i++) {
                            try {
                                Node node = document.getChildNodes().item(i);
                                // Only child elements named "torrent" are kept. The index passed
                                // to AppModel counts every child node, so the ids can skip
                                // numbers.
                                if (node instanceof Element && Utils.isStringsEquals(((Element) node).getNodeName(), "torrent")) {
                                    mAppModels.add(new AppModel((Element) node, Integer.toString(i)));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed request or parse leaves the list empty. For a new query that shows
                    // the dummy row. For a next page, the empty batch drops the progress row,
                    // which ends paging.
                    Utils.printStackTrace(e);
                }
            }

            private void backgroundVideoSearch() {
                try {
                    String body = Utils.requestGet("http://moonwalk.cc/api/videos.json?api_token=" + "YOUR_API_TOKEN" + "&title=" + URLEncoder.encode(mSearch, "UTF-8"));
                    // The body must be a JSON array. Anything else throws, and the exception is
                    // logged in the catch below.
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            mAppModels.add(new AppModel(jsonArray.getJSONObject(i), Integer.toString(i)));
                        } catch (Exception ignored) {
                        }
                    }

                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                // The bar is hidden after every load, although it is only shown for a new query.
                mProgressBar.setVisibility(View.GONE);
                if (isBegin) {
                    mAdapter.setData(TorrentSearchResultActivity.this, mAppModels);
                } else {
                    mAdapter.addData(mAppModels);
                }
                // The query is stored even when nothing was found.
                Utils.getNonsyncPrefs(TorrentSearchResultActivity.this).edit().putString("searchResult_" + Integer.toString(mMode), mSearch).apply();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void searchClick(boolean isClear) {
        SuggestActivity.show(this, isClear ? "" : mSearch, mMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == ActivityResult.SuggestActivity) {
                String result = data.getStringExtra("RESULT_STRING");
                if (!Utils.isStringEmpty(result)) {
                    // The new query replaces the old one on screen before either forwarding or
                    // searching.
                    mSearch = result;
                    mSearchTextView.setText(result);
                    // With IS_RESULT_SEARCH, the reply goes to the caller and this screen closes,
                    // instead of searching here.
                    if (data.hasExtra("IS_RESULT_SEARCH")) {
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        search(true);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Runs on every close, including when a reply is forwarded, so the next
        // TorrentSearchActivity.show opens the entry screen instead of jumping back here.
        Utils.getNonsyncPrefs(this).edit().putString("searchResult_" + Integer.toString(mMode), "").apply();
        super.finish();
    }

    /**
     * mDatas holds the rows: Integer 0 is the top space, AppModel entries are results (type -1),
     * Integer 1 is the no-results row and Integer 2 is the progress row. getItemType maps each row
     * to its view type.
     */
    private static class Adapter extends AppAdapter {
        TorrentSearchResultActivity mActivity;
        ArrayList<AppModel> mModels;
        boolean mIsPagination;
        /**
         * Set while a page request runs and cleared in addData, so a progress row bound repeatedly
         * starts only one request.
         */
        boolean mIsLoadingPage;
        private int mSearchMode;

        /**
         * A null list is treated as empty. The progress row is added when pagination is on and at
         * least a full page was loaded; a shorter answer is the whole result.
         */
        public void setData(TorrentSearchResultActivity activity, ArrayList<AppModel> models) {
            mActivity = activity;
            mModels = models;
            if (mModels == null) {
                mModels = new ArrayList<>();
            }
            mDatas = new ArrayList<>();
            if (mModels.size() == 0) {
                mDatas.add(1);
            } else {
                mDatas.add(0);
                mDatas.addAll(mModels);
                // The row is shown only for a whole number of full pages: 20 or 40 models show it,
                // 35 do not.
                if (mIsPagination && mModels.size() >= PAGE_SIZE && mModels.size() % PAGE_SIZE == 0) {
                    mDatas.add(2);
                }
            }
            notifyDataSetChangedSafety();
        }

        void addData(ArrayList<AppModel> models) {
            // The flag is cleared even when the batch is null, so a later bind of the progress row
            // can retry.
            mIsLoadingPage = false;
            if (models == null) {
                return;
            }
            mModels.addAll(models);
            mDatas = new ArrayList<>();
            if (mModels.size() == 0) {
                mDatas.add(1);
            } else {
                mDatas.add(0);
                mDatas.addAll(mModels);
                // Unlike setData, only the new batch is checked here. A batch of 20 keeps the
                // progress row; a batch of 7 or 0 removes it and paging stops.
                if (mIsPagination && models.size() >= PAGE_SIZE) {
                    mDatas.add(2);
                }
            }
            notifyDataSetChangedSafety();
        }

        @Override
        protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            // The view types match the values from getItemType; an unknown type yields no holder.
            switch (viewType) {
                case -1:
                    return TorrentSearchViewHolder.create(parent, mSearchMode);
                case 0:
                    return SpaceViewHolder.create(parent);
                case 1:
                    return TorrentSearchDummyViewHolder.create(parent);
                case 2:
                    return ProgressViewHolder.create(parent);
            }
            return null;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, int position) {
            Object object = mDatas.get(position);
            if (holder instanceof TorrentSearchViewHolder) {
                ((TorrentSearchViewHolder) holder).bind((AppModel) object);
            }
            // Showing the progress row loads the next page
            if (holder instanceof ProgressViewHolder && !mIsLoadingPage) {
                // The flag is set before the request starts, so a rebind during loading does not
                // start a second one.
                mIsLoadingPage = true;
                mActivity.search(false);
            }
        }

        @Override
        public int getItemType(int position) {
            Object object = mDatas.get(position);
            if (object instanceof AppModel) {
                return -1;
            }
            if (object instanceof Integer) {
                return ((Integer) object).intValue();
            }
            // Rows that are neither a model nor an Integer are shown as the space row.
            return 0;
        }

        @Override
        public void saveToBundle(Context activity, Bundle outState) {
            outState.putParcelableArrayList("models", mModels);
        }

        @Override
        public void loadFromBundle(Context activity, Bundle savedState) {
            // After this, setData rebuilds the rows, so the progress row reappears only when the
            // restored count is a multiple of PAGE_SIZE.
            mModels = savedState.getParcelableArrayList("models");
            setData((TorrentSearchResultActivity) activity, mModels);
        }

        public int getPage() {
            // Integer division of the loaded count gives the next page to request: 20 models give
            // 1, and 45 give 2.
            return mModels.size() / PAGE_SIZE;
        }
    }
}
