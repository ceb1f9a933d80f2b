/*
 * Lets a vertical drag that starts over the page's web view move the address bar, and reports
 * every size change to one optional listener. Both touch entry points pass the event to
 * onSwipeTouchResult and map its result to a return value; SUPER falls back to the normal
 * RelativeLayout handling. A press records where the finger started, each move turns the finger's
 * travel into a new bar top, and lifting or cancelling re-enables the web view popup menu and
 * hands the bar state back to the application. The bar position and visibility live in
 * BrimevoApplication, not in this view.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.utils.AppUtils;
import com.calvotor.common_lib.utils.Utils;

public class SizeRelativeLayout extends RelativeLayout {
    /**
     * Set when a move in the current gesture changed the bar top; cleared on each press and
     * checked when the gesture ends.
     */
    private boolean mIsChangeTop = false;

    /**
     * Only one listener is kept; setOnSizeListener replaces any earlier one, and null removes it.
     */
    public interface OnSizeChangedListener{
        void onSizeChange(int w, int h, int oldw, int oldh);
    }
    private OnSizeChangedListener mListener;
    public void setOnSizeListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    public SizeRelativeLayout(Context context) {
        super(context);
    }

    public SizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is told only after the layout has applied the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChange(w, h, oldw, oldh);
        }
    }

    /**
     * Whether the current gesture began inside the web view's visible rectangle; moves shift the
     * bar only when this is set.
     */
    private boolean mIsWebViewClick = false;
    private float mBeginY;
    /**
     * Finger Y minus the bar top at the press, so that finger Y minus this value gives the bar top
     * that keeps the same distance from the finger.
     */
    private float mBeginTop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (onSwipeTouchResult(ev)) {
            case TRUE:
                return true;
            case FALSE:
                return false;
            case SUPER:
                return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (onSwipeTouchResult(ev)) {
            case TRUE:
                return true;
            case FALSE:
                return false;
            case SUPER:
                return super.onTouchEvent(ev);
        }
        return false;
    }

    private enum TouchResult {
        TRUE,
        FALSE,
        SUPER
    }

    private TouchResult onSwipeTouchResult(MotionEvent event) {
        BrimevoWebView webView = getWebView();
        // On URLs that AppUtils marks as non-swipe, none of the bookkeeping below runs and the
        // layout behaves like a plain RelativeLayout.
        if (webView != null && AppUtils.isNonSwipeUrl(webView.getUrl())) {
            return TouchResult.SUPER;
        }
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (webView != null) {
                    Rect rect = new Rect();
                    webView.getGlobalVisibleRect(rect);
                    // The event's X and Y are compared against the web view's global visible
                    // rectangle.
                    mIsWebViewClick = rect.contains((int) event.getX(), (int) event.getY());
                    if (mIsWebViewClick) {
                        mBeginY = event.getY();
                        // Example: bar top 0 and a press at Y 300 give 300; a move to Y 250 then
                        // asks for top -50.
                        mBeginTop = event.getY() - BrimevoApplication.getAddressBarTop();
                    }
                }
                mIsChangeTop = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (webView != null) {
                    // Re-enables the popup menu that a long enough drag switched off.
                    webView.setIsPopupMenuEnabled(true);
                }
                if (mIsChangeTop) {
                    mIsChangeTop = false;
                    // After the bar was dragged, its current showing state is passed to
                    // setAddressBarVisible.
                    BrimevoApplication.setAddressBarVisible(BrimevoApplication.isAddressBarShowing());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (webView != null && mIsWebViewClick) {
                    // Past 8dp of vertical travel from the press, the web view's popup menu is
                    // switched off until the finger lifts.
                    if (Math.abs(event.getY() - mBeginY) > Utils.DPtoPixels(getContext(), 8)) {
                        webView.setIsPopupMenuEnabled(false);
                    }
                    boolean wasVisible = BrimevoApplication.isAddressBarShowing();
                    final int top = (int) (event.getY() - mBeginTop);
                    // Only a true result from setAddressBarTop counts as a change.
                    if (BrimevoApplication.setAddressBarTop(top)) {
                        mIsChangeTop = true;
                        if (wasVisible != BrimevoApplication.isAddressBarShowing()) {
                            // When this move flipped the bar between showing and hidden, the
                            // floating button is set to the opposite of the bar's old state.
                            BrimevoApplication.setFabVisible(!wasVisible);
                        }
                        // FALSE means the layout neither intercepts nor consumes the move.
                        return TouchResult.FALSE;
                    }
                }
                break;
        }
        return TouchResult.SUPER;
    }

    /**
     * Looked up on every touch event. The web view is the container's last child, or the child
     * before it when the last one is an ImageView; otherwise the result is null and the touch
     * logic leaves the bar alone.
     */
    private BrimevoWebView getWebView() {
        final ViewGroup vw = (ViewGroup) findViewById(R.id.web_view_container);
        if (vw != null) {
            int wvIndex = vw.getChildCount() - 1;
            if (wvIndex >= 0) {
                View child = vw.getChildAt(wvIndex);
                if (child instanceof ImageView && wvIndex > 0) {
                    child = vw.getChildAt(wvIndex - 1);
                }
                if (child instanceof BrimevoWebView) {
                    return (BrimevoWebView) child;
                }
            }
        }
        return null;
    }
}
