/*
 * Shows a popup menu of browser actions for the current tab and returns the picked action to the
 * calling activity as a positive result code. The static show method captures the tab's state in
 * intent extras: back, forward, refresh, incognito, favorite status and whether the page can be
 * added to the tablo. onCreate reads those extras to enable, hide or check items, counts the
 * visible rows to size and place the panel, and wires every row to one shared click listener. A
 * tap maps the view id through the parallel mIds and mResults arrays, sets the result and
 * finishes, while a page listener swaps refresh and stop.
 */
package com.brimevo.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.TorrentUtils;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class TabMenuActivity extends AppActivity {

    /**
     * Result codes sent back through setResult. All are positive, so they never equal RESULT_OK
     * (-1) or RESULT_CANCELED (0), and itemClick treats any value above zero as a pick.
     */
    public static final int TAB_MENU_BACK = 1;
    public static final int TAB_MENU_FORWARD = 2;
    public static final int TAB_MENU_FAVORITE = 3;
    public static final int TAB_MENU_REFRESH = 4;
    public static final int TAB_MENU_NEWTAB = 5;
    public static final int TAB_MENU_NEWTABINCOGNITO = 6;
    public static final int TAB_MENU_NEWS = 7;
    public static final int TAB_MENU_BOOKMARKS = 8;
    public static final int TAB_MENU_HISTORY = 9;
    public static final int TAB_MENU_RECENT = 10;
    public static final int TAB_MENU_PRINT = 11;
    public static final int TAB_MENU_SETTINGS = 12;
    public static final int TAB_MENU_BUILDNUMBER = 14;
    public static final int TAB_MENU_SHARE = 16;
    public static final int TAB_MENU_TOTABLO = 18;
    public static final int TAB_MENU_ADBLOCK = 19;
    public static final int TAB_MENU_INCOGNITO = 20;
    public static final int TAB_MENU_TORRENTS = 21;
    public static final int TAB_MENU_STOP = 22;
    public static final int TAB_MENU_DESKTOP_MODE = 23;
    public static final int TAB_MENU_SEARCH = 24;
    public static final int TAB_MENU_TOHOMESCREEN = 25;
    public static final int TAB_MENU_EXIT = 26;
    public static final int TAB_MENU_NIGHT_MODE = 27;
    public static final int TAB_TO_PDF = 28;
    public static final int TAB_BROWSER_THEME = 29;
    public static final int TAB_MENU_FEEDBACK = 30;

    /**
     * View ids of every selectable row, in the same order as mResults, so the id at index i yields
     * mResults[i]. For example, tab_menu_item1 at index 5 gives TAB_MENU_NEWTAB and
     * tab_menu_item12 at index 16 gives TAB_MENU_ADBLOCK. Both arrays hold 27 entries and must
     * change together.
     */
    private static final int[] mIds = new int[] {
            R.id.tab_menu_back, R.id.tab_menu_forward, R.id.tab_menu_favorite, R.id.tab_menu_refresh, R.id.tab_menu_stop,
            R.id.tab_menu_item1, R.id.tab_menu_item2, R.id.tab_menu_item3, R.id.tab_menu_item4,
            R.id.tab_menu_item5, R.id.tab_menu_item6, R.id.tab_menu_item7, R.id.tab_menu_item8,
            R.id.tab_menu_item9, R.id.tab_menu_item10, R.id.tab_menu_item11, R.id.tab_menu_item12,
            R.id.tab_menu_item13, R.id.tab_menu_item14, R.id.tab_menu_item15, R.id.tab_menu_item16,
            R.id.tab_menu_item17, R.id.tab_menu_item18, R.id.tab_menu_item19, R.id.tab_menu_item20,
            R.id.tab_menu_item21, R.id.tab_menu_item22
    };

    private static final int[] mResults = new int[] {
            TAB_MENU_BACK, TAB_MENU_FORWARD, TAB_MENU_FAVORITE, TAB_MENU_REFRESH, TAB_MENU_STOP,
            TAB_MENU_NEWTAB, TAB_MENU_NEWTABINCOGNITO, TAB_MENU_NEWS, TAB_MENU_BOOKMARKS,
            TAB_MENU_HISTORY, TAB_MENU_RECENT, TAB_MENU_PRINT, TAB_MENU_SETTINGS,
            TAB_MENU_BUILDNUMBER, TAB_MENU_SHARE, TAB_MENU_TOTABLO, TAB_MENU_ADBLOCK,
            TAB_MENU_INCOGNITO, TAB_MENU_TORRENTS, TAB_MENU_DESKTOP_MODE, TAB_MENU_SEARCH,
            TAB_MENU_TOHOMESCREEN, TAB_MENU_EXIT, TAB_MENU_NIGHT_MODE, TAB_TO_PDF, TAB_BROWSER_THEME, TAB_MENU_FEEDBACK
    };

    /**
     * Rows drawn as checkboxes, which map in mResults to adblock, incognito, desktop mode and
     * night mode. onCreate moves their click handling onto the parent row and counts them by the
     * parent's visibility.
     */
    private static final int[] mCheckboxIds = new int[] {
            R.id.tab_menu_item12,R.id.tab_menu_item13,R.id.tab_menu_item15,R.id.tab_menu_item19
    };

    /**
     * True when the menu opens from the corner button. It selects the slide animations, the
     * reversed item order, the margins and whether the in-menu button is shown.
     */
    boolean mIsCorner;

    /**
     * Must be called from the browser's activity, which later receives the picked code in
     * onActivityResult under request code ActivityResult.TabMenuActivity. A null browser turns
     * back, forward and refresh off and gives favType 0.
     */
    public static void show(Activity activity, TabBrowser browser, boolean isCorner) {
        Intent intent = new Intent(activity, TabMenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBack", browser != null && browser.isCanBack());
        bundle.putBoolean("isForward", browser != null && browser.isCanForward());
        bundle.putBoolean("isRefresh", browser != null && !browser.isEmpty());
        bundle.putBoolean("isCorner", isCorner);
        int favType;
        // favType 0 disables the favorite button (extra tab or no tab), 1 offers to add the page,
        // and 2 shows it as already a favorite. The extra-tab test runs first, so an extra tab
        // never counts as a favorite.
        if (browser != null) {
            String url = browser.getUrl();
            if (ExtraTab.isExtraTabUrl(url)) {
                favType = 0;
            } else if (FavoriteModel.isFavorite(activity, url)) {
                favType = 2;
            } else {
                favType = 1;
            }
            bundle.putBoolean("isIncognito", browser.isIncognitoMode());
        } else
            favType = 0;
        bundle.putInt("favType", favType);

        // isAddToTablo is only put when the URL is non-empty, is not an extra tab and has no
        // HomePageModel row yet. Otherwise the key is absent and later reads as false.
        if (browser != null) {
            String url = browser.getUrl();
            if (!ExtraTab.isExtraTabUrl(url) && !Utils.isStringEmpty(url))
                if (Model.getModelsByQuery(activity, HomePageModel.class, "url=?", new String[]{url}).size() == 0)
                    bundle.putBoolean("isAddToTablo", true);
        }

        intent.putExtras(bundle);
        activity.startActivityForResult(intent, ActivityResult.TabMenuActivity);

        // Corner menus slide in from the top or bottom to match the address bar position, and a
        // centered menu appears with no transition. overridePendingTransition follows
        // startActivityForResult so it applies to this launch.
        if (isCorner) {
            int anim = SettingsActivity.isAddressBarAtTop(activity) ? R.anim.tab_menu_in : R.anim.tab_menu_in2;
            activity.overridePendingTransition(anim, 0);
        } else
            activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Missing extras count as a non-corner menu.
        mIsCorner = bundle != null && bundle.getBoolean("isCorner");
        TabBrowser currentBrowser = BrimevoApplication.getCurrentTabBrowser();
        SchemeSelectDialog.setStatusBarColor(this, BrimevoApplication.isCurrentTabIncognito());

        setContentView(R.layout.activity_menu_tab);

        // With the address bar at the bottom, the corner menu grows upward, so the LinearLayout's
        // children are re-added in reverse. Walking from the last index down to 0 fills the list
        // last-first, and after removeAllViews the children return in that order, so A, B, C
        // becomes C, B, A.
        if (mIsCorner && !SettingsActivity.isAddressBarAtTop(this)) {
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linear_layout);
            ArrayList<View> children = new ArrayList<>();

            int index = linearLayout.getChildCount()-1;
            while (index >= 0) {
                View view = linearLayout.getChildAt(index);
                children.add(view);
                index--;
            }
            linearLayout.removeAllViews();

            for (View view : children)
                linearLayout.addView(view);

        }

        // The incognito and night-mode blocks are hidden in every case. With no tab or an extra
        // tab, the desktop block and the share, search and add-to-home-screen rows are hidden too.
        findViewById(R.id.incognito_block).setVisibility(View.GONE);
        findViewById(R.id.night_mode_block).setVisibility(View.GONE);
        if (currentBrowser == null || currentBrowser.isExtra()) {
            findViewById(R.id.desktop_block).setVisibility(View.GONE);
            findViewById(R.id.tab_menu_item10).setVisibility(View.GONE);
            findViewById(R.id.tab_menu_item16).setVisibility(View.GONE);
            findViewById(R.id.tab_menu_item17).setVisibility(View.GONE);
            findViewById(R.id.incognito_block).setVisibility(View.GONE);
        }
        // The torrents row shows only while TorrentUtils reports torrents as enabled.
        findViewById(R.id.tab_menu_item14).setVisibility(TorrentUtils.isEnabled() ? View.VISIBLE:View.GONE);
        // A tap on the backdrop outside the menu closes it without setting a result.
        findViewById(R.id.root_layout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        // count collects the visible rows, and the panel height below is computed from it.
        int count = 0;

        for (Integer id : mIds) {
            View view = findViewById(id);
            if (view == null)
                continue;

            // Without extras, rows keep their layout state but are still wired and counted.
            if (bundle != null) {

                switch (id) {
                    case R.id.tab_menu_back:
                        view.setEnabled(bundle.getBoolean("isBack"));
                        break;
                    case R.id.tab_menu_forward:
                        view.setEnabled(bundle.getBoolean("isForward"));
                        break;
                    case R.id.tab_menu_refresh:
                        view.setEnabled(bundle.getBoolean("isRefresh"));
                        break;
                    // Stop starts hidden here, and setRefreshOrStop at the end of onCreate chooses
                    // refresh or stop from the live loading state.
                    case R.id.tab_menu_stop:
                        view.setVisibility(View.GONE);
                        break;
                    case R.id.tab_menu_favorite:
                        ImageButton imageButton = (ImageButton) view;
                        switch (bundle.getInt("favType")) {
                            case 0:
                                imageButton.setImageResource(R.drawable.menu_favorite_disabled);
                                imageButton.setEnabled(false);
                                break;
                            case 1:
                                imageButton.setImageResource(R.drawable.menu_favorite);
                                imageButton.setEnabled(true);
                                break;
                            case 2:
                                imageButton.setImageResource(R.drawable.menu_favorite_active);
                                imageButton.setEnabled(true);
                                break;
                        }
                        break;
                    // This row is only ever made visible here, never hidden, so without the flag
                    // it keeps the layout's own visibility.
                    case R.id.tab_menu_item11:
                        if (bundle.getBoolean("isAddToTablo", false))
                            view.setVisibility(View.VISIBLE);
                        break;
                    case R.id.tab_menu_item20:
                        view.setVisibility(currentBrowser != null && !currentBrowser.isExtra() ? View.VISIBLE : View.GONE);
                        break;
                }
            }

            // Every found row gets the shared listener. For checkbox ids, the listener is also set
            // on the parent row further down.
            view.setOnClickListener(onClick);

            boolean isVisible;

            // Only visible TextView rows, and checkbox rows whose parent is visible, are counted.
            // Other views, such as the favorite ImageButton, add no height.
            if (isCheckBox(id))
                isVisible = isCheckBoxVisible(view);
            else
                isVisible = view instanceof TextView && (view.getVisibility() == View.VISIBLE);

            if (isVisible)
                count++;
        }

        // Each checkbox stops taking clicks itself, and its parent row takes over its id and the
        // shared listener, so a tap anywhere on the row reports the same code through itemClick.
        // The cast requires the checkbox's parent to be a ViewGroup.
        for (final int id : mCheckboxIds) {
            View view = findViewById(id);
            view.setClickable(false);
            view.setBackgroundColor(0);
            ViewGroup viewGroup = (ViewGroup)view.getParent();
            viewGroup.setId(id);
            viewGroup.setOnClickListener(onClick);

            // Only the first CheckBox child is set up. setChecked runs before the listener is
            // attached, so showing the current state reports nothing. A later toggle calls
            // itemClick with the row id, which sets the result and closes the menu.
            for (int i=0; i < viewGroup.getChildCount(); i++) {
                View view1 = viewGroup.getChildAt(i);
                if (view1 instanceof CheckBox) {
                    boolean isChecked = false;
                    switch (id) {
                        case R.id.tab_menu_item12:
                            isChecked = SettingsActivity.isAdblockEnabled(this);
                            break;
                        case R.id.tab_menu_item13:
                            if (bundle != null)
                                isChecked = bundle.getBoolean("isIncognito");
                            break;
                        case R.id.tab_menu_item15:
                            isChecked = currentBrowser != null && currentBrowser.isDesktopMode();
                            break;
                        case R.id.tab_menu_item19:
                            isChecked = SettingsActivity.isNightMode(this);
                    }

                    ((CheckBox)view1).setChecked(isChecked);
                    ((CheckBox)view1).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            itemClick(id);
                        }
                    });


                    break;
                }
            }
        }

        // This button is only shown in corner menus, and tapping it just closes the menu.
        View menuButton = findViewById(R.id.menu_button);
        menuButton.setVisibility(mIsCorner ? View.VISIBLE : View.GONE);
        menuButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        final View menuLayout = findViewById(R.id.menu_layout);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuLayout.getLayoutParams();
        // The height is one row height per counted item plus 62 dp, capped at the screen height
        // minus the status bar and 4 dp. With 48 px rows, 10 counted rows and density 1, that
        // gives 542 px. On an 800 px screen with a 24 px status bar the cap is 772 px, so 542 is
        // used.
        float totalHeight = getResources().getDimension(R.dimen.tab_menu_item_height) * count + Utils.DPtoPixels(this, 62);
        float maxHeight = Utils.getDisplayHeight(this) - Utils.getStatusBarHeight(this) - Utils.DPtoPixels(this, 4);

        layoutParams.height = (int)Math.min(totalHeight, maxHeight);

        // Corner menus sit 12 dp from the left and 4 dp from the top, plus the status bar height
        // when Utils.isAndroid5_0 holds.
        if (mIsCorner) {
            int marginTop = Utils.DPtoPixels(this, 4);
            if (Utils.isAndroid5_0())
                marginTop += Utils.getStatusBarHeight(this);

            if (SettingsActivity.isAddressBarAtTop(this)) {
                layoutParams.setMargins(Utils.DPtoPixels(this, 12), marginTop, 0, 0);
            } else {
                // When the menu fits on screen, pin it to the bottom edge
                if (!(totalHeight > layoutParams.height))
                    marginTop = Utils.getDisplayHeight(this) - layoutParams.height - Utils.DPtoPixels(this, 12);

                // If the height was capped, the top margin keeps the corner value. Otherwise,
                // continuing the example, 800 − 542 − 12 = 246 px leaves the menu's bottom 12 px
                // above the screen edge.
                layoutParams.setMargins(Utils.DPtoPixels(this, 12), marginTop, 0, 0);
            }
        } else {
            // A centered menu is pushed down by the leftover screen height minus the status bar,
            // never below 0: in the example, 800 − 542 − 24 = 234 px. Half the width beside a
            // tab_menu_width menu is passed as the right margin, and the left margin is 0.
            int marginTop = (int)Math.max(0, Utils.getDisplayHeight(this) - totalHeight - Utils.getStatusBarHeight(this));
            int marginLeft = (int)((Utils.getDisplayWidth(this) - getResources().getDimension(R.dimen.tab_menu_width)) / 2f);
            layoutParams.setMargins(0, marginTop, marginLeft, 0);
        }

        menuLayout.setLayoutParams(layoutParams);

        // In the reversed order the first items sit at the end of the list. The DeferredRunnable
        // built with 100 sets a scroll offset far past any content height, aiming at that end.
        if (mIsCorner && !SettingsActivity.isAddressBarAtTop(this)) {
            new DeferredRunnable(100) {
                @Override
                public void run() {
                    menuLayout.setScrollY(100000);
                }
            };
        }

        // Refresh and stop swap while the menu is open. The listener is removed again in finish
        // and onDestroy.
        if (currentBrowser != null) {
            currentBrowser.addOnPageStartStopListener(mPageStartStopListener);
            setRefreshOrStop(currentBrowser);
        }

    }

    /**
     * Linear scan over the four checkbox ids.
     */
    private boolean isCheckBox(int id) {
        for (int itemId : mCheckboxIds)
            if (itemId == id)
                return true;
        return false;
    }

    /**
     * A checkbox row counts as visible when its parent view is visible. The instanceof test
     * already rules out a null parent.
     */
    private boolean isCheckBoxVisible(View view) {
        ViewParent parent = view.getParent();
        return parent != null && parent instanceof View && (((View)parent).getVisibility() == View.VISIBLE);
    }

    /**
     * Removes the page listener from whichever tab is current at this moment, then finishes. The
     * corner exit animation is set after super.finish so it applies to this close.
     */
    @Override
    public void finish() {
        TabBrowser currentBrowser = BrimevoApplication.getCurrentTabBrowser();
        if (currentBrowser != null)
            currentBrowser.removeOnPageStartStopListener(mPageStartStopListener);
        super.finish();

        if (mIsCorner) {
            int anim = SettingsActivity.isAddressBarAtTop(this) ? R.anim.tam_menu_out : R.anim.tam_menu_out2;
            overridePendingTransition(0, anim);
        }
    }

    /**
     * Also removes the listener here, for the case where the activity is destroyed without passing
     * through finish.
     */
    @Override
    protected void onDestroy() {
        TabBrowser currentBrowser = BrimevoApplication.getCurrentTabBrowser();
        if (currentBrowser != null)
            currentBrowser.removeOnPageStartStopListener(mPageStartStopListener);
        super.onDestroy();
    }

    /**
     * Finds the row's index in mIds and takes the code at the same index of mResults; for example,
     * tab_menu_item14 at index 18 returns TAB_MENU_TORRENTS. Ids not in the table leave result at
     * -1, and nothing happens.
     */
    private void itemClick(int id) {
        int result = -1;

        for (int i=0; i<mIds.length; i++) {
            if (id == mIds[i]) {
                result = mResults[i];
                break;
            }
        }

        if (result > 0) {
            setResult(result);
            finish();
        }
    }

    /**
     * Shared by all rows. onSingleClick passes the tapped view's id to itemClick.
     */
    private View.OnClickListener onClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            itemClick(v.getId());
        }
    };

    /**
     * Both page start and page stop re-evaluate the refresh and stop buttons from the tab's
     * current loading state.
     */
    private TabBrowser.OnPageStartStopListener mPageStartStopListener = new TabBrowser.OnPageStartStopListener() {
        @Override
        public void start(TabBrowser browser, String url) {
            setRefreshOrStop(browser);
        }

        @Override
        public void stop(TabBrowser browser, String url) {
            setRefreshOrStop(browser);
        }
    };

    /**
     * Shows exactly one of refresh and stop: stop while the tab is loading, refresh otherwise. The
     * browser argument is dereferenced directly, so it must not be null.
     */
    public void setRefreshOrStop(TabBrowser browser) {

        if (browser.isLoading()) {
            findViewById(R.id.tab_menu_refresh).setVisibility(View.GONE);
            findViewById(R.id.tab_menu_stop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tab_menu_refresh).setVisibility(View.VISIBLE);
            findViewById(R.id.tab_menu_stop).setVisibility(View.GONE);
        }
    }
}
