/*
 * Base activity for the torrent screens. It picks a dark or light theme before the superclass
 * builds the window, reports pause and resume to AppActivity around the superclass calls, and
 * offers a helper that keeps a ViewPager and a TabSwitcher in step.
 */
package com.obsatec.android;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brimevo.browser.R;
import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.view.TabSwitcher;

public class CustomTorrentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, because the window is styled from
        // whatever theme is in force at that point.
        boolean isDark = SchemeSelectDialog.isSchemeDark(this);
        setTheme(isDark ? R.style.AppTheme_DarkActionBar2 : R.style.AppTheme2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // AppActivity hears of the pause before the superclass handles it, and of the resume only
        // after super.onResume, so its notices fall inside the span in which the activity is
        // resumed.
        AppActivity.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppActivity.resume(this);
    }

    /**
     * Joins a screen's pager and its tab switcher: a tab shows its page, and the highlight moves
     * to the next tab once a drag passes halfway (position 0 at offset 0.6 highlights tab 1).
     */
    protected static void joinTabs(final ViewPager pager, final TabSwitcher tabSwitcher) {
        tabSwitcher.setOnChangeListener(new TabSwitcher.OnChangeListener() {
            @Override
            public void onChange(int index) {
                pager.setCurrentItem(index);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Between two pages the offset runs from 0 to just under 1, so a drag from page 2
                // keeps tab 2 at offset 0.3 and highlights tab 3 at 0.7.
                tabSwitcher.setIndex(positionOffset > 0.5 ? position + 1 : position, true);
            }
        });
    }
}
