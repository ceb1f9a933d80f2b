/*
 * Shows the privacy policy screen, driven by the "isPrivacyPolicy0" flag in the "MainActivity"
 * preferences. show opens the screen only while that flag is false, and showAlways opens it
 * regardless. The content comes from StartActivityPrivacyFrame, instantiated into the container
 * view. finish does nothing while the flag is still false, and back presses are ignored.
 */
package com.brimevo.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brimevo.browser.R;
import com.brimevo.browser.start_activity.StartActivityPrivacyFrame;
import com.brimevo.browser.utils.ActivityResult;

public class PrivacyActivity extends AppActivity {
    public static boolean isNeedToShow(final Context context) {
        // A missing key reads as false, so the screen is needed until the flag is stored as true.
        return !context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getBoolean("isPrivacyPolicy0", false);
    }

    public static void show(final Activity activity) {
        if (isNeedToShow(activity)) {
            showAlways(activity);
        }
    }

    public static void showAlways(final Activity activity) {
        final Intent intent = new Intent(activity, PrivacyActivity.class);
        // The screen is started for result with request code ActivityResult.PrivacyActivity.
        activity.startActivityForResult(intent, ActivityResult.PrivacyActivity);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        final ViewGroup root = findViewById(R.id.container);
        new StartActivityPrivacyFrame().instantiate(root, savedInstanceState);
    }

    @Override
    public void finish() {
        if (!isNeedToShow(this)) {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
