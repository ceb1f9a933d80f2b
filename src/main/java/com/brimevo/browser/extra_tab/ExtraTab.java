package com.brimevo.browser.extra_tab;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.view.BrimevoWebView;
import com.calvotor.common_lib.utils.Utils;

public abstract class ExtraTab {
    protected ViewGroup mContainer;
    protected Context mContext;
    protected View mLayout;

    /**
     * Only the first four have titles in getTitle; the torrent and serials addresses get "".
     */
    public static final String TAB_RECENT = "brimevo://recent";
    public static final String TAB_HISTORY = "brimevo://history";
    public static final String TAB_FAVORITE = "brimevo://favorite";
    public static final String TAB_HOMEPAGE = "brimevo://homepage";
    public static final String TAB_TORRENT_SEARCH = "brimevo://torrent_search";
    public static final String TAB_SERIALS_SEARCH = "brimevo://serials_search";


    public static boolean isExtraTabUrl(String url) {
        return url != null && url.indexOf("brimevo://") == 0;
    }

    /**
     * Takes the incognito flag from BrimevoApplication's current tab; the three-argument overload
     * takes it from the caller.
     */
    public static String getTitle(Context context, String url) {
        if (url == null) {
            return "";
        }

        Resources resources = context.getResources();
        if (url.equals(TAB_RECENT)) {
            return resources.getString(R.string.extra_recent);
        } else if (url.equals(TAB_HISTORY)) {
            return resources.getString(R.string.extra_history);
        } else if (url.equals(TAB_FAVORITE)) {
            return resources.getString(R.string.extra_favorites);
        } else if (url.equals(TAB_HOMEPAGE)) {
            return resources.getString(
                    BrimevoApplication.isCurrentTabIncognito()
                            ? R.string.extra_incognito
                            : R.string.extra_home_page);
        }
        return "";
    }

    /**
     * Same mapping as the two-argument form, but the homepage title follows the given isIncognito.
     */
    public static String getTitle(Context context, String url, boolean isIncognito) {
        if (url == null) {
            return "";
        }

        Resources resources = context.getResources();
        if (url.equals(TAB_RECENT)) {
            return resources.getString(R.string.extra_recent);
        } else if (url.equals(TAB_HISTORY)) {
            return resources.getString(R.string.extra_history);
        } else if (url.equals(TAB_FAVORITE)) {
            return resources.getString(R.string.extra_favorites);
        } else if (url.equals(TAB_HOMEPAGE)) {
            return resources.getString(
                    isIncognito
                            ? R.string.extra_incognito
                            : R.string.extra_home_page);
        }
        return "";
    }

    /**
     * Must run before the other instance methods, because it sets mContainer, mContext and
     * mLayout.
     */
    public void init(ViewGroup container, BrimevoWebView currentWebView) {
        mContainer = container;
        mContext = container.getContext();

        // Stays -1 if the web view is not a child, so paramIdx is 0 and the layout goes first. If
        // the web view is at index 2, the layout goes in at 3.
        int currentPageIdx = -1;

        for (int idx = 0; idx < mContainer.getChildCount(); idx++) {
            View child = mContainer.getChildAt(idx);
            if (child instanceof BrimevoWebView && child.equals(currentWebView)) {
                currentPageIdx = idx;
                // INVISIBLE rather than GONE, so the web view keeps its place in the layout.
                child.setVisibility(View.INVISIBLE);
                break;
            }
        }

        // A subclass returning 0 gets no layout; mLayout stays null, and remove and the screenshot
        // methods then do nothing with it.
        if (getLayoutId() != 0) {
            LayoutInflater li = LayoutInflater.from(mContext);
            int paramIdx = currentPageIdx + 1;
            mLayout = li.inflate(getLayoutId(), null);
            mContainer.addView(mLayout, paramIdx);
        }
    }

    /**
     * A null web view is allowed; only the layout is detached then.
     */
    public void remove(BrimevoWebView currentWebView) {
        if (currentWebView != null) {
            currentWebView.setVisibility(View.VISIBLE);
        }

        if (mLayout != null) {
            mContainer.removeView(mLayout);
            mLayout = null;
        }
    }

    public void addToLayout(ViewGroup container, BrimevoWebView currentWebView) {
        // If the layout is not in this container, it is appended first. The web view is then
        // inserted at the layout's index, which pushes the layout just after it, the same order
        // init builds. In an empty container the layout goes to 0, the web view to 0, and the
        // layout moves to 1.
        int pos =  container.indexOfChild(mLayout);
        if (-1 == pos) {
            container.addView(mLayout);
            pos =  container.indexOfChild(mLayout);
        }
        // The web view is added only when it is detached, since addView throws for a child that
        // already has a parent.
        if (currentWebView.getParent() == null) {
            container.addView(currentWebView, pos);
        }
    }

    public void removeFromLayout(ViewGroup container) {
        container.removeView(mLayout);
    }

    public void toFront() {
        // Moves the layout to the last child position, so it draws above its siblings.
        mLayout.bringToFront();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void toBackground() {
    }

    public void toForeground() {
    }

    public void delete(ViewGroup view) {
    }

    /**
     * Returns the view's drawing-cache bitmap, or null when there is no layout or the call throws.
     * The bitmap is owned by the view and stays usable until endExtractScreenshot turns the cache
     * off.
     */
    public Bitmap beginExtractScreenshot() {
        Bitmap bitmap = null;

        try {
            if (mLayout != null) {
                mLayout.setDrawingCacheEnabled(true);
                bitmap = mLayout.getDrawingCache();
            }
        } catch (Exception ex) {
            Utils.printStackTrace(ex);
            return null;
        }

        return bitmap;
    }

    public void endExtractScreenshot() {
        if (mLayout != null) {
            mLayout.setDrawingCacheEnabled(false);
        }
    }

    public void onChangeOrientation(int orientation) {
    }

    public void setAddressBarAtTop(boolean isAtTop) {
    }

    /**
     * Default for tabs that do not draw under the top bar.
     */
    public boolean isTopBarOverlaid() {
        return false;
    }

    /**
     * Layout resource inflated by init; 0 means none.
     */
    abstract protected int getLayoutId();
}
