/*
 * Shows the browser's tabs as a scrolling carousel and returns the user's choice to the calling
 * activity through the result code. onCreate reads the tab manager to choose which tabs to show:
 * all tabs, or only the public or only the private ones when private tabs exist. It then wires the
 * incognito switcher, the carousel delegate and the toolbar buttons, and scrolls to the current
 * tab. The delegate keeps a floating close button and a position counter updated as the carousel
 * scrolls, and it handles removing and selecting tabs.
 */
package com.brimevo.browser.carousel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brimevo.browser.AppSessionTracker;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.view.CarouselTabView;
import com.brimevo.browser.view.TabsButton;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.runnable.DeferredRunnable;

import java.util.Locale;

public class CarouselActivity extends AppCompatActivity {
    /**
     * True from show until finish; it is public and static, so other code can read it without a
     * reference to this activity.
     */
    public static boolean isActive = false;

    /**
     * These codes are below RESULT_OK (-1), so they differ from it, from RESULT_CANCELED (0) and
     * from the positive results returned when a tab is picked.
     */
    private static final int RESULT_REMOVE_ALL = -2;
    private static final int RESULT_NEW_INCOGNITO_TAB = -3;

    private CarouselViewEx mCarouselView;
    private CarouselAdapterEx mCarouselAdapter;
    private TabsButton mTabsButton;
    private ImageView mCloseImage;
    private TextView mBottomTextView;
    private CarouselIncognitoSwitcher mSwitcher;
    private View mTopBar;
    /**
     * True unless the address bar is set to the top; it chooses the layout and decides whether the
     * close button's vertical position must include the top bar's height.
     */
    private boolean mBarAtBottom = true;

