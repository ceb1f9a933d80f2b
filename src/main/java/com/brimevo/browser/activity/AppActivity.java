/*
 * Base class for plain Activity screens. It tracks whether the screen is in the foreground in
 * mIsActive and reports each resume and pause to AppSessionTracker through static helpers that any
 * Activity can call. Permission results go through the framework first and are then passed to
 * PermissionHelper.
 */
package com.brimevo.browser.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.brimevo.browser.AppSessionTracker;
import com.brimevo.browser.utils.PermissionHelper;
import com.calvotor.common_lib.utils.Utils;

@SuppressWarnings("unused")
public class AppActivity extends Activity {
    private boolean mIsActive;

    @Override
    protected void onResume() {
        Utils.log("ACTIVITY.onResume: " + this.getClass().getSimpleName());
        // mIsActive turns true before super.onResume, so isActive already reads true while the
        // framework runs its resume work.
        mIsActive = true;
        super.onResume();
        AppActivity.resume(this);
    }

    @Override
    protected void onPause() {
        Utils.log("ACTIVITY.onPause: " + this.getClass().getSimpleName());
        // The tracker is told the app left the foreground before super.onPause, while onResume
        // tells it only after super.onResume returns.
        AppActivity.pause(this);
        mIsActive = false;
        super.onPause();
    }

    public static void resume(Activity activity) {
        AppSessionTracker.setState(true);
    }

    public static void pause(Activity activity) {
        AppSessionTracker.setState(false);
    }

    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
