/*
 * Settings screen for the popup blocker, and owner of its single stored flag. onCreate applies the
 * top bar theme, sets up the action bar with an up button, attaches a vertical RecyclerView with a
 * PopupBlockAdapter and fills it with setData. isEnabled and setEnabled read and write the
 * is_popup_blocked default shared preference, which the adapter, the option row and PopupBlocker
 * all consult.
 */
package com.brimevo.browser.popup_block;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.R;
import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.component.TopBar;

public class PopupBlockSettingsActivity extends AppActivity {
    private RecyclerView mRecyclerView;
    private PopupBlockAdapter mAdapter;

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, PopupBlockSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TopBar.changeTheme(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.popup_blocker_title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_recycler_view);

        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PopupBlockAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Data is loaded after the adapter is attached, so the adapter's change notification
        // reaches the RecyclerView.
        mAdapter.setData(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        switch (item.getItemId()) {
            // The up button closes the screen. Any other item returns false, leaving it to default
            // handling.
            case android.R.id.home:
                finish();
                b = true;
                break;
        }
        return b;
    }

    public static boolean isEnabled(Context context) {
        // Defaults to true, so blocking is on until the user switches it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_popup_blocked", true);
    }

    public static void setEnabled(Context context, boolean b) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once. An
        // isEnabled call right after, as in the adapter's setData, already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_popup_blocked", b)
                .apply();
    }

}
