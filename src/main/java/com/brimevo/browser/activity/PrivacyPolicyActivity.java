package com.brimevo.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.calvotor.common_lib.utils.Utils;

/**
 * Full-screen counterpart of PrivacyPolicyDialog: the privacy policy from assets, shown in the
 * dialog's own layout under an action bar.
 */
public class PrivacyPolicyActivity extends AppActivityCompat {

    public static void show(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_privacy_policy);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.privacy_dialog_title);
        }

        // As in PrivacyPolicyDialog, the screen still shows with empty text if the asset can't be
        // read.
        String text = "";
        try {
            text = Utils.inputStreamToString(getAssets().open("privacy_policy.txt"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textView = (TextView) findViewById(R.id.text_view);
        textView.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }
}
