package com.calvotor.common_lib.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's check box, for use in layouts by its full class name.
 */
public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
