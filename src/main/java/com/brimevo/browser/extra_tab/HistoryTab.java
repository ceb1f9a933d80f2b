/*
 * Shows browsing history in an extra tab with a live text filter. A loader delivers local history
 * sorted by date, newest first. When a sync account is ready, the shared mOnGetDataListener
 * replaces that result: it runs a background query, merges in the navigations of synced session
 * tabs, re-sorts by date and hands the list to the adapter. The listener is registered with
 * BrimevoSyncLib in init and unregistered in remove, so each init needs a matching remove.
 */
package com.brimevo.browser.extra_tab;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.R;
import com.brimevo.browser.adapter.HistoryAdapter;
import com.brimevo.browser.dialog.ClearHistoryDialog;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.view.BrimevoWebView;
import com.brimevo.sync.AccountGeneral;
import com.brimevo.sync.SyncDataContract;
import com.calvotor.common_lib.database.LoaderCallbackContainer;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import beltedor.SyncEntity;
import beltedor.TabNavigation;

public class HistoryTab extends ExtraTab {

    private ImageButton mRightButton;
    private EditText mEditText;
    private HistoryAdapter mHistoryAdapter;

    /**
     * Needs super.init first, because mLayout and mContext are read from the base class right
     * after. Order of setup: adapter, list, loader, sync listener, buttons, filter.
     */
    @Override
    public void init(final ViewGroup container, BrimevoWebView webView)  {
        super.init(container, webView);
        mEditText = (EditText) mLayout.findViewById(R.id.edit_text);
        mRightButton = (ImageButton) mLayout.findViewById(R.id.right_image);

        mHistoryAdapter = new HistoryAdapter();
        mHistoryAdapter.setData(null, null);

        final ListView listView = (ListView) mLayout.findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        listView.setAdapter(mHistoryAdapter);

        // hashCode() serves as the loader id, so each HistoryTab instance gets its own loader.
        new LoaderCallbackContainer<HistoryModel>(mContext,
                ((Activity)Utils.getBaseContext(mContext)).getLoaderManager(),
                hashCode(), HistoryModel.class, null, "date DESC") {
            @Override
            public void onLoadComplete(ArrayList<HistoryModel> models) {
                // With a ready account the local rows are dropped and a merged reload is started
                // instead. Otherwise the local rows are shown, filtered by whatever text is
                // already typed.
                if (AccountGeneral.isAccountExistAndReady(mContext)) {
                    mOnGetDataListener.getData();
                } else {
                    mHistoryAdapter.setData(models, mEditText.getText().toString());
                }
            }
        };

        // Registered here and removed in remove(), so sync events reach this tab only while it is
        // attached.
        BrimevoSyncLib.addOnGetDataListener(mContext, mOnGetDataListener);

        mLayout.findViewById(R.id.clear_history_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ClearHistoryDialog.show(mContext);
            }
        });

        mRightButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mEditText.setText("");
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit. The clear button is shown only while there is filter text,
            // and pressing it sets the text to "", which lands here again and hides it.
            @Override
            public void afterTextChanged(Editable s) {
                String text = mEditText.getText().toString();
                mHistoryAdapter.filter(text);
                mRightButton.setVisibility((Utils.isStringEmpty(text) ? View.GONE : View.VISIBLE));
            }
        });

        // Starts the merged load at once when an account is ready, without waiting for the loader.
        if (AccountGeneral.isAccountExistAndReady(mContext)) {
            mOnGetDataListener.getData();
        }
    }

    /**
     * Unregisters before the base teardown so no sync callback arrives for a removed tab.
     */
    @Override
    public void remove(BrimevoWebView webView) {
        BrimevoSyncLib.removeOnGetDataListener(mOnGetDataListener);
        super.remove(webView);
    }

    /**
     * Field initializers run during construction, so this listener exists before init() uses it.
     */
    private BrimevoSyncLib.OnGetDataListener mOnGetDataListener = new BrimevoSyncLib.OnGetDataListener() {
        @Override
        public void getData() {
            // Each call builds a new task with its own list, so overlapping reloads never share
            // data. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queuing
            // behind them.
            new AsyncTask<Void, Void, Void>() {
                private ArrayList<HistoryModel> mHistoryModels = null;

                private void execute() {
                    // fall back to smaller result sets if a larger query fails
                    int [] sizesArray = { 1000, 200, 50, 10 };
                    // Tries limits in order and keeps the first that succeeds. If 1000 throws and
                    // 200 works, at most 200 local rows are used. If all four throw, the next
                    // check leaves an empty list.
                    for (final int size : sizesArray) {
                        try {
                            mHistoryModels = Model.getModelsByQuery(mContext, HistoryModel.class, "", null,
                                            "date DESC limit " + size);
                            break;
                        } catch (Throwable e) { }
                    }
                    if (mHistoryModels == null) {
                        mHistoryModels = new ArrayList<>();
                    }
                    // A failing navigation is skipped silently. A failing tab is logged and the
                    // loop moves on, so one bad entry does not drop the rest.
                    for (SyncEntity tab : SyncDataContract.getSessionTabs(mContext)) {
                        try {
                            if (tab.deleted) continue;
                            for (TabNavigation navigation : tab.specifics.session.tab.navigation) {
                                try {
                                    HistoryModel historyModel = new HistoryModel(navigation);
                                    mHistoryModels.add(historyModel);
                                    // Marks the entry as coming from a synced session rather than
                                    // local storage.
                                    historyModel.setIsCloud(true);
                                } catch (Exception e) { }
                            }
                        } catch (Exception e) {
                            Utils.printStackTrace(e);
                        }
                    }
                    Collections.sort(mHistoryModels, new Comparator<HistoryModel>() {
                        @Override
                        public int compare(HistoryModel lhs, HistoryModel rhs) {
                            // The swapped arguments reverse compareDate's order, matching the
                            // "date DESC" order used by the local query.
                            return Utils.compareDate(rhs.getDate(), lhs.getDate());
                        }
                    });
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    execute();
                    return null;
                }

                // Runs on the UI thread and reapplies the current filter text, since the user may
                // have typed during the load.
                @Override
                protected void onPostExecute(Void aVoid) {
                    mHistoryAdapter.setData(mHistoryModels, mEditText.getText().toString());
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    @Override
    protected int getLayoutId()  {
        return R.layout.extra_history;
    }

}
