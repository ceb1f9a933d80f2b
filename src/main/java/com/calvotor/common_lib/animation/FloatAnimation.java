/*
 * Base class that animates a float through an ObjectAnimator on the property "Animation". The
 * animator drives setAnimation and getAnimation, which store the value in mValue. Before every
 * start, subclasses configure the animator in animatorInit. The optional end listener runs after
 * the onAnimationEnd hook. Static helpers convert between a value and its 0..1 fraction of a
 * range.
 */
package com.calvotor.common_lib.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.calvotor.common_lib.listener.SimpleAnimatorListener;

public abstract class FloatAnimation {

	protected float mValue;
	protected ObjectAnimator mObjectAnimator;
	private OnAnimationEndListener mOnAnimationEndListener;

	public FloatAnimation(float startValue, float endValue) {
		mValue = startValue;
		// With only the end value given, the animator reads its start from getAnimation when it
		// starts, which is the current mValue.
		mObjectAnimator = ObjectAnimator.ofFloat(this, "Animation", endValue);
		mObjectAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				FloatAnimation.this.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				FloatAnimation.this.onAnimationEnd();
				if (mOnAnimationEndListener != null) {
					mOnAnimationEndListener.onEnd();
				}
			}
		});
	}

	public void start() {
		// Cancelling a running animator also delivers onAnimationEnd, so the hook and the listener
		// fire for the interrupted run before the new one begins.
		stop();
		animatorInit(mObjectAnimator);
		mObjectAnimator.start();
	}

	public void start(float startValue, float endValue) {
		stop();
		animatorInit(mObjectAnimator);
		mObjectAnimator.setFloatValues(startValue, endValue);
		mObjectAnimator.start();
	}

	public void stop() {
		if (mObjectAnimator != null) {
			mObjectAnimator.cancel();
		}
	}

	public float getAnimation() {
		return mValue;
	}

	public void setAnimation(float value) {
		mValue = value;
	}

	public void setOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener) {
		mOnAnimationEndListener = onAnimationEndListener;
	}

	/**
	 * Gives the value's fraction of the range. For example, 150 in 100..200 gives 0.5. When start
	 * equals end, float division yields Infinity or NaN rather than throwing.
	 */
	public static float getAnimationValue(float value, float start, float end) {
		return (value - start) / (end - start);
	}

	/**
	 * Clamps to 0..1, so -0.2 becomes 0 and 1.3 becomes 1. NaN fails both comparisons and is
	 * returned as is.
	 */
	public static float normalizeAlpha(float alpha) {
		if (alpha < 0 || alpha > 1) {
			alpha = alpha < 0 ? 0 : 1;
		}
		return alpha;
	}

	/**
	 * Inverse of getAnimationValue: fraction 0.5 in 100..200 gives 0.5*100+100 = 150.
	 */
	public static float setAnimationValue(float alpha, float start, float end) {
		float value = alpha * (end - start);
		return value + start;
	}

	protected abstract void animatorInit(ObjectAnimator objectAnimator);

	protected void onAnimationStart() {
	}

	protected void onAnimationEnd() {
	}

	public interface OnAnimationEndListener{
		void onEnd();
	}

}
