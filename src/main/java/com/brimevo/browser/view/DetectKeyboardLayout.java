/*
 * Layout that infers whether the soft keyboard opened or closed by comparing the height its parent
 * offers with its current height. The check runs in every measure pass, before normal measuring.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calvotor.common_lib.utils.Utils;

public class DetectKeyboardLayout extends LinearLayout {
    private OnChangeListener onChangeListener;

    public DetectKeyboardLayout(Context context) {
        super(context);
    }

    public DetectKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Skipped before the first layout. Only a change of more than 100 dp counts, and shrinking
        // means opened. For example, at 3x density, going from 1800 px to 1000 px is a difference
        // of 800, which is over 300, so onChange(true) is called.
        if (onChangeListener != null && getHeight() > 0) {
            int offeredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int currentHeight = getHeight();

            if (Math.abs(currentHeight - offeredHeight) > Utils.DPtoPixels(getContext(), 100)) {
                onChangeListener.onChange(currentHeight > offeredHeight);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnChangeListener {
        void onChange(boolean opened);
    }
}
