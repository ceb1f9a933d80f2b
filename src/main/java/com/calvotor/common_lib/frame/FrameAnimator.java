/*
 * Slides two frames horizontally to switch between them and reports the pair to a listener when
 * done. setFrames must come before start, because each animation step reads both frames' views.
 * start drives the float property named Animation from 0 to 1 through getAnimation and
 * setAnimation. setAnimation turns that fraction into translationX offsets for the old and the new
 * frame.
 */
package com.calvotor.common_lib.frame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calvotor.common_lib.listener.SimpleAnimatorListener;

/**
 * Класс для анимации смены фреймов.<br> 
 *
 */
public class FrameAnimator extends SimpleAnimatorListener {
    public enum Animation {None, Right2Left, Left2Right }
    
    private ObjectAnimator mAnimator;
    private Animation mAnimation;
    OnFrameAnimatorListener mListener;

    private float mValue;
    
    private Frame mOldFrame;
    private Frame mNewFrame;
    
    /**
     * Установка фреймов
     * 
     * @param oldFrame старый фрейм
     * @param newFrame новый фрейм
     */
    public void setFrames(Frame oldFrame, Frame newFrame) {
    	this.mOldFrame = oldFrame;
    	this.mNewFrame = newFrame;
    }
    
    public void start(Animation animation) {
    	if (mAnimator != null) {
    		// Cancelling a running animator also makes it call onAnimationEnd, so the listener is
    		// called with whatever frames are set at that moment.
    		mAnimator.cancel();
    		mAnimator = null;
    	}
    	
    	this.mAnimation = animation;
    	if (mAnimation == Animation.None) {
    		// With no animation the listener is told at once and no translation is applied.
    		onAnimationEnd(null);
    		return;
    	}
    	
    	// свойство "Animation" меняется через getAnimation()/setAnimation()
    	mAnimator = ObjectAnimator.ofFloat(FrameAnimator.this, "Animation", 0, 1);
		mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimator.setDuration(300);
		mAnimator.addListener(this);
		mAnimator.start();
    }
    
    public void cancel() {
    	if (mAnimator != null) {
    		mAnimator.cancel();
    		mAnimator = null;
    	}
    }
    
    public float getAnimation() {
    	return mValue;
    }
    
    public void setAnimation(float value) {
    	this.mValue = value;
    	float offs1 = 0;
    	float offs2 = 0;
    	
    	switch(mAnimation) {
		case Left2Right:
			// Both offsets use the old frame's width. With a width of 1000 and value 0.5 in
			// Left2Right, the old frame sits at 500 and the new one at -500; at value 1 they reach
			// 1000 and 0.
			offs1 = getValue(value, 0, mOldFrame.getView().getWidth());
			offs2 = getValue(value, -mOldFrame.getView().getWidth(), 0);
			
			break;
		case Right2Left:
			offs1 = getValue(value, 0, -mOldFrame.getView().getWidth());
			offs2 = getValue(value, mOldFrame.getView().getWidth(), 0);
			
			break;
		default: /* NONE */
		}
    	mOldFrame.getView().setTranslationX(offs1);
    	mNewFrame.getView().setTranslationX(offs2);
    }
    
    private static float getValue(float value, float start, float end) {
        // Linear interpolation: value 0 gives start and 1 gives end.
        return start + value * (end - start);
    }
    
    @Override
    public void onAnimationEnd(Animator animation) {
    	if (mListener != null) {
    		mListener.onEnd(mOldFrame, mNewFrame);
    	}
    }
    
    /**
     * 
     * Обработчик завершения анимации<br>
     *
     */
    public static interface OnFrameAnimatorListener {
    	void onEnd(Frame oldFrame, Frame newFrame);
    }

    /**
     * Установка обработчика концы анимации
     * 
     * @param listener обработчик
     */
    public void setOnFrameAnimatorListener(OnFrameAnimatorListener listener) {
    	this.mListener =listener;
    }
}