    public static void show(Activity activity) {
        CarouselActivity.isActive = true;
        // The caller gets the result under request code ActivityResult.CarouselActivity. The zero
        // transitions turn off the open animation.
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), CarouselActivity.class), ActivityResult.CarouselActivity);
        activity.overridePendingTransition(0, 0);
        BrimevoApplication.analyticsUserEvent("carousel", "enter");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SchemeSelectDialog.setStatusBarColor(this, BrimevoApplication.isCurrentTabIncognito());

        mBarAtBottom = !SettingsActivity.isAddressBarAtTop(this);
        setContentView(mBarAtBottom ? R.layout.activity_carousel2 : R.layout.activity_carousel);

        mBottomTextView = findViewById(R.id.bottom_text_view);
        mTopBar = findViewById(R.id.top_bar);

        mTabsButton = findViewById(R.id.exit_button);
        if (mTabsButton != null) {
            mTabsButton.setIsAlwaysDark();
        }
        mCarouselView = findViewById(R.id.carousel_view);
        CarouselAdapterEx.Type adapterType = CarouselAdapterEx.Type.ALL;

        final TabManager tabManager = BrimevoApplication.getTabManager();
        // With no private tabs, or no tab manager, every tab is shown and the switcher stays
        // hidden; otherwise the carousel opens on the mode of the current tab.
        if (tabManager != null && tabManager.sizePrivate() != 0) {
            if (BrimevoApplication.isCurrentTabIncognito()) {
                adapterType = CarouselAdapterEx.Type.PRIVATE;
            } else {
                adapterType = CarouselAdapterEx.Type.PUBLIC;
            }
        }
        mCarouselAdapter = new CarouselAdapterEx(mCarouselView, adapterType, mBarAtBottom);

        mCarouselView.setAdapter(mCarouselAdapter);

        // The second argument is true for the public side, so the switcher starts on private only
        // when private tabs are shown.
        mSwitcher = new CarouselIncognitoSwitcher(this, adapterType != CarouselAdapterEx.Type.PRIVATE);
        mSwitcher.setSwitchListener(new CarouselIncognitoSwitcher.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isPublic) {
                mCarouselAdapter.setType(isPublic ? CarouselAdapterEx.Type.PUBLIC : CarouselAdapterEx.Type.PRIVATE);
                // A mode switch changes the list, so the carousel goes back to the first tab,
                // rescales and scrolls its children, and then the tab count on the button is
                // refreshed.
                mCarouselView.setCurrentPosition(0);
                mCarouselView.updateChildrenScale();
                mCarouselView.performScroll();
                updateTabsButton();
            }
        });
        mSwitcher.setVisible(adapterType != CarouselAdapterEx.Type.ALL);

        mCarouselView.setDelegate(new CarouselViewEx.Delegate() {
            @Override
            public void onItemScroll(View view, int position) {
                // The close button is looked up on the first scroll callback, and only then is the
                // top bar brought to the front of its parent.
                if (mCloseImage == null) {
                    mCloseImage = findViewById(R.id.close_button);
                    if (mCloseImage != null) {
                        mCloseImage.setOnClickListener(onCloseClick);
                    }
                    mTopBar.bringToFront();
                }
                // A null view means no tab is centred, so the button is made fully transparent and
                // its tag cleared, and a tap on it removes nothing.
                if (view == null) {
                    mCloseImage.setAlpha(0f);
                    mCloseImage.setTag(null);
                } else {
                    Integer top = CarouselTabView.getOffsetTop(view);
                    // When the tab has no offset yet, the button is hidden and a DeferredRunnable
                    // constructed with 100 is set up to call performScroll again and place the
                    // button.
                    if (top == null) {
                        mCloseImage.setVisibility(View.INVISIBLE);
                        new DeferredRunnable(100) {
                            @Override
                            public void run() {
                                mCarouselView.performScroll();
                            }
                        };
                    } else {
                        // The button is centred horizontally on the tab's offset-left point scaled
                        // by the tab's scaleX, and vertically on the offset-top point shifted by
                        // translationY; with the bar at the top, the top bar's height is added.
                        int left = view.getLeft() - mCloseImage.getWidth() / 2 + (int)(CarouselTabView.getOffsetLeft(view) * view.getScaleX());
                        int itemTop = view.getTop() + top +(int)view.getTranslationY();
                        int _top = mBarAtBottom ? itemTop : itemTop + mTopBar.getHeight();
                        mCloseImage.setTranslationX(left);
                        mCloseImage.setTranslationY(_top - mCloseImage.getHeight() / 2);

                        // Alpha fades with distance from the centre and is clamped to 0..1: an
                        // offset of 0 gives 1.5, which clamps to 1; an offset of 0.8 gives 0.7; an
                        // offset of 2 gives -0.5, which clamps to 0.
                        float alpha = 1.5f - mCarouselView.getChildCenterOffset(view);
                        if (alpha > 1) {
                            alpha = 1;
                        }
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        mCloseImage.setAlpha(alpha);
                        mCloseImage.setTag(view);
                        // The tag ties the button to this tab view for onCloseClick, and the
                        // button stays invisible while the carousel is removing a tab.
                        mCloseImage.setVisibility(mCarouselView.isRemoving() ? View.INVISIBLE : View.VISIBLE);
                    }
                    // |1 becomes the 1-based position and |2 becomes the adapter item count minus
                    // two: with 7 adapter items at position 2, |1 becomes 3 and |2 becomes 5.
                    String text = getResources().getString(R.string.carousel_counter).
                            replace("|1", Integer.toString(position + 1)).
                            replace("|2", Integer.toString(mCarouselView.getAdapter().getItemCount() - 2));
                    mBottomTextView.setText(text);
                }
            }

            @Override
            public void onRemove(View view) {
                TabManager manager = BrimevoApplication.getTabManager();
                if (manager != null) {
                    // The tab count checked depends on the shown mode. Removing the last private
                    // tab switches the carousel back to all tabs, while removing the last public
                    // tab or the only tab ends the activity with RESULT_OK or RESULT_REMOVE_ALL
                    // instead of removing the tab here.
                    boolean lastActiveTab = false;
                    switch (mCarouselAdapter.getType()) {
                        case PRIVATE:
                            if (manager.sizePrivate() == 1) {
                                lastActiveTab = true;
                            }
                            if (lastActiveTab) {
                                mCarouselAdapter.remove(view);
                                mSwitcher.setVisible(false);
                                mCarouselAdapter.setType(CarouselAdapterEx.Type.ALL);
                                mCarouselView.setCurrentPosition(0);
                                mCarouselView.updateChildrenScale();
                                mCarouselView.performScroll();
                            } else {
                                mCarouselAdapter.remove(view);
                            }
                            break;
                        case PUBLIC:
                            if (manager.sizePublic() == 1) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                mCarouselAdapter.remove(view);
                            }
                            break;
                        default:
                            if (manager.size() == 1) {
                                setResult(RESULT_REMOVE_ALL);
                                finish();
                            } else {
                                mCarouselAdapter.remove(view);
                            }
                            break;
                    }
                    updateTabsButton();
                }
            }

            @Override
            public void onItemClick(View view, final int position) {
                // Only a tap on the tab at the carousel's centre point selects it; a tap on
                // another tab scrolls to that tab instead.
                if (mCarouselView.getChildAtCoord(mCarouselView.getWidth() / 2, mCarouselView.getHeight() / 2).equals(view)) {
                    final TabManager manager = BrimevoApplication.getTabManager();
                    int result = position;
                    if (manager != null) {
                        // Adapter positions are one ahead of tab indexes, so position 1 is tab 0.
                        // The mode-relative index is mapped to an absolute one and 1 is added, so
                        // absolute tab 0 returns result 1, apart from RESULT_CANCELED and the
                        // negative codes. Without a tab manager the raw position is returned.
                        int tabIndex = position - 1;
                        result = manager.getAbsTabIndex(tabIndex, mCarouselAdapter.getType() == CarouselAdapterEx.Type.PRIVATE) + 1;
                    }
                    setResult(result);
                    BrimevoApplication.analyticsUserEvent("carousel", "return_to_current_tab");
                    finish();
                } else if (position > 0 && position < mCarouselAdapter.getItemCount() - 1) {
                    // Scroll to the tapped neighbour on the next message loop pass
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mCarouselView.setCurrentPositionSmooth(position - 1);
                        }
                    });
                }
            }
        });


        findViewById(R.id.new_tab_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                int result = RESULT_OK;
                TabManager manager = BrimevoApplication.getTabManager();
                if (manager != null) {
                    // RESULT_NEW_INCOGNITO_TAB is returned only while private tabs are shown;
                    // otherwise the result stays RESULT_OK.
                    result = mCarouselAdapter.getType() == CarouselAdapterEx.Type.PRIVATE ?
                            RESULT_NEW_INCOGNITO_TAB : RESULT_OK;
                }
                setResult(result);
                BrimevoApplication.analyticsUserEvent("carousel", "new_tab");
                finish();
            }
        });
        mTabsButton.setOnClickListener(new OnSingleClickListener() {
                                           @Override
                                           public void onSingleClick(View view) {
                                               BrimevoApplication.analyticsUserEvent("carousel", "exit_button_click");
                                               finish();
                                           }
                                       }
        );
        findViewById(R.id.settings_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                PopupMenu popupMenu = new PopupMenu(CarouselActivity.this, view);
                popupMenu.inflate(R.menu.carousel_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_remove_all:
                                setResult(RESULT_REMOVE_ALL);
                                BrimevoApplication.analyticsUserEvent("carousel", "remove_all_tabs");
                                finish();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });

        if (tabManager != null) {
            int tabIndex = tabManager.getItemIndex();

            if (savedInstanceState == null) {
                // Convert the absolute tab index to the index within the shown mode
                switch (adapterType) {
                    case PRIVATE: {
                        tabIndex = tabManager.getRelTabIndex(tabIndex, true);
                    }
                    break;
                    case PUBLIC: {
                        tabIndex = tabManager.getRelTabIndex(tabIndex, false);
                    }
                    break;
                    default:
                        break;
                }
            } else {
                // After the activity is recreated, the saved position is used if it is within the
                // tab count; otherwise the manager's index is kept without conversion.
                int idx = savedInstanceState.getInt("selectedItemIndex");
                if (idx >= 0 && idx < tabManager.getTabsCount()) {
                    tabIndex = idx;
                }
            }

            // The bind index is set for the first layout, and a DeferredRunnable constructed with
            // 500 sets it back to -1 and rescales the children.
            mCarouselAdapter.setBindIndex(tabIndex);
            mCarouselView.setCurrentPosition(tabIndex);
            new DeferredRunnable(500) {
                @Override
                public void run() {
                    mCarouselAdapter.setBindIndex(-1);
                    mCarouselView.updateChildrenScale();
                }
            };
        }

        updateTabsButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the carousel position so that onCreate can restore it after the activity is
        // recreated.
        outState.putInt("selectedItemIndex", mCarouselView.getCurrentPosition());
    }

    @Override
    public void finish() {
        super.finish();
        // The zero transitions turn off the closing animation, just as show turns off the opening
        // one.
        overridePendingTransition(0, 0);
        CarouselActivity.isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSessionTracker.setState(true);
    }

    @Override
    protected void onPause() {
        AppSessionTracker.setState(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mCarouselAdapter != null) {
            mCarouselAdapter.onDestroy();
        }
        super.onDestroy();
    }

    private void updateTabsButton() {
        if (mCarouselAdapter != null) {
            // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale is.
            mTabsButton.setText(String.format(Locale.ENGLISH, "%d", mCarouselAdapter.getItemsCount()));
        }
    }

    private View.OnClickListener onCloseClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            Object tag = view.getTag();
            // The tag is the tab view set in onItemScroll, or null when no tab is centred, in
            // which case the tap does nothing.
            if (tag != null && tag instanceof View) {
                mCarouselView.remove((View)tag);
            }
        }
    };

}
