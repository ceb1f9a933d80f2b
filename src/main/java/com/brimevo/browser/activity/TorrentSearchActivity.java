/*
 * Runs the entry screen for a search in one of two modes, torrents or serials. The static show
 * method opens the results screen directly when a query for that mode is stored in preferences;
 * otherwise it starts this activity for a result. onCreate picks a layout by mode and screen size,
 * then wires the example links, cover grid, speech button and search block so each one leads to
 * search or to the suggestion screen. Replies from those screens come back through
 * onActivityResult, which either starts a new search or passes the reply to the caller and closes.
 * The mode survives recreation through the saved state key "searchMode".
 */
package com.brimevo.browser.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.adapter.TorrentSearchAdapter;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.PrivacyPolicyDialog;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.AppModel;
import com.brimevo.browser.suggest.SuggestActivity;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.AnalyticsEventUtils;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.WebTextView;

import java.net.URLDecoder;
import java.util.ArrayList;

public class TorrentSearchActivity extends AppActivity {
    /**
     * Besides choosing titles and layouts here, the mode decides in TorrentSearchResultActivity
     * which request is made and whether results are paged; only mode 0 pages.
     */
    public static final int MODE_SEARCH_TORRENT = 0;
    public static final int MODE_SEARCH_SERIALS = 1;

    /**
     * Read from the launching intent on first creation and from the saved state after recreation,
     * defaulting to torrent mode in both cases.
     */
    private int mMode;

    /**
     * Passes false, so a stored query for the mode is honoured and may skip this screen entirely.
     */
    public static void show(Activity activity, int mode) {
        show(activity, mode, false);
    }

    public static void show(Activity activity, int mode, boolean isStartPageStart) {
        if (!isStartPageStart) {
            // The key is "searchResult_" plus the mode, so serials use "searchResult_1". The
            // results screen writes the query after each finished load and resets it to empty in
            // its finish, so a non-empty value means a results screen was left without going
            // through finish.
            String lastSearch = Utils.getNonsyncPrefs(activity).getString("searchResult_" + Integer.toString(mode), "");
            if (!Utils.isStringEmpty(lastSearch)) {
                // Returns early, so neither this activity nor its analytics events run in that
                // case.
                TorrentSearchResultActivity.show(activity, lastSearch, mode);
                return;
            }
        }
        Intent intent = new Intent(activity, TorrentSearchActivity.class);
        // Read in onCreate to show the privacy dialog, but only on a fresh creation.
        intent.putExtra("isFirstStart", isStartPageStart);
        intent.putExtra("searchMode", mode);
        // Request code ActivityResult.TorrentSearchActivity is what the calling activity sees in
        // its own onActivityResult.
        activity.startActivityForResult(intent, ActivityResult.TorrentSearchActivity);
        // These analytics events fire only when this screen itself is opened, not when show jumps
        // straight to the results screen.
        BrimevoApplication.analyticsUserEvent("torrent_search_enter", "");
        AnalyticsEventUtils.singleEvent(activity, "torrent_search", "first_enter");
        AnalyticsEventUtils.freqEventWeek(activity, "torrent_search", "2_in_a_week", 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        SchemeSelectDialog.setActivityTheme(this);

        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mMode = getIntent().getIntExtra("searchMode", MODE_SEARCH_TORRENT);
        } else {
            mMode = savedInstanceState.getInt("searchMode", MODE_SEARCH_TORRENT);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // An unknown mode leaves the action bar title unchanged.
            switch (mMode) {
                case MODE_SEARCH_TORRENT:
                    actionBar.setTitle(R.string.torrent_search_icon_title);
                    break;
                case MODE_SEARCH_SERIALS:
                    actionBar.setTitle(R.string.serials_search_icon_title);
                    break;
            }
        }

        // On a phone, a small screen takes precedence, then landscape or a height under 600dp. For
        // example, a non-small phone in portrait that is 560dp tall gets the landscape layout.
        // Tablets always get the default layout.
        if (mMode == MODE_SEARCH_TORRENT) {
            if (!Utils.isTablet(this) && Utils.isSmall(this)) {
                setContentView(R.layout.activity_torrent_search_small);
            } else if (!Utils.isTablet(this) && (Utils.isLandscape(this) || (Utils.getDisplayHeightInDp(this) < 600))) {
                setContentView(R.layout.activity_torrent_search_land);
            } else {
                setContentView(R.layout.activity_torrent_search);
            }
        } else {
            setContentView(R.layout.activity_serial_search);
        }

        WebTextView textView = (WebTextView) findViewById(R.id.web_text_view);
        // The example text is HTML whose link targets hold URL-encoded queries. A click decodes
        // the href, so "a%20b" becomes the query "a b".
        textView.setHtml(getText(mMode == MODE_SEARCH_TORRENT ? R.string.torrent_search_example : R.string.serials_search_example).toString());
        textView.setOnLinkClickListener(new WebTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(WebTextView textView, String href) {
                try {
                    search(URLDecoder.decode(href, "UTF-8"));
                } catch (Exception e) {
                    // A decoding failure is only logged and no search starts.
                    Utils.printStackTrace(e);
                }
            }
        });

