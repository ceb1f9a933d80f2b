package com.obsatec.android;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.brimevo.browser.R;
import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.dialog.SchemeSelectDialog;

/**
 * Base for the torrent screens: applies the scheme's light or dark theme and reports pause and
 * resume to AppActivity.
 */
public class CustomTorrentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isDark = SchemeSelectDialog.isSchemeDark(this);
        // Set before super.onCreate so the theme is in place when the window is created.
        setTheme(isDark ? R.style.AppTheme_DarkActionBar2 : R.style.AppTheme2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        AppActivity.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppActivity.resume(this);
    }
}
