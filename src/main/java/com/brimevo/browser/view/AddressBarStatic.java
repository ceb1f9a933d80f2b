/*
 * Read-only address display that shows a shortened form of the page URL, an SSL status icon, and a
 * thin loading bar drawn under the text. setUrl derives the text and the icon from the URL.
 * setProgress drives the bar. Once progress reaches about 1, an ObjectAnimator moves mProgress
 * from its current value up to 2 through the FadeAnimation property, and onDraw fades the full bar
 * out over that range. mProgress is the one value shared by the setter, the animator and drawing.
 */
package com.brimevo.browser.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.dialog.SslErrorDialog;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.utils.AddressBarUtils;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.utils.Utils;

public class AddressBarStatic extends TextView {
    private String mUrl;
    private Paint mPaint;
    private ObjectAnimator mAnimator;
    private float mProgress = 0;

    public AddressBarStatic(Context context) {
        super(context);
        init();
    }

    public AddressBarStatic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressBarStatic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * mUrl keeps the given URL except on the error page, where it becomes the failed address read
     * from the url query parameter; getUrl and the SSL icon then use that address. Extra-tab URLs
     * show a title instead of a host, and empty input clears the text.
     */
    public void setUrl(String url) {
        mUrl = url;
        if (Utils.isStringEmpty(url)) {
            setText("");
        } else {
            if (ExtraTab.isExtraTabUrl(url)) {
                setText(ExtraTab.getTitle(getContext(), url));
            } else {
                if (url.startsWith("file:///android_asset/error_page.html?url=")) {
                    try {
                        Uri uri = Uri.parse(url);
                        mUrl = uri.getQueryParameter("url");
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                }
                setText(AddressBarUtils.getHost(Utils.decodePunycodeUrl(mUrl)));
            }
        }

        setSslIcon(mUrl);
    }

    /**
     * Non-SSL URLs clear any icon. SSL URLs get the error icon when the URL is recorded as having
     * an SSL error, and the OK icon otherwise, with 8 dp of padding.
     */
    private void setSslIcon(String url) {
        if (AddressBarUtils.isSsl(url)) {
            int icon;
            if (SslErrorDialog.isUrlSslError(url)) {
                icon = R.drawable.ssl_error_icon;
            } else {
                icon = R.drawable.ssl_ok_icon;
            }
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            setCompoundDrawablePadding(Utils.DPtoPixels(getContext(), 8));
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Forces the error icon whatever the current URL is; a later setUrl recomputes the icon.
     */
    public void setSslError() {
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ssl_error_icon, 0, 0, 0);
        setCompoundDrawablePadding(Utils.DPtoPixels(getContext(), 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress in (0, 1) fills the bar, progress in [1, 2) fades it out
        if (mProgress > 0.001 && mProgress < 1.999) {
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(0xFF0090FF);
            }

            float left = Utils.DPtoPixels(getContext(), 1.5f);
            float right = getWidth() - Utils.DPtoPixels(getContext(), 1.5f);
            float top = getHeight() - Utils.DPtoPixels(getContext(), 6f);
            float bottom = getHeight() - Utils.DPtoPixels(getContext(), 2f);

            // Fade phase: alpha falls linearly from 255 at progress 1 to 0 at progress 2. For
            // example, 1.5 gives round(127.5) = 128. Clamping covers values outside that range.
            if (mProgress >= 1) {
                int alpha = Math.round(255 * (2 - mProgress));
                if (alpha < 0) alpha = 0;
                if (alpha > 255) alpha = 255;
                mPaint.setARGB(alpha, 0, 0x90, 0xFF);
                canvas.drawRect(left, top, right, bottom, mPaint);

            } else {

                // Loading phase: a grey full-width track, then a blue fill in proportion to
                // progress. For example, 0.25 covers the left quarter of the track.
                mPaint.setColor(0xFFC3C3C3);
                canvas.drawRect(left, top, right, bottom, mPaint);

                mPaint.setColor(0xFF0090FF);
                canvas.drawRect(left, top, + left + (right - left) * mProgress, bottom, mPaint);
            }
        }

        // The bar is drawn before the text so the text paints over it.
        super.onDraw(canvas);
    }

    public void setProgress(float progress) {
        Utils.log("setProgress " + progress);
        mProgress = progress;
        invalidate();

        // The 0.999 threshold allows for rounding. Further calls near completion do not restart a
        // running fade. Progress below the threshold cancels the fade so that a new load shows the
        // bar again.
        if (mProgress >= 0.999) {
            if (mAnimator == null) {
                String translationXProp = "FadeAnimation";
                // With a single target value, the animator starts from getFadeAnimation, which is
                // the current progress, and calls setFadeAnimation on each frame until it reaches
                // 2 after 500 ms.
                mAnimator = ObjectAnimator.ofFloat(this, translationXProp, 2f);
                mAnimator.setDuration(500);
                mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the reference lets the next completion start a fresh fade.
                        mAnimator = null;
                    }
                });
                mAnimator.start();
            }
        } else {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }
    }

    public float getFadeAnimation() {
        return mProgress;
    }

    public void setFadeAnimation(float value) {
        mProgress = value;
        invalidate();
    }
}
