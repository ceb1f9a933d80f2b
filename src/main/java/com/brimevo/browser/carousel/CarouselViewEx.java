/*
 * Adds item scaling, swipe-to-remove and Delegate callbacks to the carousel. On each scroll, and
 * on each frame of item-move animations, every child is scaled by its distance from the center.
 * The child under the center point is then reported through onItemScroll with its tag position.
 * Touch events and the fling velocities taken on ACTION_UP go to a SwipeRemoveHelper, which
 * reports removals, offsets and clicks. After a removal the adapter sets mIsRemoving, and the item
 * animator clears it, retags children and rescales them once its move animation ends.
 */
package com.brimevo.browser.carousel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.common_lib.animation.FloatAnimation;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.carousel.CarouselView;

public class CarouselViewEx extends CarouselView {
	public interface Delegate {
		void onItemScroll(View view, int position);
		void onItemClick(View view, int position);
		
		void onRemove(View view);
	}

	/**
	 * Moves from a removal start together, so the flag lets only the first one start a
	 * FloatAnimation, which lasts the move duration and rescales children on each frame. The flag
	 * is reset when the animation ends.
	 */
	public static class ItemAnimatorEx extends DefaultItemAnimator {
		private CarouselViewEx mCarouselView;
		private boolean mIsFloatAnimationAdded = false;

		ItemAnimatorEx(CarouselViewEx carouselView) {
			mCarouselView = carouselView;
		}

		@Override
		public void onMoveStarting(RecyclerView.ViewHolder holder) {
			mCarouselView.updateChildrenScale();
			mCarouselView.performScroll();

			super.onMoveStarting(holder);

			if (!mIsFloatAnimationAdded) {
				mIsFloatAnimationAdded = true;
				
				new FloatAnimation(0f, 1f) {
					@Override
					protected void animatorInit(ObjectAnimator animator) {
						animator.setDuration(getMoveDuration());
					}
					
					@Override
					public void setAnimation(float value) {
						super.setAnimation(value);
						
						mCarouselView.updateChildrenScale();
					}
					
					@Override
					protected void onAnimationEnd() {
						mIsFloatAnimationAdded = false;

						// The removal shifted adapter positions, so child tags are rebuilt before
						// the center item is reported again.
						mCarouselView.reindexViewHolders();
						mCarouselView.mIsRemoving = false;
						mCarouselView.updateChildrenScale();
						mCarouselView.performScroll();
					}
				}.start();
			}
		}
	}

	private VelocityTracker mVelocityTracker;

	private int mMaxFlingVelocity;
	private SwipeRemoveHelper mSwipeRemoveHelper;
	private Delegate mDelegate;

	private boolean mIsRemoving = false;
	
	public CarouselViewEx(Context context) {
		super(context);
	}

	public CarouselViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarouselViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		ViewConfiguration vc = ViewConfiguration.get(context);
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();

		addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				updateChildrenScale();
				performScroll();
			}
		});

		mSwipeRemoveHelper = new SwipeRemoveHelper(this);
		mSwipeRemoveHelper.setDelegate(new SwipeRemoveHelper.Delegate() {
			@Override
			public void onRemove(View view) {
				if (mDelegate != null) {
					mDelegate.onRemove(view);
				}
			}
			
			@Override
			public void onOffset() {
				performScroll();
			}

			@Override
			public void onClick(View view, int position) {
				if (mDelegate != null) {
					mDelegate.onItemClick(view, position);
				}
			}
		});
		
		setItemAnimator(new ItemAnimatorEx(this));
	}

	public void setIsRemoving(boolean isRemoving) {
		mIsRemoving = isRemoving;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = MotionEventCompat.getActionMasked(event);

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);
		// Units of 1000 give pixels per second, capped at the system's maximum fling velocity.
		mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

		if (action == MotionEvent.ACTION_UP) {
			final int pointerId = MotionEventCompat.getPointerId(event, 0);

			final int velocityX = (int)VelocityTrackerCompat.getXVelocity(mVelocityTracker, pointerId);
			final int velocityY = (int)VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);

			mSwipeRemoveHelper.fling(velocityX, velocityY);
			// Clearing here keeps samples from one gesture out of the next one.
			mVelocityTracker.clear();
		}

		// The helper always sees the event first; RecyclerView's own scrolling runs only when the
		// helper returns true.
		return mSwipeRemoveHelper.onTouchEvent(event) && super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
	
	/**
	 * Returns the first child, in child index order, whose layout bounds contain the point;
	 * translation and scale are not included in these bounds.
	 */
	public View getChildAtCoord(int x, int y) {
		Rect rect = new Rect();
		Point point = new Point(x, y);

		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);

			rect.left = childView.getLeft();
			rect.top = childView.getTop();
			rect.right = childView.getRight();
			rect.bottom = childView.getBottom();

			if (Utils.ptInRect(point, rect)) {
				return childView;
			}
		}

		return null;
	}

	public boolean isRemoving() {
		return mIsRemoving;
	}

	void updateChildrenScale() {
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);

			updateChildScale(childView);
		}
	}

	void updateChildScale(View child) {
		float value = getScaleValue(getChildCenterOffset(child));

		child.setScaleY(value);
		child.setScaleX(value);
	}

	/**
	 * Distance between child and parent centers in fifths of the child width. Example: a 400 px
	 * child whose center is 200 px from the middle gives 2.5; before layout the width is 0 and the
	 * result is 0.
	 */
	public float getChildCenterOffset(View child) {
		int width = getWidth();

		if (width > 0) {
			float childCenter = child.getLeft() + child.getTranslationX() + (float)child.getWidth() / 2;
			float parentCenter = (float)width / 2;

			return Math.abs(childCenter - parentCenter) / child.getWidth() * 5;
		}

		return 0f;
	}

	/**
	 * angle = x / 3 clamped to plus or minus pi/2, and scale = 0.8 + 0.2 * cos(angle). So the
	 * center child gets 1.0, x = 2.5 gives about 0.93, and from x of about 4.71 on the scale stays
	 * at 0.8.
	 */
	private static float getScaleValue(float x) {
		double scaleMin = 0.8;
		double scaleDiff = 0.2;

		double angle = x / 3;
		angle = (angle < -Math.PI / 2) ? -Math.PI / 2 : angle;
		angle = (angle > Math.PI / 2) ? Math.PI / 2 : angle;

		return (float)((Math.cos(angle) * scaleDiff) + scaleMin);
	}

	void performScroll() {
		if (mDelegate != null) {
			// Falls back to (null, 0) when no child covers the center or the child there has no
			// tab position tag.
			View view = getChildAtCoord(getWidth() / 2, getHeight() / 2);
			if (view != null && view.getTag() != null) {
				mDelegate.onItemScroll(view, (Integer)view.getTag());
			} else {
				mDelegate.onItemScroll(null, 0);
			}
		}
	}
	
	void remove(View view) {
		mSwipeRemoveHelper.remove(view);
	}

	private void reindexViewHolders() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			int position = getChildAdapterPosition(child);

			// The first and last adapter items get a null tag, so performScroll and remove treat
			// them as having no tab. A child with no adapter position (-1) gets null as well; any
			// other child gets its position minus one, e.g. 3 becomes 2.
			if (position > 0 && position < getAdapter().getItemCount() - 1) {
				child.setTag(--position);
			} else {
				child.setTag(null);
			}

			child.setTranslationY(0);
		}
	}

	public void setDelegate(Delegate delegate) {
		this.mDelegate = delegate;
	}
}
