package com.brimevo.browser.WebView;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calvotor.common_lib.utils.Utils;

/**
 * Chrome client that shows a page's fullscreen view (video) in the activity's video layout and
 * hides the rest of the activity meanwhile. The activity must implement VideoActivity.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface VideoActivity {
        /**
         * Hidden while the fullscreen view is shown.
         */
        View getNonVideoLayout();

        /**
         * Holds the fullscreen view; shown only while there is one.
         */
        ViewGroup getVideoLayout();
    }

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private WebView mWebView;
    private VideoActivity mVideoActivity;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private boolean mIsVideoFullscreen = false;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    /**
     * The web view is used to find the activity when the fullscreen view has none of its own. The
     * client may later serve other web views of the same activity.
     */
    public VideoEnabledWebChromeClient(WebView webView) {
        mWebView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        VideoActivity activity = getVideoActivity(view);
        // Only one fullscreen view at a time, and only in a video activity; otherwise the page is
        // told at once that the view is gone.
        if (mIsVideoFullscreen || activity == null) {
            callback.onCustomViewHidden();
            return;
        }

        mVideoActivity = activity;
        mVideoView = view;
        mVideoViewCallback = callback;

        ViewGroup videoLayout = activity.getVideoLayout();
        activity.getNonVideoLayout().setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);

        mIsVideoFullscreen = true;
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    /**
     * Called by the web view when the page leaves fullscreen, and by onBackPressed. A second call
     * does nothing.
     */
    @Override
    public void onHideCustomView() {
        if (!mIsVideoFullscreen) {
            return;
        }
        mIsVideoFullscreen = false;

        ViewGroup videoLayout = mVideoActivity.getVideoLayout();
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeView(mVideoView);
        mVideoActivity.getNonVideoLayout().setVisibility(View.VISIBLE);

        mVideoView = null;
        mVideoViewCallback = null;

        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    /**
     * Leaves fullscreen and tells the page. Returns false when there was no fullscreen view.
     */
    public boolean onBackPressed() {
        if (!mIsVideoFullscreen) {
            return false;
        }
        CustomViewCallback callback = mVideoViewCallback;
        onHideCustomView();
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        return true;
    }

    /**
     * File chooser of older web views; the default cancels it. Subclasses open a chooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }

    private VideoActivity getVideoActivity(View view) {
        Context context = Utils.getContext(view);
        if (!(context instanceof VideoActivity) && mWebView != null) {
            context = Utils.getContext(mWebView);
        }
        return context instanceof VideoActivity ? (VideoActivity) context : null;
    }
}
