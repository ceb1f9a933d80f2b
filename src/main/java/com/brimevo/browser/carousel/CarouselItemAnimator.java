/*
 * Animates carousel items: moves run through CarouselMoveAnimator using the parent width, and a
 * removal can first slide the item along Y for 350 ms before it fades. The constructor sets the
 * remove duration to 0, so the fade ends at once unless that duration is changed. After each
 * removal or move the holder is reported to the base class and dropped from its tracking list
 * before dispatchFinishedWhenDone, and a separate listener is told whenever a move animation ends.
 * The slide happens only when it is enabled and the offset is nonzero.
 */
package com.brimevo.browser.carousel;

import android.animation.Animator;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvotor.common_lib.listener.SimpleAnimatorListener;

public class CarouselItemAnimator extends DefaultItemAnimator {
    /**
     * Width of the parent, passed to each new move animation, so setParentWidth affects only moves
     * started later.
     */
    private int mParentWidth;
    private OnDeleteAnimationFinishedListener mOnDeleteFinishedListener;
    private float mTranslationValueY;
    private volatile boolean mIsUseTranslationAnimation;

    public CarouselItemAnimator(int parentWidth) {
        mParentWidth = parentWidth;
        setRemoveDuration(0);
    }

    public void setParentWidth(int parentWidthIn) {
        this.mParentWidth = parentWidthIn;
    }

    /**
     * Restores full alpha and visibility so a recycled view does not come back invisible, then
     * finishes the removal bookkeeping.
     */
    private void afterAnimatedAlphaRemove(final View viewIn, final RecyclerView.ViewHolder holderIn) {
        ViewCompat.setAlpha(viewIn, 1);

        // Notify that removal is finished
        dispatchRemoveFinished(holderIn);
        mRemoveAnimations.remove(holderIn);
        dispatchFinishedWhenDone();
        viewIn.setVisibility(View.VISIBLE);
    }

    // Запускаем анимацию альфы
    private void animateAlphaRemove(final View viewIn, final RecyclerView.ViewHolder holderIn) {

        // Анимируем альфу только если вьюха почти непрозрачна
        if ((viewIn.getAlpha() > 0.8f)) {
            // The fade runs for getRemoveDuration and finishes the removal in its end callback.
            ViewCompat.animate(viewIn).setDuration(getRemoveDuration()).alpha(0)
                    .setListener(new VpaListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            afterAnimatedAlphaRemove(view, holderIn);
                        }
                    }).start();
        } else {
            // A view at alpha 0.8 or lower, such as one zeroed in animateRemoveImpl, skips the
            // fade and is finished straight away.
            afterAnimatedAlphaRemove(viewIn, holderIn);
        }
    }

    /**
     * Progress and end of a move are handled by CarouselMoveAnimator; its end callback does the
     * base class bookkeeping and then tells the delete listener, so that listener fires once per
     * moved item, not once per removal.
     */
    @Override
    protected void animateMoveImpl(final RecyclerView.ViewHolder holder,
                                   int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;

        new CarouselMoveAnimator(view, mParentWidth, fromX, toX, fromY, toY, getMoveDuration(),
                new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dispatchMoveFinished(holder);
                        mMoveAnimations.remove(holder);
                        dispatchFinishedWhenDone();

                        if (mOnDeleteFinishedListener != null) {
                            mOnDeleteFinishedListener.onDeleteAnimationFinished();
                        }
                    }
                });
        mMoveAnimations.add(holder);
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holderIn) {
        final View view = holderIn.itemView;
        // Tracked here and untracked in afterAnimatedAlphaRemove once the fade, or its skip, is
        // done.
        mRemoveAnimations.add(holderIn);

        // Останавливаем текущие анимации на вьюхе
        ViewCompat.animate(view).cancel();

        // Анимация сдвига по Y перед исчезновением
        if ((getTranslationValueY() != 0) && mIsUseTranslationAnimation) {
            // Сдвигаем вьюху по Y
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(view);
            // The slide lasts a fixed 350 ms, independent of getRemoveDuration; the fade starts
            // only from its end callback, through animateAlphaRemove.
            viewPropertyAnimatorCompat.setDuration(350);
            viewPropertyAnimatorCompat.translationY(getTranslationValueY());

            // Если вьюшка успешно стыкнулась на концом анимации - запустим анимацию ее исчезновения
            viewPropertyAnimatorCompat.setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationCancel(View view) {
                }

                @Override
                public void onAnimationEnd(View animatedView) {
                    animateAlphaRemove(view, holderIn);
                }

                @Override
                public void onAnimationStart(View view) {
                }
            });

            ViewCompat.animate(view).start();
        } else {
            // With the slide enabled but an offset of 0, the view is hidden at once, so
            // animateAlphaRemove finishes without a fade; with the slide disabled, the normal fade
            // applies.
            if (mIsUseTranslationAnimation) {
                view.setAlpha(0);
                mIsUseTranslationAnimation = true;
            }
            // Стандартный вызов (анимация по умолчанию)
            animateAlphaRemove(view, holderIn);
        }
    }

    public float getTranslationValueY() {
        return mTranslationValueY;
    }

    public boolean isUseTranslationAnimation() {
        return mIsUseTranslationAnimation;
    }

    /**
     * Включить анимацию сдвига по Y перед исчезновением вьюхи
     *
     * @param valueIn true, чтобы включить анимацию сдвига
     */
    public void setIsUseTranslationAnimation(boolean valueIn) {
        // Read on every removal, so it affects removals started after the call.
        this.mIsUseTranslationAnimation = valueIn;
    }

    public void setOnDeleteFinishedListener(OnDeleteAnimationFinishedListener mOnDeleteFinishedListener) {
        this.mOnDeleteFinishedListener = mOnDeleteFinishedListener;
    }

    /**
     * Offset in pixels that removals slide along Y; 0 turns the slide off even when it is enabled.
     */
    public void setTranslationValueY(float valueIn) {
        this.mTranslationValueY = valueIn;
    }

    public interface OnDeleteAnimationFinishedListener {
        public void onDeleteAnimationFinished();
    }

}
