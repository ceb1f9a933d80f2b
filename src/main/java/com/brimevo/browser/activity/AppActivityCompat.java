/*
 * AppCompat version of the plain base activity. Before the activity is created it picks a dark or
 * light app theme from SchemeSelectDialog.isSchemeDark. After that it tracks foreground state in
 * mIsActive and reports each resume and pause to AppSessionTracker through static helpers.
 * Permission results go through the framework first and are then passed to PermissionHelper.
 */
package com.brimevo.browser.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.brimevo.browser.AppSessionTracker;
import com.brimevo.browser.R;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.utils.PermissionHelper;

@SuppressWarnings("unused")
public class AppActivityCompat extends AppCompatActivity {
    private boolean mIsActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final int theme = SchemeSelectDialog.isSchemeDark(this) ?
                R.style.AppTheme_DarkActionBar2 : R.style.AppTheme2;
        // setTheme has to come before super.onCreate so the action bar and views are built with
        // the chosen theme. If it ran later, the screen would start on the manifest theme.
        setTheme(theme);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        mIsActive = true;
        super.onResume();
        AppActivityCompat.resume(this);
    }

    @Override
    protected void onPause() {
        AppActivityCompat.pause(this);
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
