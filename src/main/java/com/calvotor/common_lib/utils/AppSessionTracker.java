/*
 * Tracks whether the app is in the foreground and logs an analytics event on each change. setState
 * debounces a change by 500 ms through a Handler message, so quick flips collapse into the last
 * one, while setStateImmediately applies a change at once. Both routes end in setStateValue, which
 * ignores repeats, records the resume time and reports the session length on pause.
 */
package com.calvotor.common_lib.utils;

import android.os.Handler;
import android.os.Message;

import com.calvotor.common_lib.CommonApplication;

/**
 * Определяет, когда приложение на переднем плане (пользователь на нем), а когда нет
 */
public class AppSessionTracker {

    static private AppSessionTracker mInstance;

    static private AppSessionTracker getInstance() {
        if (mInstance == null) {
            mInstance = new AppSessionTracker();
        }
        return mInstance;
    }

    static public void setState(boolean state) {
        getInstance().setStateInt(state);
    }

    static public void setStateImmediately(boolean state) {
        getInstance().setStateImmediatelyInt(state);
    }


    private boolean mState = false;
    private TrackerHandler mHandler = null;
    private long mResumeTime = System.currentTimeMillis();

    private AppSessionTracker() {
        mHandler = new TrackerHandler();
    }

    private void setStateInt(boolean state) {
        mHandler.removeMessages(0);
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = state ? 1 : 0;
        // Example: setState(false) then setState(true) 200 ms later removes the first message, so
        // only true is applied, 700 ms after the first call, and nothing is logged if the state
        // was already true.
        mHandler.sendMessageDelayed(msg, 500);
    }

    private void setStateImmediatelyInt(boolean state) {
        mHandler.removeMessages(0);
        setStateValue(state);
    }

    private void setStateValue(boolean state) {
        if (state != mState) {
            mState = state;
            if (state) {
                mResumeTime = System.currentTimeMillis();
                CommonApplication.analyticsUserEvent("sessionResume", "");
            }else{
                CommonApplication.analyticsUserEvent("sessionPause", "", System.currentTimeMillis() - mResumeTime);
            }
        }
    }


    private class TrackerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                boolean state = msg.arg1 != 0;
                setStateValue(state);
            }
        }
    }
}
