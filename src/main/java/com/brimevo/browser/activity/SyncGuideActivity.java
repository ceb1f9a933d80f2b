package com.brimevo.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brimevo.browser.R;
import com.brimevo.browser.utils.AppSettings;
import com.calvotor.common_lib.listener.OnSingleClickListener;

/**
 * Explains sync of bookmarks and passwords. Sync is switched off (AppSettings.isSyncLibEnabled), and
 * while it is, show does nothing.
 */
public class SyncGuideActivity extends AppActivity {

    public static void show(Context context) {
        if (!AppSettings.isSyncLibEnabled())
            return;

        Intent intent = new Intent(context, SyncGuideActivity.class);
        // A context that is not an activity needs a task of its own.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_guide);

        findViewById(R.id.close_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }
}
