package com.brimevo.browser;

import android.os.Handler;
import android.os.Message;

public class AppSessionTracker {
    /** Current session state. */
    private boolean mState = false;

    /** Handler for events messages. */
    private TrackerHandler mHandler = null;

    private long mResumeTime = System.currentTimeMillis();

    /** Singleton class instance.*/
    private static AppSessionTracker mInstance;

    /**
     * Get singleton class instance.
     */
    private static AppSessionTracker getInstance() {
        if (mInstance == null)
            mInstance = new AppSessionTracker();
        return mInstance;
    }

    /** Set current session state.*/
    public static void setState(boolean mState) {
        getInstance().setStateInt(mState);
    }

    /** Set current session state without delay. */
    public static void setStateImmediately(boolean mState) {
        getInstance().setStateImmediatelyInt(mState);
    }

    /**
     * Private constructor.
     */
    private AppSessionTracker() {
        // The handler binds to the Looper of the thread making the first call.
        mHandler = new TrackerHandler();
    }

    /**
      * Set current session state.
      * The state is applied after 500 ms; a newer call within that time
      * replaces the pending one.
      */
    private void setStateInt(boolean mState) {
        // Dropping any pending update makes the last call within 500 ms win, so a pause followed
        // by a resume inside that window leaves the state unchanged and logs nothing.
        mHandler.removeMessages(0);
        Message message = new Message();
        message.what = 0;
        message.arg1 = mState ? 1 : 0;
        mHandler.sendMessageDelayed(message, 500);
    }

    /** Set current session state without delay. */
    private void setStateImmediatelyInt(boolean mState) {
        // Cancels a delayed value so it cannot overwrite this one later.
        mHandler.removeMessages(0);
        setStateValue(mState);
    }

    /** Set current session state. */
    private void setStateValue(boolean opened) {
        // Events fire only on a real transition; repeating the current state does nothing.
        if (opened != this.mState) {
            this.mState = opened;
            if (opened) {
                mResumeTime = System.currentTimeMillis();
                BrimevoApplication.analyticsUserEvent("sessionResume", "");
            }
            else {
                // Session length in milliseconds: resumed at 10000 and paused at 70000 gives
                // 60000.
                long dif = (System.currentTimeMillis() - mResumeTime);
                BrimevoApplication.analyticsUserEvent("sessionPause", "", dif);
            }
        }
    }

    /**
     * Handler for events messages.
     * Process messages on main thread.
     */
    private class TrackerHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case (0):
                    AppSessionTracker.this.setStateValue(message.arg1 != 0);
                    break;
            }
        }
    }
}
