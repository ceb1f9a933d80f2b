package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the social network's SDK: keeps the activity on top for the SDK's dialogs and
 * hands activity results to VKSdk. Called members only.
 */
public class VKUIHelper {
    private static Activity sTopActivity;

    public static void onResume(Activity activity) {
        sTopActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (sTopActivity == activity) {
            sTopActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent result) {
        VKSdk.processActivityResult(requestCode, resultCode, result);
    }

    public static Activity getTopActivity() {
        return sTopActivity;
    }
}
