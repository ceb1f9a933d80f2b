/*
 * Builds the browser's top toolbar from the top_bar layout, wires its navigation buttons to the
 * application's current tab, and keeps its colors and icons matched to the color scheme and
 * incognito state. The constructor inflates the views and hands the address bar to
 * BrimevoApplication. It then applies the theme and places the root either into the activity's
 * action_bar_layout container or as the framework action bar's custom view. setUrl is the refresh
 * point after navigation: it updates the address text, mVkButton visibility, and the enabled state
 * and icon of back, forward and home. setSearchMode adds or removes a find-in-page strip in the
 * same container.
 */
package com.brimevo.browser.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.WallpaperUtils;
import com.brimevo.browser.view.AddressBarStatic;
import com.brimevo.browser.view.TabsButton;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.listener.SimpleTextWatcher;
import com.calvotor.common_lib.utils.Utils;

public class TopBar {
    private Activity mActivity;
    private View mRoot;
    private ImageButton mTabsButton;
    private ImageButton mSettingsButton;
    private ImageButton mVkButton;
    private ImageButton mBackButton;
    private ImageButton mForwardButton;
    private ImageButton mHomeButton;
    private Button mDebugButton;

    private AddressBarStatic mAddressBar;

    /**
     * These three fields are set together when the search strip is inflated and cleared together
     * when it is removed, so each is non-null only while search mode is shown.
     */
    private View mSearchRoot;
    private EditText mSearchEditText;
    private TextView mSearchCountTextView;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this TopBar, so
     * construction must happen on a thread that has one; it is used only for the delayed focus in
     * setSearchMode.
     */
    private Handler mHandler = new Handler();

    public TopBar(Activity activity, boolean isActionBarBuiltIn) {
        init(activity, isActionBarBuiltIn);
    }

    /**
     * Accepts an AppCompat action bar, a framework action bar or a plain View; any other object,
     * including a null from findViewById, is ignored. Only the AppCompat branch also sets the
     * activity theme, and it uses dark, which is true when forceDark is set or the scheme is dark.
     */
    private static void setBackgroundDrawable(Activity activity, Object object, boolean forceDark) {
        boolean dark = forceDark || SchemeSelectDialog.isSchemeDark(activity);

        if (object instanceof ActionBar) {
            ((ActionBar) object).setBackgroundDrawable(getDrawable(activity, forceDark));
            activity.setTheme(dark ? R.style.AppTheme_DarkActionBar2 : R.style.AppTheme2);
        } else if (object instanceof android.app.ActionBar) {
            ((android.app.ActionBar) object).setBackgroundDrawable(getDrawable(activity, forceDark));
        } else if (object instanceof View) {
            Utils.setBackgroundForView((View) object, getDrawable(activity, forceDark));
        }
    }

    /**
     * The incognito color wins whenever forceDark is set; otherwise the scheme color is read again
     * on each call, and each call returns a new ColorDrawable.
     */
    private static Drawable getDrawable(Context context, boolean forceDark) {
        if (forceDark) {
            return new ColorDrawable(SchemeSelectDialog.INCOGNITO_THEME_COLOR);
        } else {
            return new ColorDrawable(SchemeSelectDialog.getSchemeColor(context));
        }
    }