        TextView textView2 = (TextView) findViewById(R.id.link1);
        Utils.setTextViewUnderline(textView2);
        textView2.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // This screen is closed first, and the page is then opened through the application
                // object rather than from this activity.
                finish();
                BrimevoApplication.openUrl("http://browser.example/cpwrt");
            }
        });

        TextView textView3 = (TextView) findViewById(R.id.link2);
        Utils.setTextViewUnderline(textView3);
        textView3.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
                BrimevoApplication.openUrl("http://browser.example/dmca");
            }
        });

        findViewById(R.id.speech_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    // Uses request code 0, which onActivityResult treats as speech. When no
                    // recognizer is installed, starting the activity throws; the exception is
                    // caught and logged.
                    Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
        });

        findViewById(R.id.search_block).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A null query opens suggestions without text. The reply is handled under request
                // code ActivityResult.SuggestActivity in onActivityResult.
                SuggestActivity.show(TorrentSearchActivity.this, null, mMode);
            }
        });

        // Checking savedInstanceState keeps the dialog from reappearing after a rotation.
        if (savedInstanceState == null && getIntent().getBooleanExtra("isFirstStart", false)) {
            PrivacyPolicyDialog.show(this, false);
        }

        // Only some layouts contain the grid, hence the null check.
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        if (gridView != null) {
            final int numColumns = getResources().getInteger(R.integer.home_page_columns);
            // Two rows are used unless this is a phone in landscape. With 4 columns in portrait,
            // the adapter is asked for 4 × 2 = 8 covers.
            final int numRows = !Utils.isLandscape(this) || Utils.isTablet(this) ? 2 : 1;
            gridView.setNumColumns(numColumns);
            // An explicit height is replaced by the item height times the row count; wrap_content
            // and match_parent are left alone.
            if (gridView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT && gridView.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                gridView.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.item_torrent_height) * numRows);
            }
            final TorrentSearchAdapter adapter = new TorrentSearchAdapter();
            gridView.setAdapter(adapter);
            adapter.setData(numColumns * numRows);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AppModel model = adapter.getModel(i);
                    // A null model for the clicked cell is ignored. Decode errors in the title are
                    // swallowed silently, and the analytics event is then skipped.
                    if (model != null) {
                        try {
                            search(URLDecoder.decode(model.getTitle(), "UTF-8"));
                            BrimevoApplication.analyticsUserEvent("torrent_search_cover_click", "");
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
        // When the layout has a scroll view, it is scrolled back to the top from a
        // DeferredRunnable given 300, not right away in onCreate.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        if (scrollView != null) {
            new DeferredRunnable(300) {

                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            };
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the mode after recreation.
        outState.putInt("searchMode", mMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 is speech, ActivityResult.SuggestActivity is the suggestion screen and
        // ActivityResult.TorrentSearchResultActivity is the results screen. Only RESULT_OK replies
        // are acted on.
        if (resultCode == RESULT_OK) {
            // For speech, only the first recognition hypothesis is searched, and an empty list
            // does nothing.
            if (requestCode == 0) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (result.size() > 0) {
                    search(result.get(0));
                }
            }
            if (requestCode == ActivityResult.SuggestActivity) {
                String result = data.getStringExtra("RESULT_STRING");
                if (!Utils.isStringEmpty(result)) {
                    // When the suggestion reply carries IS_RESULT_SEARCH, it is forwarded
                    // unchanged to this screen's caller and this screen closes, instead of
                    // searching here.
                    if (data.hasExtra("IS_RESULT_SEARCH")) {
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        search(result);
                    }
                }
            }
            // Any OK reply from the results screen is forwarded to the caller, and this screen
            // closes with it.
            if (requestCode == ActivityResult.TorrentSearchResultActivity) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void search(final String search) {
        // The results screen is opened with request code ActivityResult.TorrentSearchResultActivity,
        // matched in onActivityResult.
        TorrentSearchResultActivity.show(this, search, mMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button closes the screen. Any other item returns false and is left to default
        // handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
