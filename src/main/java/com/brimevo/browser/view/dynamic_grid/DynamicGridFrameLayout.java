/*
 * Draws a floating hover-cell drawable on top of its children, placed over a given DynamicGridView
 * that may be nested anywhere inside this layout. setHoverCell stores the grid and drawable and
 * forces a redraw; each dispatchDraw then computes the grid's offset within this layout and paints
 * the drawable there, so its bounds are read in the grid's coordinates.
 */
package com.brimevo.browser.view.dynamic_grid;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DynamicGridFrameLayout extends FrameLayout {
    private BitmapDrawable mHoverCell;
    private DynamicGridView mGridView;
    private Point mOffsetPoint;

    public DynamicGridFrameLayout(Context context) {
        super(context);
    }

    public DynamicGridFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DynamicGridFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passing null for either argument stops the overlay from being drawn on the next frame.
     */
    public void setHoverCell(DynamicGridView gridView, BitmapDrawable hoverCell){
        mGridView = gridView;
        mHoverCell = hoverCell;
        this.invalidate();
    }

    /**
     * Subtracting screen locations gives the grid's position relative to this layout, e.g. grid at
     * (40, 300) and layout at (0, 100) give an offset of (40, 200); the Point is reused so each
     * frame allocates only the two arrays.
     */
    private void calcOffset(View view) {
        int[] firstPosition = new int[2];
        view.getLocationOnScreen(firstPosition);

        int[] correctPosition = new int[2];
        this.getLocationOnScreen(correctPosition);

        int x = firstPosition[0] - correctPosition[0];
        int y = firstPosition[1] - correctPosition[1];

        if(mOffsetPoint == null) {
            mOffsetPoint = new Point(x, y);
        } else {
            mOffsetPoint.x = x;
            mOffsetPoint.y = y;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the hover cell appears above them.
        super.dispatchDraw(canvas);
        if(mGridView != null && mHoverCell != null) {
            // restoreToCount in the finally block undoes the translate even if drawing throws, so
            // later drawing on this canvas is not shifted.
            final int restoreCount = canvas.save();

            try {
                calcOffset(mGridView);

                canvas.translate(mOffsetPoint.x, mOffsetPoint.y);
                mHoverCell.draw(canvas);
            } finally {
                canvas.restoreToCount(restoreCount);
            }
        }
    }
}
