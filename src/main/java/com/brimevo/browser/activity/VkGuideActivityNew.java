/*
 * Shows a one-screen guide that the user dismisses by tapping anywhere on the root or on the close
 * button. show opens it only once, using a flag in its own preferences file, while showAlways
 * opens it every time. A repeating timer keeps the address bar visible while the guide is open. If
 * the carousel is active when the guide is created, it closes at once without drawing anything.
 */
package com.brimevo.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.carousel.CarouselActivity;
import com.brimevo.browser.preferences.SettingsActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.runnable.Timer;

public class VkGuideActivityNew extends AppActivity {

    /**
     * Opens the guide on the first visit only; onCreate sets the flag back when it has to close
     * early.
     */
    public static void show(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("VkGuideActivityNew", 0);
        // The flag defaults to true, so the first call shows the guide. The flag is cleared before
        // the guide starts, so later calls do nothing.
        if (prefs.getBoolean("isFirstStart", true)) {
            prefs.edit().putBoolean("isFirstStart", false).apply();
            showAlways(activity);
        }
    }

    public static void showAlways(Activity activity) {
        BrimevoApplication.setAddressBarVisible(true);
        // Started with startActivity, so no result code reaches the caller.
        activity.startActivity(new Intent(activity, VkGuideActivityNew.class));
        activity.overridePendingTransition(0, 0);
    }

    /**
     * While the guide is up, this timer shows the address bar again if it gets hidden. It is
     * stopped in finish() and onDestroy().
     */
    private Timer mTimer = new Timer(500) {
        @Override
        public void execute() {
            if (!BrimevoApplication.isAddressBarShowing()) {
                BrimevoApplication.setAddressBarVisible(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CarouselActivity.isActive) {
            //if carousel is active we shouldn't to show the guide.
            getSharedPreferences("VkGuideActivityNew", 0).edit().putBoolean("isFirstStart", true).apply();
            finish();
            return;
        }

        // The second layout is used when the address bar is at the bottom.
        setContentView(SettingsActivity.isAddressBarAtTop(this) ? R.layout.activity_vk_guide_new : R.layout.activity_vk_guide_new2);

        // Both the background tap and the close button finish with RESULT_OK.
        findViewById(R.id.root_layout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.close_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        mTimer.start();
    }

    @Override
    public void finish() {
        // The timer is stopped before finishing, so it does not run while the guide closes.
        // onDestroy stops it again for exits that do not pass through finish.
        mTimer.stop();
        super.finish();
        // Called after super.finish so the exit has no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        mTimer.stop();
        super.onDestroy();
    }
}
