/*
 * Counts and reports popups blocked in one tab. onCreateWindow decides whether a new window from
 * the page is blocked and counts blocked attempts per page URL. update shows or hides the notice
 * bar with that count while the tab is in the foreground. The bar's three buttons dismiss the
 * notice, add the page to the stored sites in PopupBlockModel, or allow its popups once; the last
 * two then refresh the tab through TabBrowser.refresh.
 */
package com.brimevo.browser.popup_block;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.model.PopupBlockModel;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class PopupBlocker {

    private TabBrowser mTabBrowser;
    private View mPopupBlockLayout;
    private TextView mTextView;

    /**
     * Set by toForeground and toBackground. update draws nothing while this is false, and
     * toForeground calls update to catch up.
     */
    private boolean mIsForeground;
    private int mPopups = 0;
    private String mCurrentUrl;
    /**
     * This class never clears the value, so popups from that URL keep passing until another
     * show-once click replaces it.
     */
    private String mAllowOnceUrl;

    public PopupBlocker(TabBrowser tabBrowser, View layout) {
        mTabBrowser = tabBrowser;
        mPopupBlockLayout = layout;
        if (mPopupBlockLayout != null) {
            mTextView = mPopupBlockLayout.findViewById(R.id.popup_block_text);

            mPopupBlockLayout.findViewById(R.id.popup_block_close).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clear();
                    update();
                }
            });

            mPopupBlockLayout.findViewById(R.id.popup_block_show_always).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // mCurrentUrl is the page that last had a popup blocked.
                    PopupBlockModel.addUrl(v.getContext(), mCurrentUrl);
                    clear();
                    update();
                    showAll();
                }
            });

            mPopupBlockLayout.findViewById(R.id.popup_block_show_once).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mAllowOnceUrl = mCurrentUrl;
                    clear();
                    update();
                    showAll();
                }
            });
        }
    }

    /**
     * Returns true when the popup is blocked. A popup passes if the setting is off, the page URL
     * equals mAllowOnceUrl, or the URL is a stored site. Otherwise the count restarts whenever the
     * page URL differs from mCurrentUrl. For example, two popups from page A and then one from
     * page B leave mPopups at 1 with mCurrentUrl set to B.
     */
    public boolean onCreateWindow(WebView webView) {
        boolean result = false;
        if (PopupBlockSettingsActivity.isEnabled(webView.getContext())) {
            String url = webView.getUrl();

            if (!Utils.isStringsEquals(url, mAllowOnceUrl)) {

                if (!PopupBlockModel.isUrlExists(webView.getContext(), url)) {

                    if (!Utils.isStringsEquals(url, mCurrentUrl)) {
                        clear();
                        mCurrentUrl = url;
                    }

                    mPopups++;
                    update();
                    result = true;
                }
            }

        }
        return result;
    }

    private void showAll() {
        mTabBrowser.refresh();
    }

    private void clear() {
        mPopups = 0;
    }

    public void update() {
        if (mIsForeground && mPopupBlockLayout != null) {
            // With zero popups the bar hides and its text is left unchanged.
            mPopupBlockLayout.setVisibility(mPopups == 0 ? View.GONE : View.VISIBLE);

            if (mPopups == 1) {
                mTextView.setText(mTextView.getContext().getString(R.string.popup_blocker_one));
            } else if (mPopups > 1) {
                // The many-popups string is a format that takes the count, so 3 blocked popups
                // fill in 3.
                mTextView.setText(String.format(mTextView.getContext().getString(R.string.popup_blocker_many), mPopups));
            }
        }
    }

    public void toForeground() {
        mIsForeground = true;
        update();
    }


    public void toBackground() {
        // No update happens here. The bar is left as it is, and onCreateWindow keeps counting
        // while the tab is in the background.
        mIsForeground = false;
    }
}
