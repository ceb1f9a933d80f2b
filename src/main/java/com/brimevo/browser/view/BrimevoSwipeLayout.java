/*
 * Makes pull-to-refresh start only when the page under it is at the top and the setting allows it.
 * canChildScrollUp returns true, which blocks the refresh, when the swipe-to-refresh setting is
 * off and not overridden, when no scrollable child is found, or when a web view's top-level domain
 * is in the blacklist. Otherwise it asks the found child whether it can still scroll up.
 * onInterceptTouchEvent stops interception for a downward drag that is mostly sideways, and keeps
 * that choice in mIsDisableUpdate until the finger lifts or the gesture is cancelled.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brimevo.browser.preferences.SettingsActivity;
import com.calvotor.common_lib.utils.Utils;

import java.util.HashSet;

public class BrimevoSwipeLayout extends SwipeRefreshLayout {
    float mInitialDownX;
    float mInitialDownY;
    private int mTouchSlop;
    /**
     * Set during a move once a gesture is judged sideways; cleared only on up or cancel, in either
     * touch method, so it holds for the rest of that gesture.
     */
    private boolean mIsDisableUpdate = false;
    private boolean mIsIgnoreGlobalSettings = false;
    /**
     * Static, so the set is built once and shared by every instance.
     */
    private static HashSet<String> mBlackList;

    public BrimevoSwipeLayout(Context context) {
        super(context);
        this.init(context);
    }

    public BrimevoSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSwipeTarget() {
        return ensureTarget(this);
    }

    /**
     * Depth-first search that tries the last child first and returns the first web view, scroll
     * view or adapter view it meets. Those two widget types are view groups too, so they must be
     * tested before the generic view group branch recurses into them.
     */
    private static View ensureTarget(ViewGroup parent){
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child instanceof BrimevoWebView)
                return child;
            else if (child instanceof ScrollView)
                return child;
            else if (child instanceof AdapterView)
                return child;
            else if (child instanceof ViewGroup) {
                View result = ensureTarget((ViewGroup) child);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    public void setIsIgnoreGlobalSettings(boolean isIgnore) {
        mIsIgnoreGlobalSettings = isIgnore;
    }

    @Override
    public boolean canChildScrollUp() {
        // The override flag lets a caller enable refresh even when the global setting is off.
        if (mIsIgnoreGlobalSettings || SettingsActivity.isSwipe2Refersh(getContext())) {
            View view = ensureTarget(this);
            if (view == null) {
                return true;
            } else {
               if (view instanceof BrimevoWebView) {
                   String url = ((BrimevoWebView)view).getUrl();
                   if (!Utils.isStringEmpty(url)) {
                       // The URL is lowercased before the domain is taken, so the lookup in the
                       // lowercase set ignores case.
                       if (isDomainInBlackList(Utils.getTopLevelDomain(url.toLowerCase()))) {
                           return true;
                       }
                   }
               }
               return ViewCompat.canScrollVertically(view, -1);
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsDisableUpdate = false;
                break;
            case MotionEvent.ACTION_DOWN:
                mInitialDownX = ev.getX();
                mInitialDownY = ev.getY();
            	break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDisableUpdate) {
                    return false;
                }
                float dx = ev.getX() - mInitialDownX;
                float dy = ev.getY() - mInitialDownY;
                // Example with a slop of 16: dx 40 and dy 20 pass both tests, so interception is
                // stopped for this gesture. dx 10 and dy 30 fails the sideways test and falls
                // through to the superclass.
                if (dy > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mIsDisableUpdate = true;
                    return false;
                }
                mIsDisableUpdate = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsDisableUpdate = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isDomainInBlackList(String domain) {
        // Built lazily on the first lookup with its single hard-coded domain.
        if (mBlackList == null) {
            mBlackList = new HashSet<>(1);
            mBlackList.add("amd.com");
        }
        return mBlackList.contains(domain);
    }
}
