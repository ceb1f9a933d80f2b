package com.brimevo.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.view.AddressBarStatic;
import com.calvotor.common_lib.listener.OnSingleClickListener;

/**
 * One-screen overlay that marks the address bar. A tap on the marked bar returns RESULT_OK, which
 * makes the caller open the search; a tap anywhere else closes the guide without a result.
 */
public class SearchGuideActivity extends AppActivity {

    public static void show(Activity activity, TopBar topBar) {
        BrimevoApplication.setAddressBarVisible(true);

        // The bar's place on screen, so the mark can be drawn over it.
        AddressBarStatic addressBar = topBar.getAddressBar();
        int[] location = new int[2];
        addressBar.getLocationOnScreen(location);

        Intent intent = new Intent(activity, SearchGuideActivity.class);
        intent.putExtra("left", location[0]);
        intent.putExtra("top", location[1]);
        intent.putExtra("width", addressBar.getWidth());
        intent.putExtra("height", addressBar.getHeight());
        activity.startActivityForResult(intent, ActivityResult.SearchGuideActivity);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_guide);

        final View rootLayout = findViewById(R.id.root_layout);
        final View searchView = findViewById(R.id.search_view);
        final Intent intent = getIntent();

        // Placed once the root is laid out, since its own place on screen is needed to turn the
        // bar's screen position into margins.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] rootLocation = new int[2];
                rootLayout.getLocationOnScreen(rootLocation);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) searchView.getLayoutParams();
                layoutParams.width = intent.getIntExtra("width", layoutParams.width);
                layoutParams.height = intent.getIntExtra("height", layoutParams.height);
                layoutParams.leftMargin = intent.getIntExtra("left", 0) - rootLocation[0];
                layoutParams.topMargin = intent.getIntExtra("top", 0) - rootLocation[1];
                searchView.setLayoutParams(layoutParams);
            }
        });

        rootLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        searchView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
