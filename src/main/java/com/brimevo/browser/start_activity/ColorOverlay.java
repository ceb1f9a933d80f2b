/*
 * Animates a layout's background from its last color toward a new one, driven by a FloatAnimation
 * built over 0 to 1 that interpolates each ARGB channel separately. The current color lives in one
 * field that each animation frame overwrites, so a later setColor starts from wherever the
 * previous animation had reached.
 */
package com.brimevo.browser.start_activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calvotor.common_lib.animation.FloatAnimation;

public class ColorOverlay extends LinearLayout {
    public ColorOverlay(Context context) {
        super(context);
    }

    public ColorOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Last applied ARGB color. It starts fully transparent black, so the first fade begins from
     * nothing.
     */
    private int mColor = 0;

    public void setColor(int color) {
        final int nowA = mColor >> 24 & 0xFF;
        final int nowR = mColor >> 16 & 0xFF;
        final int nowG = mColor >> 8 & 0xFF;
        final int nowB = mColor & 0xFF;
        final int newR = color >> 16 & 0xFF;
        final int newG = color >> 8 & 0xFF;
        final int newB = color & 0xFF;
        FloatAnimation anim = new FloatAnimation(0, 1) {
            @Override
            protected void animatorInit(ObjectAnimator anim) {
            }

            @Override
            public void setAnimation(float fraction) {
                super.setAnimation(fraction);
                // Alpha always heads to 40 whatever the requested color's alpha is. For example,
                // from 0 at fraction 0.5 it is 20.
                int a = calcColor(40, nowA, fraction);
                int r = calcColor(newR, nowR, fraction);
                int g = calcColor(newG, nowG, fraction);
                int b = calcColor(newB, nowB, fraction);
                mColor = a << 24 | r << 16 | g << 8 | b;
                setBackgroundColor(mColor);
            }

            private int calcColor(int aim, int now, float fraction) {
                int value = (int) (now + (aim - now) * fraction);
                // The clamp keeps each channel within 0..255, so a fraction outside 0..1 cannot
                // spill into the neighboring channel when the channels are packed with shifts.
                if (value < 0)
                    value = 0;
                else if (value > 255)
                    value = 255;
                return value;
            }
        };
        anim.start();
    }
}
