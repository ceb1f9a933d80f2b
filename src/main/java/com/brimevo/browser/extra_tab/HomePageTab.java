/*
 * Runs the home-page tab: a paged grid of saved sites and an optional most-visited row, loaded
 * from the database by two loader containers and shown through HomePageAdapter in a GridViewPager.
 * Drag events reach the GridViewPager delegate and drop listener set up in init. A drop is
 * hit-tested against six target views by index: edit, delete, two details actions and two corner
 * icons. A drop that misses every target lets onReorder persist a new order. The plus cell saves
 * an insert position and opens the editor, and onActivityResult stores the chosen site in the
 * background. Preference and wallpaper changes trigger reloads or restyling, and delete undoes the
 * listener registrations made in init.
 */
package com.brimevo.browser.extra_tab;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.activity.EditHomePageActivity;
import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.activity.TorrentSearchActivity;
import com.brimevo.browser.adapter.HomePageAdapter;
import com.brimevo.browser.dialog.CreateShortcutDialog;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.model.MostVisitedModel;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.AnalyticsEventUtils;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.HomePageWallpapersUtils;
import com.brimevo.browser.utils.SpeedDialAnalytics;
import com.brimevo.browser.view.BrimevoWebView;
import com.brimevo.browser.view.dynamic_grid.DynamicGridLayout;
import com.brimevo.browser.view.dynamic_pages.GridViewPager;
import com.calvotor.common_lib.database.LoaderCallbackContainer;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.SimpleOnPageChangeListener;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.ViewPagerIndicator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HomePageTab extends ExtraTab
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        HomePageWallpapersUtils.OnChangeListener {

    private DynamicGridLayout mDynamicGridLayout;
    private GridViewPager mGridViewPager;
    private HomePageAdapter mHomePageAdapter;
    private ViewPagerIndicator mViewPagerIndicator;

    private LoaderCallbackContainer<HomePageModel> mHomePageLoaderContainer;
    private LoaderCallbackContainer<MostVisitedModel> mMostVisitedLoaderContainer;

    /**
     * Cleared in onStartDrag and set by onTouchMove. The corner icons (targets 4 and 5) only react
     * while it is true.
     */
    private boolean mIsMove;
    /**
     * Set to false at the start of every drop check and to true only when the drop hit no target.
     * onReorder saves nothing unless it is true.
     */
    private boolean mIsAllowReorder;

    private View mDeleteBlock;
    private View mEditBlock;
    private View mButtonsLayout;
    private TextView mEditButton;
    private TextView mDeleteButton;
    private TextView mDebugDetailsButton;
    private TextView mDebugRedirectsButton;
    private View mDeleteSelection;
    private View mEditSelection;
    private ImageView mDeleteIcon;
    private ImageView mEditIcon;

    /**
     * Page and slot of the plus cell last tapped. onPlusClick writes them, and the background task
     * in onActivityResult reads them to place the new model.
     */
    private int mInsertPageIndex;
    private int mInsertIndex;

    @Override
    protected int getLayoutId() {
        // Tablets get a separate layout. Any view looked up in init may be missing from one of the
        // layouts, which is why most of them are null-checked.
        return Utils.isTablet(mContext) ? R.layout.extra_home_page_tablet : R.layout.extra_home_page;
    }

    @Override
    public boolean isTopBarOverlaid() {
        return true;
    }

    @Override
    public void init(ViewGroup container, BrimevoWebView tab) {
        super.init(container, tab);
        final Context context = mContext;
        Resources resources = mContext.getResources();
        // The column count comes from resources, so it can differ per configuration.
        int numColumns = resources.getInteger(R.integer.home_page_columns);
        mHomePageAdapter = new HomePageAdapter(context, numColumns);
        // Matched by removeListener in delete. Without it, the static listener list would keep
        // this tab alive.
        HomePageWallpapersUtils.addListener(this);
        mDynamicGridLayout = mLayout.findViewById(R.id.dynamic_grid_layout);
        mButtonsLayout = mLayout.findViewById(R.id.buttons_layout);
        mEditButton = mLayout.findViewById(R.id.edit_button);
        mDeleteButton = mLayout.findViewById(R.id.delete_button);
        mDebugDetailsButton = mLayout.findViewById(R.id.debug_details_button);
        mDebugRedirectsButton = mLayout.findViewById(R.id.debug_redirects_button);
        // Hidden from the start. Because isButton returns false for any view that is not VISIBLE,
        // drop targets 2 and 3 stay inactive while hidden.
        if (mDebugDetailsButton != null)
            mDebugDetailsButton.setVisibility(View.GONE);
        if (mDebugRedirectsButton != null)
            mDebugRedirectsButton.setVisibility(View.GONE);
        mEditBlock = mLayout.findViewById(R.id.edit_block);
        mEditSelection = mLayout.findViewById(R.id.edit_selection);
        mEditIcon = mLayout.findViewById(R.id.edit_icon);
        mDeleteBlock = mLayout.findViewById(R.id.delete_block);
        mDeleteSelection = mLayout.findViewById(R.id.delete_selection);
        mDeleteIcon = mLayout.findViewById(R.id.delete_icon);
        mGridViewPager = mLayout.findViewById(R.id.grid_view);
        mGridViewPager.setHomePageAdapter(mHomePageAdapter);
        mViewPagerIndicator = mLayout.findViewById(R.id.view_pager_indicator);

        // Applies the saved address-bar position once, so the button strip and corner blocks start
        // on the correct edge.
        setAddressBarAtTop(SettingsActivity.isAddressBarAtTop(mContext));

        HomePageModel.init(mContext);
        // The loaders need an Activity's LoaderManager. The cast throws if the base context is not
        // an Activity.
        Activity activity = (Activity) Utils.getBaseContext(mContext);
        // Loads only rows with is_deleted equal to 0, so server items soft-deleted on drop
        // disappear on the next load. The loader id is this object's hashCode.
        mHomePageLoaderContainer = new LoaderCallbackContainer<HomePageModel>(
                mContext, activity.getLoaderManager(), hashCode(), HomePageModel.class, "is_deleted=?", new String[]{"0"},
                null) {

            @Override
            public void onLoadComplete(ArrayList<HomePageModel> models) {
                // Clears any hover cell left from a drag, since the data behind it may have
                // changed.
                setData(models);
                mGridViewPager.getDynamicGridLayout().setHoverCell(mGridViewPager, null);
            }
        };
        // Uses hashCode() + 1 so its loader id differs from the home-page loader. It loads up to
        // 50 rows ordered by count, highest first.
        mMostVisitedLoaderContainer = new LoaderCallbackContainer<MostVisitedModel>(
                mContext, activity.getLoaderManager(), hashCode() + 1, MostVisitedModel.class, "", new String[]{},
                "count DESC limit 50") {

            @Override
            public void onLoadComplete(ArrayList<MostVisitedModel> models) {
                setMostVisitedData(models);
                mGridViewPager.getDynamicGridLayout().setHoverCell(mGridViewPager, null);
            }
        };

        SpeedDialAnalytics.showAdsUrls(mContext);
        BrimevoApplication.analyticsUserEvent("SpeedDial showed", "");

        mGridViewPager.setDelegate(new GridViewPager.Delegate() {

            // Page the drag started on, compared with the current page in onReorder to detect a
            // move across pages.
            private int mSrcPageIndex;

            @Override
            public void onStartDrag(boolean isMostVisited, int itemIndex) {
                // Hides the layered address bar for the length of the drag. onStopDrag shows it
                // again.
                BrimevoApplication.setAddressBarLayeredVisible(false);
                mIsMove = false;
                mSrcPageIndex = mGridViewPager.getPagerItemIndex();
                // isMostVisited marks a most-visited item. It can only be deleted, so the edit
                // controls are hidden.
                if (isMostVisited) {
                    if (mEditButton != null)
                        mEditButton.setVisibility(View.GONE);
                    if (mEditBlock != null)
                        mEditBlock.setVisibility(View.GONE);
                    if (mDeleteBlock != null)
                        mDeleteBlock.setVisibility(View.VISIBLE);
                } else {
                    // getItem or the cast can fail for a stale index. The exception is logged, and
                    // the visibility changes in the block are skipped past the point that failed.
                    try {
                        HomePageModel model = (HomePageModel)
                                mHomePageAdapter.getItem(itemIndex);

                        if (mEditButton != null)
                            mEditButton.setVisibility(model.isExtra() ? View.GONE : View.VISIBLE);
                        if (mEditBlock != null)
                            mEditBlock.setVisibility(model.isExtra() ? View.GONE : View.VISIBLE);
                        if (mDeleteBlock != null)
                            mDeleteBlock.setVisibility(View.VISIBLE);
                        // Resets the corner selection circles. onTouchMove then shows them only
                        // while the drag is over a corner.
                        if (mEditSelection != null)
                            mEditSelection.setVisibility(View.INVISIBLE);
                        if (mDeleteSelection != null)
                            mDeleteSelection.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onStopDrag() {
                BrimevoApplication.setAddressBarLayeredVisible(true);
                if (mEditBlock != null)
                    mEditBlock.setVisibility(View.GONE);
                if (mDeleteBlock != null)
                    mDeleteBlock.setVisibility(View.GONE);
            }

            @Override
            public void onReorder(int fromIndex, int toIndex) {
                // The last drop landed on a target, or the drop check failed. Refreshing the
                // adapter snaps the grid back without writing anything.
                if (!mIsAllowReorder) {
                    mHomePageAdapter.notifyDataSetChanged();
                    return;
                }
                int currentPageIndex = mGridViewPager.getPagerItemIndex();
                // Dropped in its own slot on the same page, so nothing needs saving.
                if (fromIndex == toIndex && currentPageIndex == mSrcPageIndex) {
                    mHomePageAdapter.notifyDataSetChanged();
                    return;
                }
                List<HomePageModel> models = mHomePageAdapter.getItems();
                // Copies the adapter's list, so the remove and add below work on the copy rather
                // than the adapter's own list.
                models = new ArrayList<>(models);
                HomePageModel model = models.remove(fromIndex);
                // When the item moves to another page, it takes the current page index. Moving to
                // a later page lowers toIndex by one, because removing the item shifted later
                // entries. Example: fromIndex 2 on page 0 with toIndex 12 on page 1 inserts at 11.
                if (currentPageIndex != mSrcPageIndex) {
                    model.setPageIndex(mGridViewPager.getPagerItemIndex());
                    if (mSrcPageIndex < currentPageIndex)
                        toIndex--;
                }
                // A target past the end of the shortened list appends the item instead of
                // throwing.
                if (toIndex >= models.size())
                    models.add(model);
                else
                    models.add(toIndex, model);
                // Renumbers the whole list 0..n-1, so the stored handle orders stay dense and
                // follow the new sequence across all pages.
                for (int i = 0; i < models.size(); i++) {
                    models.get(i).setHandleOrder(i);
                }
                Model.updateOrInsertModelsInDb(models, mContext);
                // Sets the change flag here too, just as after inserting a new item.
                SettingsActivity.setMostVisitedChange(mContext);
            }

            @Override
            public void onItemClick(boolean isMostVisited, int itemIndex) {
                Object object;
                // Most-visited cells index into the top list; all other cells index into the
                // saved-site list.
                if (isMostVisited)
                    object = mHomePageAdapter.getItemTop(itemIndex);
                else
                    object = mHomePageAdapter.getItem(itemIndex);
                if (object instanceof HomePageModel) {
                    HomePageModel model = (HomePageModel) object;
                    String url = model.getUrl();
                    // The two internal URLs open the search screen in mode MODE_SEARCH_TORRENT or
                    // MODE_SEARCH_SERIALS instead of loading a page.
                    if (Utils.isStringsEquals(url, "brimevo://torrent_search")) {
                        TorrentSearchActivity.show(activity, TorrentSearchActivity.MODE_SEARCH_TORRENT);
                    } else if (Utils.isStringsEquals(url, "brimevo://serials_search")) {
                        TorrentSearchActivity.show(activity, TorrentSearchActivity.MODE_SEARCH_SERIALS);
                    } else if (model.isExtra()) {
                        AppUtils.extraHomePageUrl(mContext, url, false);
                    } else {
                        BrimevoApplication.openUrl(url);
                    }
                    // The clickSD and clickUrlSD events are sent only for saved sites. The
                    // most-visited branch skips both.
                    SpeedDialAnalytics.clickSD(mContext);
                    SpeedDialAnalytics.clickUrlSD(mContext, model);
                    BrimevoApplication.analyticsUserEvent("speed_dial_click", model.getTitle());
                    AnalyticsEventUtils.singleEvent(activity, "speed_dial", "first_enter");
                    AnalyticsEventUtils.freqEventWeek(activity, "speed_dial", "10_in_a_week", 10);
                } else if (object instanceof MostVisitedModel) {
                    MostVisitedModel model = (MostVisitedModel) object;
                    String url = model.getUrl();
                    if (Utils.isStringsEquals(url, "brimevo://torrent_search")) {
                        TorrentSearchActivity.show(activity, TorrentSearchActivity.MODE_SEARCH_TORRENT);
                    } else if (Utils.isStringsEquals(url, "brimevo://serials_search")) {
                        TorrentSearchActivity.show(activity, TorrentSearchActivity.MODE_SEARCH_SERIALS);
                    } else {
                        BrimevoApplication.openUrl(url);
                    }
                    BrimevoApplication.analyticsUserEvent("speed_dial_click", model.getTitle());
                    AnalyticsEventUtils.singleEvent(activity, "speed_dial", "first_enter");
                    AnalyticsEventUtils.freqEventWeek(activity, "speed_dial", "10_in_a_week", 10);
                }
            }

            @Override
            public void onPlusClick(int pagerItemIndex, int itemIndex) {
                // Kept in fields because the editor's result arrives later, in onActivityResult.
                mInsertPageIndex = pagerItemIndex;
                mInsertIndex = itemIndex;
                TabloEditorActivity.show(activity);
            }

            @Override
            public void onRecreatePageAdapter() {
                // The indicator is shown only when there are two or more pages.
                mViewPagerIndicator.setVisibility(mGridViewPager.getPagerCount() > 1 ? View.VISIBLE : View.GONE);
                mViewPagerIndicator.setCount(mGridViewPager.getPagerCount());
            }
        });

        mGridViewPager.setOnDragDropAnimationListener(new GridViewPager.OnDragDropAnimationListener() {
            @Override
            public Rect getEndAnimationRect(boolean isMostVisited, int srcIndex, int dstIndex, Rect rect) {
                // Returns the point the dropped item animates to, as a zero-size rect at the hit
                // target's centre, or null to let the normal reorder happen.
                mIsAllowReorder = false;
                MostVisitedModel mostVisitedModel = null;
                HomePageModel model = null;
                try {
                    if (isMostVisited) {
                        mostVisitedModel = (MostVisitedModel)
                                mHomePageAdapter.getItemTop(srcIndex);
                    } else {
                        model = (HomePageModel)
                                mHomePageAdapter.getItem(srcIndex);
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                    return null;
                }
                int checkTop;
                // The probe point sits 10 dp inside the dragged rect's edge that faces the button
                // strip: its top edge when the address bar is at the top, its bottom edge
                // otherwise.
                if (SettingsActivity.isAddressBarAtTop(mContext))
                    checkTop = rect.top + Utils.DPtoPixels(activity, 10);
                else
                    checkTop = rect.bottom - Utils.DPtoPixels(activity, 10);
                // Target 0 is the edit button. Most-visited items and extra items are not opened,
                // but the drop still animates to the button.
                if (isButton(0, rect.centerX(), checkTop)) {
                    if (model != null && !model.isExtra())
                        EditHomePageActivity.show(mContext, model);
                    return getButtonCenterRect(0);
                }
                // Target 1 deletes the item. Most-visited rows are removed outright.
                // Server-provided items are only flagged is_deleted and rewritten, which the
                // loader's filter then hides. Other items are deleted from the database.
                if (isButton(1, rect.centerX(), checkTop)) {
                    if (mostVisitedModel != null)
                        Model.deleteModel(mContext, mostVisitedModel);
                    if (model != null) {
                        if (model.isServer()) {
                            model.setIsDeleted(true);
                            SpeedDialAnalytics.changeUrl(mContext, model);
                            Model.updateOrInsertModelInDb(model, mContext);
                        } else {
                            Model.deleteModel(mContext, model);
                        }
                    }
                    return getButtonCenterRect(1);
                }

                // Target 2 copies the item's URL to the clipboard and shows its server order,
                // flags and URL in an alert.
                if (isButton(2, rect.centerX(), checkTop)) {
                    if (model != null) {
                        String text = "serverOrder: " + model.getServerOrder() + "\n" +
                                "isExtra: " + model.isExtra() + "\n" +
                                "isServer: " + model.isServer() + "\n" +
                                "url: " + model.getUrl() + "\n";
                        Utils.copyTextToClipboard(mContext, "", model.getUrl());
                        Utils.showAlert(mContext, "details", text);
                    }
                    return getButtonCenterRect(2);
                }

                // Target 3 passes the URL to extraHomePageUrl with true.
                if (isButton(3, rect.centerX(), checkTop)) {
                    if (model != null) {
                        AppUtils.extraHomePageUrl(activity, model.getUrl(), true);
                    }
                    return getButtonCenterRect(3);
                }

                // Targets 4 and 5 are the corner icons. They use the rect-overlap test and count
                // only after mIsMove has become true. Otherwise they repeat the edit and delete
                // handling of targets 0 and 1.
                if (mIsMove && isButton(4, rect)) {
                    if (model != null && !model.isExtra())
                        EditHomePageActivity.show(mContext, model);
                    return getButtonCenterRect(4);
                }
                if (mIsMove && isButton(5, rect)) {
                    if (mostVisitedModel != null)
                        Model.deleteModel(mContext, mostVisitedModel);
                    if (model != null) {
                        if (model.isServer()) {
                            model.setIsDeleted(true);
                            SpeedDialAnalytics.changeUrl(mContext, model);
                            Model.updateOrInsertModelInDb(model, mContext);
                        } else {
                            Model.deleteModel(mContext, model);
                        }
                    }
                    return getButtonCenterRect(5);
                }

                // No target was hit, so the drop counts as a reorder.
                mIsAllowReorder = true;
                return null;
            }

            @Override
            public int onTouchMove(Rect rect) {
                int inactiveColor = ContextCompat.getColor(mContext, R.color.text_secondary);
                int checkCenter = rect.centerX();
                int checkTop;
                if (SettingsActivity.isAddressBarAtTop(mContext))
                    checkTop = rect.top + Utils.DPtoPixels(mContext, 10);
                else
                    checkTop = rect.bottom - Utils.DPtoPixels(mContext, 10);
                // Stays 0 unless one of the checks below finds a hovered target.
                int activeColor = 0;
                if (mEditButton != null) {
                    if (isButton(0, checkCenter, checkTop)) {
                        activeColor = ContextCompat.getColor(mContext, R.color.home_page_edit);
                        mEditButton.setTextColor(ContextCompat.getColor(mContext, R.color.home_page_edit_text));
                    } else {
                        mEditButton.setTextColor(inactiveColor);
                    }
                }
                if (mDeleteButton != null) {
                    if (isButton(1, checkCenter, checkTop)) {
                        activeColor = ContextCompat.getColor(mContext, R.color.home_page_delete);
                        mDeleteButton.setTextColor(ContextCompat.getColor(mContext, R.color.home_page_delete_text));
                    } else {
                        mDeleteButton.setTextColor(inactiveColor);
                    }
                }

                if (mDebugDetailsButton != null) {
                    if (isButton(2, checkCenter, checkTop)) {
                        activeColor = ContextCompat.getColor(mContext, R.color.home_page_edit);
                        mDebugDetailsButton.setTextColor(ContextCompat.getColor(mContext, R.color.home_page_edit_text));
                    } else {
                        mDebugDetailsButton.setTextColor(inactiveColor);
                    }
                }

                if (mDebugRedirectsButton != null) {
                    if (isButton(3, checkCenter, checkTop)) {
                        activeColor = ContextCompat.getColor(mContext, R.color.home_page_edit);
                        mDebugRedirectsButton.setTextColor(ContextCompat.getColor(mContext, R.color.home_page_edit_text));
                    } else {
                        mDebugRedirectsButton.setTextColor(inactiveColor);
                    }
                }

                if (mEditBlock != null) {
                    if (isButton(4, rect) && mIsMove) {
                        activeColor = ContextCompat.getColor(mContext, R.color.home_page_edit);
                        // The view tag marks whether the selection circle is grown: non-null means
                        // grown. Changing it only on a transition keeps every move event from
                        // restarting the 100 ms scale animation.
                        if (mEditSelection.getTag() == null) {
                            mEditSelection.setVisibility(View.VISIBLE);
                            mEditSelection.animate()
                                    .scaleX(1).scaleY(1).setDuration(100).start();
                            mEditSelection.setTag(1);
                            mEditIcon.setImageResource(R.drawable.home_page_edit_hot);
                        }
                    } else if (mEditSelection.getTag() != null) {
                        // The view stays VISIBLE while it shrinks to scale 0, so it ends up
                        // invisible without a visibility change.
                        mEditSelection.setVisibility(View.VISIBLE);
                        mEditSelection.animate()
                                .scaleX(0).scaleY(0).setDuration(100).start();
                        mEditSelection.setTag(null);
                        mEditIcon.setImageResource(R.drawable.home_page_edit);
                    }
                }
                if (mDeleteBlock != null) {
                    if (isButton(5, rect) && mIsMove) {
                        activeColor = ContextCompat.getColor(mContext, R.color.home_page_delete);
                        if (mDeleteSelection.getTag() == null) {
                            mDeleteSelection.setVisibility(View.VISIBLE);
                            mDeleteSelection.animate()
                                    .scaleX(1).scaleY(1).setDuration(100).start();
                            mDeleteSelection.setTag(1);
                            mDeleteIcon.setImageResource(R.drawable.home_page_delete_hot);
                        }
                    } else if (mDeleteSelection.getTag() != null) {
                        mDeleteSelection.setVisibility(View.VISIBLE);
                        mDeleteSelection.animate()
                                .scaleX(0).scaleY(0).setDuration(100).start();
                        mDeleteSelection.setTag(null);
                        mDeleteIcon.setImageResource(R.drawable.home_page_delete);
                    }
                }
                // mIsMove is cleared when a drag starts and set here. It becomes true the first time the drag is over
                // neither corner icon, so a drag that starts on a corner icon does not select it
                // straight away.
                if (!mIsMove && !isButton(4, rect) && !isButton(5, rect))
                    mIsMove = true;
                return activeColor;
            }
        });

        mGridViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {

            // Starts at 1, so a first selection of page 1 logs nothing. Each later change of
            // position logs one swipe event and feeds the three daily counters.
            private int mLastPosition = 1;

            @Override
            public void onPageSelected(int position) {
                if (mLastPosition != position) {
                    mLastPosition = position;
                    BrimevoApplication.analyticsUserEvent("speed_dial_swipe", "");
                    AnalyticsEventUtils.freqEventDay(activity, "speed_dial_swipe", "1_in_a_day", 1);
                    AnalyticsEventUtils.freqEventDay(activity, "speed_dial_swipe", "5_in_a_day", 5);
                    AnalyticsEventUtils.freqEventDay(activity, "speed_dial_swipe", "10_in_a_day", 10);
                }
            }

            @Override
            public void onPageSelect(int position) {
                // Pager positions and indicator slots are not assumed to match; getPagerIndex maps
                // one to the other.
                mViewPagerIndicator.setItemIndex(mGridViewPager.getPagerIndex(position));
                mGridViewPager.setLastPageIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the scroll position and page count to the grid layout as the pages move.
                mDynamicGridLayout.onPageScrolled(position,
                        positionOffset, mGridViewPager.getPagerCount());
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        // Matched by the unregister call in delete.
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns the view's bounds in screen coordinates, so they can be compared with points
     * converted by getScreenPoint.
     */
    private static Rect getScreenRect(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        int x = xy[0];
        int y = xy[1];
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    /**
     * Converts a point relative to the given view into screen coordinates by adding the view's
     * screen position.
     */
    private static Point getScreenPoint(View from, int x, int y) {
        int[] xy = new int[2];
        from.getLocationOnScreen(xy);
        x += xy[0];
        y += xy[1];
        return new Point(x, y);
    }

    /**
     * Maps a target index to its view: 0 edit text, 1 delete text, 2 and 3 the details buttons, 4
     * edit icon, 5 delete icon. An entry may be null when the layout lacks that view, and an index
     * outside 0–5 throws.
     */
    private View getButtonByIndex(int index) {
        View[] buttons = new View[]{mEditButton, mDeleteButton, mDebugDetailsButton, mDebugRedirectsButton, mEditIcon, mDeleteIcon};
        return buttons[index];
    }

    /**
     * The point must fall within the button's horizontal span. Vertically the test is one-sided
     * toward the strip's edge: above the button's bottom when the address bar is at the top, below
     * its top otherwise. Example: a button spanning x 0–200 with bottom 150, bar at top: (100, 40)
     * hits and (100, 160) does not.
     */
    private boolean isButton(int index, int x, int y) {
        View button = getButtonByIndex(index);
        if (button == null || button.getVisibility() != View.VISIBLE)
            return false;
        Point point = getScreenPoint(mGridViewPager, x, y);
        Rect buttonRect = getScreenRect(button);
        if (SettingsActivity.isAddressBarAtTop(mContext)) {
            return point.x >= buttonRect.left && point.x < buttonRect.right &&
                    point.y < buttonRect.bottom;
        } else {
            return point.x >= buttonRect.left && point.x < buttonRect.right &&
                    point.y > buttonRect.top;
        }
    }

    /**
     * Builds a strip 80 dp wide, centred on the dragged rect and as tall as the rect, in screen
     * coordinates, and tests it for overlap with the button. Example: at 2 px per dp the strip is
     * 160 px, so a centre at x 500 spans 420–580.
     */
    private boolean isButton(int index, Rect rect) {
        View button = getButtonByIndex(index);
        if (button == null || button.getVisibility() != View.VISIBLE)
            return false;
        Point point = getScreenPoint(mGridViewPager, rect.centerX(), rect.top);
        int buttonWidth = Utils.DPtoPixels(mContext, 80);
        int intersectLeft = point.x - buttonWidth / 2;
        int intersectRight = point.x + buttonWidth / 2;
        int intersectBottom = point.y + rect.height();
        Rect intersectRect = new Rect(intersectLeft, point.y, intersectRight, intersectBottom);
        return getScreenRect(button).intersect(intersectRect);
    }

    /**
     * Gives the button's centre relative to the grid pager as a zero-size rect. It is called only
     * after isButton succeeded, so the button is non-null.
     */
    private Rect getButtonCenterRect(int index) {
        View button = getButtonByIndex(index);
        Rect rect = getScreenRect(button);
        int[] xy = new int[2];
        mGridViewPager.getLocationOnScreen(xy);
        int x = rect.centerX() - xy[0];
        int y = rect.centerY() - xy[1];
        return new Rect(x, y, x, y);
    }

    /**
     * Pauses the loader while the adapter takes the new list, then restarts it. The indicator is
     * shown only when it counts two or more pages.
     */
    private void setData(ArrayList<HomePageModel> models) {
        mHomePageLoaderContainer.stop();
        mHomePageAdapter.setData(mContext, models);
        mHomePageLoaderContainer.start();
        mViewPagerIndicator.setVisibility(mViewPagerIndicator.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    private void setMostVisitedData(ArrayList<MostVisitedModel> models) {
        mMostVisitedLoaderContainer.stop();
        // With the most-visited setting off, null is passed so the adapter drops its top row.
        if (SettingsActivity.isMostVisited(mContext)) {
            mHomePageAdapter.setTopModels(mContext, models);
        } else {
            mHomePageAdapter.setTopModels(mContext, null);
        }
        mMostVisitedLoaderContainer.start();
        mViewPagerIndicator.setVisibility(mViewPagerIndicator.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request code ActivityResult.TabloEditorActivity with a result intent is handled.
        // Anything else is ignored.
        if (requestCode != ActivityResult.TabloEditorActivity || data == null)
            return;
        // Runs the inserts and the title and favicon lookups on the thread pool. Only the final
        // analytics call runs back on the main thread.
        new AsyncTask<Void, Void, Void>() {

            private HomePageModel mModel;

            @Override
            protected Void doInBackground(Void... voids) {
                mModel = new HomePageModel();
                String url = data.getStringExtra("url");
                mModel.setUrl(url);
                // The host name is a provisional title. A URL that cannot be parsed becomes its
                // own title.
                mModel.setTitle(getSimpleTitle(url));
                mModel.setPageIndex(mInsertPageIndex);
                mModel.setHandleOrder(mInsertIndex);
                // A default site's bundled icon; 0 (typed text, history) keeps the favicon path.
                mModel.setDrawableResId(data.getIntExtra("bitmapResId", 0));
                // The row is saved first, with the provisional title. It is written again only if
                // a better title or an icon is found below.
                Model.updateOrInsertModelInDb(mModel, mContext);
                boolean isNeedUpdate = false;
                // The page title, if one is found, wins over the title sent back by the editor.
                String title = CreateShortcutDialog.getPageTitle(url);
                if (Utils.isStringEmpty(title))
                    title = data.getStringExtra("title");
                if (!Utils.isStringsEquals(title, mModel.getTitle())) {
                    mModel.setTitle(title);
                    isNeedUpdate = true;
                }
                // A bitmap sent with the result takes priority. Otherwise a large favicon is
                // fetched for the URL. If both are missing, the model is saved without an icon.
                Bitmap bitmap = data.getParcelableExtra("bitmap");
                if (bitmap == null)
                    bitmap = CreateShortcutDialog.getBigFavicon(mContext, url);
                if (bitmap != null) {
                    mModel.setFavorite(bitmap);
                    isNeedUpdate = true;
                }
                if (isNeedUpdate) {
                    Model.updateOrInsertModelInDb(mModel, mContext);
                }
                SettingsActivity.setMostVisitedChange(mContext);
                return null;
            }

            // Returns the URL's host, or the URL itself when it cannot be parsed. Any exception is
            // treated as a parse failure.
            private String getSimpleTitle(String url) {
                try {
                    URL u = new URL(url);
                    return u.getHost();
                } catch (Exception ign) {
                    return url;
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                SpeedDialAnalytics.addBookSD(mContext, mModel);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void delete(ViewGroup container) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .unregisterOnSharedPreferenceChangeListener(this);
        mHomePageAdapter.delete();
        mHomePageAdapter.setData(mContext, null);
        HomePageWallpapersUtils.removeListener(this);
        super.delete(container);
    }

    /**
     * Moves the button strip to be the first child of its parent when the address bar is at the
     * top, and the last child otherwise. The corner blocks go to the opposite edge.
     */
    @Override
    public void setAddressBarAtTop(boolean isAtTop) {
        if (mButtonsLayout != null) {
            ViewGroup parent = (ViewGroup) mButtonsLayout.getParent();
            if (parent != null) {
                if (isAtTop) {
                    parent.removeView(mButtonsLayout);
                    parent.addView(mButtonsLayout, 0);
                } else {
                    parent.removeView(mButtonsLayout);
                    parent.addView(mButtonsLayout);
                }
            }
        }
        if (mEditBlock != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    mEditBlock.getLayoutParams();
            // The block is anchored left, at the bottom when the bar is at the top and at the top
            // otherwise. The -70 dp margins move it that far past the left edge and past the edge
            // it is anchored to.
            params.gravity = isAtTop ? Gravity.LEFT | Gravity.BOTTOM :
                    Gravity.LEFT | Gravity.TOP;
            params.setMargins(Utils.DPtoPixels(mContext, -70),
                    isAtTop ? 0 : Utils.DPtoPixels(mContext, -70),
                    0,
                    isAtTop ? Utils.DPtoPixels(mContext, -70) : 0
            );
        }
        if (mEditIcon != null) {
            // The extra top padding when the bar is at the bottom (68 dp against 36 dp) offsets
            // the icon within its block.
            mEditIcon.setPadding(0, Utils.DPtoPixels(mContext, isAtTop ? 36 : 68),
                    Utils.DPtoPixels(mContext, 36), 0);
        }
        if (mDeleteBlock != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    mDeleteBlock.getLayoutParams();
            params.gravity = isAtTop ? Gravity.RIGHT | Gravity.BOTTOM :
                    Gravity.RIGHT | Gravity.TOP;
            params.setMargins(0,
                    isAtTop ? 0 : Utils.DPtoPixels(mContext, -70),
                    Utils.DPtoPixels(mContext, -70),
                    isAtTop ? Utils.DPtoPixels(mContext, -70) : 0
            );
        }
        if (mDeleteIcon != null) {
            mDeleteIcon.setPadding(Utils.DPtoPixels(mContext, 36),
                    Utils.DPtoPixels(mContext, isAtTop ? 36 : 68),
                    0, 0);
        }
    }

    @Override
    public void onChangeOrientation(int orientation) {
        super.onChangeOrientation(orientation);
        if (mButtonsLayout != null) {
            mButtonsLayout.getLayoutParams().height = (int) (mContext.getResources().getDimension(R.dimen.action_bar_height));
        }
        mGridViewPager.changeOrientation();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Utils.isStringsEquals(key, "settings_most_visited") ||
                Utils.isStringsEquals(key, "settings_social_networks")) {
            new AsyncTask<Void, Void, Void>() {

                ArrayList<HomePageModel> mHomePageModels;
                ArrayList<MostVisitedModel> mMostVisitedModels;

                @Override
                protected Void doInBackground(Void... params) {
                    mHomePageModels = Model.getModelsByQuery(mContext, HomePageModel.class, "is_deleted=?", new String[]{"0"}, null);
                    // With most-visited off, this list stays null and setMostVisitedData is not
                    // called below.
                    if (SettingsActivity.isMostVisited(mContext)) {
                        mMostVisitedModels = Model.getModelsByQuery(mContext, MostVisitedModel.class, "", new String[]{}, "count DESC limit 50");
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The pager is fully updated before the new data is applied. Each list is
                    // applied only if it was loaded.
                    mGridViewPager.fullUpdate();
                    if (mHomePageModels != null)
                        setData(mHomePageModels);
                    if (mMostVisitedModels != null)
                        setMostVisitedData(mMostVisitedModels);
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public void onWallpaperChange(boolean isWallpapers) {
        mDynamicGridLayout.onWallpaperChange(isWallpapers);
        mHomePageAdapter.setIsWallpaper(isWallpapers);
    }
}