    private void init(Activity activity, boolean isActionBarBuiltIn) {
        mActivity = activity;

        // Inflated with no parent, so its layout params come from whichever container adds it
        // below.
        mRoot = LayoutInflater.from(mActivity).inflate(R.layout.top_bar, null);
        mTabsButton = (ImageButton) mRoot.findViewById(R.id.tabs_button);
        mSettingsButton = (ImageButton) mRoot.findViewById(R.id.settings_button);
        mVkButton = (ImageButton) mRoot.findViewById(R.id.vk_button);
        mBackButton = (ImageButton) mRoot.findViewById(R.id.back_button);
        mForwardButton = (ImageButton) mRoot.findViewById(R.id.forward_button);
        mHomeButton = (ImageButton) mRoot.findViewById(R.id.home_button);
        mDebugButton = (Button) mRoot.findViewById(R.id.debug_button);
        mAddressBar = (AddressBarStatic) mRoot.findViewById(R.id.address_bar);
        BrimevoApplication.setAddressBar(mAddressBar);

        // Passing this makes the static method restyle this instance's icons instead of fetching a
        // bar through BrimevoApplication.getMainActivity().getTopBar().
        changeTheme(activity, this);

        // On this path the activity layout must contain action_bar_layout as a ViewGroup; if it is
        // missing, root is null and addView throws.
        if (!isActionBarBuiltIn) {
            ViewGroup root = (ViewGroup) mActivity.findViewById(R.id.action_bar_layout);
            root.addView(mRoot);
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();

            // If the framework action bar is null, mRoot is never attached anywhere.
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(mRoot);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        mVkButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WallpaperUtils.setBrowserTheme(mActivity);
            }
        });

        mBackButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                BrimevoApplication.currentBack();
            }
        });

        mForwardButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                BrimevoApplication.currentForward();
            }
        });

        mHomeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                BrimevoApplication.openUrl("brimevo://homepage");
            }
        });

        // The debug button is hidden once here; getDebugButton still exposes it and changeTheme
        // still recolors its text.
        mDebugButton.setVisibility(View.GONE);
    }

    public ImageButton getTabsButton() {
        return mTabsButton;
    }

    public ImageButton getSettingsButton() {
        return mSettingsButton;
    }

    public Button getDebugButton() {
        return mDebugButton;
    }

    public AddressBarStatic getAddressBar() {
        return mAddressBar;
    }

    /**
     * The orientation argument is not read; margins are re-read from dimension resources, which
     * can differ per configuration, and each float dimension is truncated to whole pixels. The
     * right margin is always zero. The change goes through the existing params object, so it shows
     * on the next layout pass.
     */
    public void onChangeOrientation(int orientation) {
        Context context = mAddressBar.getContext();
        Resources resources = context.getResources();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAddressBar.getLayoutParams();
        params.setMargins(
                (int) resources.getDimension(R.dimen.address_bar_padding_left),
                (int) resources.getDimension(R.dimen.address_bar_padding_top),
                0,
                (int) resources.getDimension(R.dimen.address_bar_padding_bottom)
        );
    }

    /**
     * Entry point for restyling an activity when no TopBar instance is at hand; for MainActivity
     * the bar is then found through the application.
     */
    public static void changeTheme(Activity activity) {
        changeTheme(activity, null);
    }

    /**
     * Steps run in order: set the theme, color the bar background, restyle the TopBar icons, then
     * color the status bar. Incognito counts only for MainActivity; other activities follow the
     * scheme alone. AppCompat activities get the styles ending in 2, others the plain ones. Any
     * Exception is printed rather than passed to the caller.
     */
    private static void changeTheme(Activity activity, TopBar topBar) {
        try {
            boolean incognito = activity instanceof MainActivity && BrimevoApplication.isCurrentTabIncognito();
            if (activity instanceof AppCompatActivity) {
                activity.setTheme(incognito || SchemeSelectDialog.isSchemeDark(activity) ? R.style.AppTheme_DarkActionBar2 : R.style.AppTheme2);
                // With no support action bar, the bar is the action_bar_layout view itself, so its
                // background is colored directly.
                if (((AppCompatActivity) activity).getSupportActionBar() == null) {
                    setBackgroundDrawable(activity, activity.findViewById(R.id.action_bar_layout), incognito);
                } else {

                    final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                    if (actionBar != null) {
                        setBackgroundDrawable(activity, actionBar, incognito);
                        actionBar.setDisplayShowCustomEnabled(true);
                        // A transparent icon drawable keeps the action bar icon invisible while
                        // custom view display stays on.
                        actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
                    }
                }
            } else {
                activity.setTheme(incognito || SchemeSelectDialog.isSchemeDark(activity) ? R.style.AppTheme_DarkActionBar : R.style.AppTheme);
                if (activity.getActionBar() == null) {
                    setBackgroundDrawable(activity, activity.findViewById(R.id.action_bar_layout), incognito);
                } else {
                    final android.app.ActionBar actionBar = activity.getActionBar();
                    // No null check is needed here because getActionBar returned non-null in the
                    // condition just above.
                    setBackgroundDrawable(activity, actionBar, incognito);
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
                }

            }

            if (activity instanceof MainActivity) {
                if (topBar == null) {
                    // Used when the public changeTheme(Activity) supplies no instance; if this
                    // lookup gives null, icon restyling is skipped.
                    topBar = BrimevoApplication.getMainActivity().getTopBar();
                }

                if (topBar != null) {
                    // The flag passed is true for incognito or a dark scheme, so the instance
                    // method's "dark" means "use dark icons".
                    topBar.changeTheme(incognito || SchemeSelectDialog.isSchemeDark(activity));
                }
            }

            // The status bar receives the incognito flag only, not the scheme result.
            SchemeSelectDialog.setStatusBarColor(activity, incognito);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Icons are chosen from each button's enabled flag as left by setBackEnabled,
     * setForwardEnabled and setHomeEnabled, so a theme change keeps the disabled look. For
     * example, dark true with back disabled gives top_bar_back_dark_disabled. mTabsButton must
     * really be a TabsButton, or the cast throws; the static caller catches that. Visibility is
     * refreshed from settings before icons are set.
     */
    private void changeTheme(boolean dark) {
        ((TabsButton) mTabsButton).changeScheme();
        mTabsButton.setImageResource(dark ? R.drawable.top_bar_tabs_button_dark : R.drawable.top_bar_tabs_button);
        mSettingsButton.setImageResource(dark ? R.drawable.top_bar_settings_button_dark : R.drawable.top_bar_settings_button);
        mVkButton.setImageResource(dark ? R.drawable.top_bar_vk_button_dark : R.drawable.top_bar_vk_button);
        mDebugButton.setTextColor(dark ? Color.WHITE : Color.BLACK);

        setBackButtonVisible();
        setForwardButtonVisible();
        setHomeButtonVisible();

        if (mBackButton.isEnabled()) {
            mBackButton.setImageResource(dark ? R.drawable.top_bar_back_dark : R.drawable.top_bar_back);
        } else {
            mBackButton.setImageResource(dark ? R.drawable.top_bar_back_dark_disabled : R.drawable.top_bar_back_disabled);
        }

        if (mForwardButton.isEnabled()) {
            mForwardButton.setImageResource(dark ? R.drawable.top_bar_forward_dark : R.drawable.top_bar_forward);
        } else {
            mForwardButton.setImageResource(dark ? R.drawable.top_bar_forward_dark_disabled : R.drawable.top_bar_forward_disabled);
        }

        if (mHomeButton.isEnabled()) {
            mHomeButton.setImageResource(dark ? R.drawable.top_bar_home_dark : R.drawable.top_bar_home);
        } else {
            mHomeButton.setImageResource(dark ? R.drawable.top_bar_home_dark_disabled : R.drawable.top_bar_home_disabled);
        }
    }


    /**
     * GONE rather than INVISIBLE, so a hidden button frees its space in the bar; the same holds
     * for forward and home.
     */
    public void setBackButtonVisible() {
        if (SettingsActivity.isBackButtonEnabled(mActivity)) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
        }
    }

    public void setForwardButtonVisible() {
        if (SettingsActivity.isForwardButtonEnabled(mActivity)) {
            mForwardButton.setVisibility(View.VISIBLE);
        } else {
            mForwardButton.setVisibility(View.GONE);
        }
    }

    public void setHomeButtonVisible() {
        if (SettingsActivity.isHomeButtonEnabled(mActivity)) {
            mHomeButton.setVisibility(View.VISIBLE);
        } else {
            mHomeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Icon darkness here follows incognito and the scheme setting, as in changeTheme. The enabled
     * flag is stored last; changeTheme(boolean) reads it later.
     */
    private void setBackEnabled(boolean isEnabled) {
        if (isEnabled) {
            mBackButton.setImageResource(isIconDark() ? R.drawable.top_bar_back_dark : R.drawable.top_bar_back);
        } else {
            mBackButton.setImageResource(isIconDark() ? R.drawable.top_bar_back_dark_disabled : R.drawable.top_bar_back_disabled);
        }
        mBackButton.setEnabled(isEnabled);
    }

    /**
     * Same order as setBackEnabled: icon first, then the enabled flag that changeTheme(boolean)
     * reads.
     */
    private void setForwardEnabled(boolean isEnabled) {
        if (isEnabled) {
            mForwardButton.setImageResource(isIconDark() ? R.drawable.top_bar_forward_dark : R.drawable.top_bar_forward);
        } else {
            mForwardButton.setImageResource(isIconDark() ? R.drawable.top_bar_forward_dark_disabled : R.drawable.top_bar_forward_disabled);
        }
        mForwardButton.setEnabled(isEnabled);
    }

    /**
     * Home follows the same order: icon first, then the enabled flag.
     */
    private void setHomeEnabled(boolean isEnabled) {
        if (isEnabled) {
            mHomeButton.setImageResource(isIconDark() ? R.drawable.top_bar_home_dark : R.drawable.top_bar_home);
        } else {
            mHomeButton.setImageResource(isIconDark() ? R.drawable.top_bar_home_dark_disabled : R.drawable.top_bar_home_disabled);
        }
        mHomeButton.setEnabled(isEnabled);
    }

    /**
     * Matches the rule in the static changeTheme: incognito counts only inside MainActivity, and a
     * dark scheme alone also gives dark icons.
     */
    private boolean isIconDark() {
        return (mActivity instanceof MainActivity && BrimevoApplication.isCurrentTabIncognito())
                || SchemeSelectDialog.isSchemeDark(mActivity);
    }

    public String getUrl() {
        return mAddressBar.getUrl();
    }

    public void setUrl(String url) {
        mAddressBar.setUrl(url);

        boolean isVkButtonVisible = !BrimevoApplication.isCurrentTabIncognito() && "brimevo://homepage".equals(url);

        mVkButton.setVisibility(isVkButtonVisible ? View.VISIBLE : View.GONE);
        setBackEnabled(BrimevoApplication.isCurrentCanBack(url));
        setForwardEnabled(BrimevoApplication.isCurrentCanForward());
        setHomeEnabled(!BrimevoApplication.isCurrentHome());
    }

    public void setSearchMode(boolean searchModeEnable) {
        // Returns without effect when there is no action_bar_layout container, such as when the
        // bar lives in a built-in action bar.
        ViewGroup topBarRoot = (ViewGroup) mActivity.findViewById(R.id.action_bar_layout);
        if (topBarRoot == null) {
            return;
        }

        if (searchModeEnable) {
            // Enabling while the strip is already shown does nothing, because the existing
            // mSearchRoot is kept.
            if (mSearchRoot == null) {
                mSearchRoot = LayoutInflater.from(mActivity).inflate(R.layout.top_bar_search, null);
                mSearchEditText = (EditText) mSearchRoot.findViewById(R.id.search_text_view);
                // Every edit sends the whole current text to the current tab's browser; with no
                // current tab, the edit is dropped.
                mSearchEditText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        TabBrowser browser = BrimevoApplication.getCurrentTabBrowser();
                        if (browser != null) {
                            browser.setSearchText(s.toString());
                        }
                    }
                });
                mSearchCountTextView = (TextView) mSearchRoot.findViewById(R.id.count_text_view);
                topBarRoot.addView(mSearchRoot);

                // Up passes false and down passes true to setSearchIndex; the keyboard is hidden
                // first, but only when a current tab exists.
                mSearchRoot.findViewById(R.id.up_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabBrowser browser = BrimevoApplication.getCurrentTabBrowser();
                        if (browser != null) {
                            Utils.hideKeyboard(mActivity, mSearchEditText);
                            browser.setSearchIndex(false);
                        }
                    }
                });

                mSearchRoot.findViewById(R.id.down_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabBrowser browser = BrimevoApplication.getCurrentTabBrowser();
                        if (browser != null) {
                            Utils.hideKeyboard(mActivity, mSearchEditText);
                            browser.setSearchIndex(true);
                        }
                    }
                });

                mSearchRoot.findViewById(R.id.close_button).setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // Closing goes through BrimevoApplication.setSearchMode rather than
                        // calling this method directly.
                        BrimevoApplication.setSearchMode(false);
                    }
                });
                // Focus and keyboard are delayed 300 ms. The null check covers a strip closed
                // within that window, since closing clears mSearchEditText.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchEditText != null) {
                            Utils.setFocusAndShowKeyboard(mActivity, mSearchEditText);
                        }
                    }
                }, 300);

                TabBrowser browser = BrimevoApplication.getCurrentTabBrowser();
                if (browser != null) {
                    // Sends the new field's current text so the tab's search state matches the
                    // strip from the start.
                    browser.setSearchText(mSearchEditText.getText().toString());
                }
            }
        } else {
            // setSearchText(null) clears the tab's search, and the keyboard is hidden before the
            // field is dropped. Nulling all three fields makes the next enable inflate a fresh
            // strip and turns setSearchInfo into a no-op.
            if (mSearchRoot != null) {
                TabBrowser browser = BrimevoApplication.getCurrentTabBrowser();
                if (browser != null) {
                    browser.setSearchText(null);
                }
                Utils.hideKeyboard(mActivity, mSearchEditText);
                topBarRoot.removeView(mSearchRoot);
                mSearchRoot = null;
                mSearchEditText = null;
                mSearchCountTextView = null;
            }
        }
    }

    /**
     * Ignored while the search strip is not shown.
     */
    public void setSearchInfo(String info) {
        if (mSearchCountTextView != null) {
            mSearchCountTextView.setText(info);
        }
    }

    /**
     * The same view that init placed into action_bar_layout or the action bar.
     */
    public View getView() {
        return mRoot;
    }
}
