package com.brimevo.browser.utils;

import com.calvotor.common_lib.CommonApplication;
import com.calvotor.common_lib.utils.Utils;

/**
 * The app's own event sink, next to the common tracker. It has no server of its own, so events
 * are only logged.
 */
public class BrimevoAnalytics {

    /**
     * value may be null when the event carries none.
     */
    public static void analyticsUserEvent(CommonApplication application, String action, String label, Long value) {
        Utils.log("BrimevoAnalytics", "user_event " + action + " label: " + label
                + (value != null ? " value: " + value : ""));
    }
}
