/*
 * Runs the two-button public/private toggle in the activity's incognito block, where the left
 * button means public and the right means private. A click restyles both buttons, giving the
 * chosen side its normal background and the other its disabled one, then reports the choice to the
 * listener. A click on the side that is already chosen changes nothing.
 */
package com.brimevo.browser.carousel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brimevo.browser.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;

class CarouselIncognitoSwitcher {
	interface OnSwitchListener {
		void onSwitch(boolean isPublic);
	}

	private View mRoot;
	private TextView mLeftButton, mRightButton;
	private OnSwitchListener mSwitchListener;
	
	private boolean mIsPublic;

	CarouselIncognitoSwitcher(Activity activity, boolean isPublic) {
		mRoot = activity.findViewById(R.id.incognito_block);
		mLeftButton = (TextView)activity.findViewById(R.id.incognito_block_left_button);
		mRightButton = (TextView)activity.findViewById(R.id.incognito_block_right_button);
		
		OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				Context context = v.getContext();
				// Any view other than the left button is taken as the private side.
				boolean isPublic = v.equals(mLeftButton);

				// Repeat clicks on the active side are ignored, so the listener hears only real
				// changes.
				if (isPublic == mIsPublic) {
					return;
				}

				mIsPublic = isPublic;

				mLeftButton.setBackgroundResource(isPublic ? R.drawable.incognito_tab_left_normal : R.drawable.incognito_tab_left_disabled);
				mLeftButton.setTextColor(ContextCompat.getColor(context, isPublic ? R.color.carousel_background : R.color.white));
				
				mRightButton.setBackgroundResource(isPublic ? R.drawable.incognito_tab_right_disabled : R.drawable.incognito_tab_right_normal);
				mRightButton.setTextColor(ContextCompat.getColor(context, isPublic ? R.color.white : R.color.carousel_background));
				
				if (mSwitchListener != null) {
					mSwitchListener.onSwitch(isPublic);
				}
			}
		};
		
		mLeftButton.setOnClickListener(onSingleClickListener);
		mRightButton.setOnClickListener(onSingleClickListener);

		// Start from the opposite state so the initial click applies the button styles
		mIsPublic = !isPublic;
		// No listener can be set yet, so this first call only styles the buttons.
		onSingleClickListener.onSingleClick(isPublic ? mLeftButton : mRightButton);
	}
	
	public void setVisible(boolean isVisible) {
		// GONE also removes the block from layout, not just from sight.
		mRoot.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	void setSwitchListener(OnSwitchListener switchListener) {
		mSwitchListener = switchListener;
	}
}
