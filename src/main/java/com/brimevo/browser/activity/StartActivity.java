package com.brimevo.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brimevo.browser.R;
import com.brimevo.browser.start_activity.StartActivityFrame1;
import com.brimevo.browser.start_activity.StartActivityFrame2;
import com.brimevo.browser.start_activity.StartActivityPrivacyFrame;
import com.calvotor.common_lib.frame.Frame;
import com.calvotor.common_lib.frame.FrameAnimator;
import com.calvotor.common_lib.frame.FramePagerAdapter;

/**
 * Welcome screen: the search bar demo, then the colour scheme, then the privacy frame. Each
 * nextFrame slides the next frame in from the right; the privacy frame's button closes the screen.
 */
public class StartActivity extends AppActivity {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, StartActivity.class));
    }

    private ViewGroup mContainer;
    private Frame mFrame;
    private int mPosition = 0;
    private FrameAnimator mFrameAnimator = new FrameAnimator();

    private FramePagerAdapter mAdapter = new FramePagerAdapter() {
        @Override
        protected Frame createFrame(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    return new StartActivityFrame1();
                case 1:
                    return new StartActivityFrame2();
                default:
                    return new StartActivityPrivacyFrame();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mContainer = findViewById(R.id.container);

        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("StartActivity_position");
            mAdapter.restoreState(savedInstanceState.getParcelable("StartActivity_frames"), getClassLoader());
        }

        mFrameAnimator.setOnFrameAnimatorListener(new FrameAnimator.OnFrameAnimatorListener() {
            @Override
            public void onEnd(Frame oldFrame, Frame newFrame) {
                // Frames only move forward, so the frame that slid out sits one position before
                // the current one, also when a running slide is cancelled by nextFrame.
                mAdapter.destroyItem(mContainer, mPosition - 1, oldFrame);
            }
        });

        mFrame = (Frame) mAdapter.instantiateItem(mContainer, mPosition);
    }

    public void nextFrame() {
        if (mPosition >= mAdapter.getCount() - 1)
            return;

        // A slide still running ends first, so its old frame is removed before the next pair is
        // set.
        mFrameAnimator.cancel();

        Frame oldFrame = mFrame;
        mPosition++;
        mFrame = (Frame) mAdapter.instantiateItem(mContainer, mPosition);
        mFrameAnimator.setFrames(oldFrame, mFrame);
        mFrameAnimator.start(FrameAnimator.Animation.Right2Left);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("StartActivity_position", mPosition);
        outState.putParcelable("StartActivity_frames", mAdapter.saveState());
    }
}
