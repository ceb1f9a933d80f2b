/*
 * Paints a wallpaper bitmap behind its children, or a solid item_background fill when
 * HomePageWallpapersUtils returns none, then draws a floating hover-cell drawable on top. The
 * wallpaper is cropped to the layout's aspect ratio and panned horizontally by the scroll progress
 * that onPageScrolled stores. setHoverCell supplies the view whose screen position anchors the
 * hover drawable, and the drawable is drawn only while both are non-null. Wallpaper changes and
 * scroll updates only trigger a redraw.
 */
package com.brimevo.browser.view.dynamic_grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.brimevo.browser.R;
import com.brimevo.browser.utils.HomePageWallpapersUtils;

public class DynamicGridLayout extends LinearLayout implements HomePageWallpapersUtils.OnChangeListener {

	private Paint mFillPaint;

	private View mGridView;
	private BitmapDrawable mHoverCell;
	private Rect mBitmapRect = new Rect();
	private Rect mOutRect;
	private Point mOffsetPoint;
	/**
	 * Pan position in page steps, set by onPageScrolled; calcBitmapRect multiplies it by the width
	 * of one step.
	 */
	private float mPosition;
	private int mPageCount;

	public DynamicGridLayout(Context context) {
		super(context);
	}

	public DynamicGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public DynamicGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DynamicGridLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public void setHoverCell(View view, BitmapDrawable d) {
		mGridView = view;
		mHoverCell = d;

		invalidate();
	}

	/**
	 * Stores the given view's top-left relative to this layout, measured in screen coordinates, so
	 * the hover drawable can be placed over that view.
	 */
	private void calcOffset(View view) {
		int[] otherLocation = new int[2];
		view.getLocationOnScreen(otherLocation);

		int[] parentLocation = new int[2];
		getLocationOnScreen(parentLocation);

		int dx = otherLocation[0] - parentLocation[0];
		int dy = otherLocation[1] - parentLocation[1];

		if (mOffsetPoint == null) {
			mOffsetPoint = new Point(dx, dy);
		} else {
			mOffsetPoint.x = dx;
			mOffsetPoint.y = dy;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Bitmap bitmap = HomePageWallpapersUtils.getBitmap(getContext());

		if (bitmap != null) {
			// Created once; calcBitmapRect refreshes its right and bottom on each draw, so size
			// changes are picked up.
			if (mOutRect == null) {
				mOutRect = new Rect(0, 0, getWidth(), getHeight());
			}

			calcBitmapRect(bitmap);
			canvas.drawBitmap(bitmap, mBitmapRect, mOutRect, null);
		} else {
			//draw default background.
			if (mFillPaint == null) {
				mFillPaint = new Paint();
				mFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.item_background));
				mFillPaint.setStyle(Paint.Style.FILL);
			}

			canvas.drawPaint(mFillPaint);
		}

		// Children are drawn after the background and before the hover cell, so the hover cell
		// stays on top of the grid.
		super.dispatchDraw(canvas);

		if (mGridView != null && mHoverCell != null) {
			final int r = canvas.save();
			try {
				calcOffset(mGridView);

				canvas.translate(mOffsetPoint.x, mOffsetPoint.y);
				mHoverCell.draw(canvas);
			} finally {
				canvas.restoreToCount(r);
			}
		}
	}

	/**
	 * Takes the largest bitmap region with the layout's aspect ratio, centered vertically and
	 * shifted right by mPosition steps. Example: a 1080x1920 layout gives ratio 0.5625; for a
	 * 2000x1500 bitmap the height 3555 exceeds 1500, so the region is 843x1500; with mPageCount 3
	 * one step is (2000-843)/3 ≈ 385.7px, so mPosition 1 gives left 385.
	 */
	private void calcBitmapRect(Bitmap bitmap) {
		try {
			mOutRect.right = getWidth();
			mOutRect.bottom = getHeight();

			float koefAsp = (float) mOutRect.right / mOutRect.bottom;

			int width = bitmap.getWidth();
			int height = (int) (width / koefAsp);

			if (height > bitmap.getHeight()) {
				height = bitmap.getHeight();
				width = (int) (height * koefAsp);
			}

			// Before onPageScrolled runs, mPageCount and mPosition are 0; float division yields
			// infinity or NaN, and casting the NaN product to int gives 0, so the crop starts at
			// the left edge.
			float koefScroll = (float) (bitmap.getWidth() - width) / mPageCount;

			mBitmapRect.left = (int) (koefScroll * mPosition);
			mBitmapRect.top = (bitmap.getHeight() - height) / 2;

			mBitmapRect.right = mBitmapRect.left + width;
			mBitmapRect.bottom = mBitmapRect.top + height;
		} catch (Throwable e) {
			mBitmapRect.left = 0;
			mBitmapRect.top = 0;

			mBitmapRect.right = bitmap.getWidth();
			mBitmapRect.bottom = bitmap.getHeight();
		}
	}

	@Override
	public void onWallpaperChange(boolean isWallpaper) {
		invalidate();
	}

	/**
	 * Shifts pager progress back by one page, then reflects values outside 0..pageCount-1 and
	 * scales them by pageCount-1. Example: pageCount 4, position 0, offset 0.5 gives -0.5, which
	 * becomes 1.5; position 4, offset 0.5 gives 3.5, which becomes (4-3.5)*3 = 1.5.
	 */
	public void onPageScrolled(int position, float positionOffset, int pageCount) {
		mPosition = position - 1 + positionOffset;

		if (mPosition < 0) {
			mPosition = -mPosition * (pageCount - 1);
		}

		if (mPosition > pageCount - 1) {
			mPosition = (pageCount - mPosition) * (pageCount - 1);
		}

		mPageCount = pageCount;

		invalidate();
	}
}
