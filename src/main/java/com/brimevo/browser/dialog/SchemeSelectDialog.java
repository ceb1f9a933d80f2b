/*
 * Offers a choice among nine built-in colour schemes and answers theme questions for the rest of
 * the app. Three parallel arrays hold each scheme's main colour, status bar colour and dark flag.
 * They are indexed by the scheme number that SettingsActivity stores. A scheme number outside
 * those arrays, such as the -1 written by setVkTheme, makes every getter fall back to custom
 * values kept in the SCHEME_PREFS preferences. Picking a tile saves its index, closes the dialog
 * and calls the optional OnChangeListener so the caller can restyle itself.
 */
package com.brimevo.browser.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.AppUtils;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class SchemeSelectDialog {

    /**
     * Entry i of each of these three arrays belongs to scheme i. The arrays must keep the same
     * length as each other and as the nine item ids in onCreate.
     */
    public static final int[] mThemeColors = {-855310, -12627531, -10453621, -1499549, -16738680, -14273992, -12417548, -9920712, -28928};
    public static final int[] mThemeStatusBarColors = {-9079435, -13615201, -12232092, -4056997, -16746133, -14998745, -13408298, -11171025, -1086464};
    public static final boolean[] mThemeIsDark = {false, true, true, true, true, true, true, true, true};

    private static final String PREFERNCES_NAME = "SCHEME_PREFS";

    /**
     * Fixed incognito values that take no part in scheme selection; setStatusBarColor uses the
     * status bar one whenever isIncognito is true.
     */
    public static final int INCOGNITO_THEME_COLOR = -14076612;
    public static final int INCOGNITO_THEME_STATUS_BAR_COLOR = -14998745;
    public static final boolean IS_INCOGNITO_THEME_DARK = true;

    public static void show(Context context, final OnChangeListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.scheme_select_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_scheme_select, null);
        builder.setView(view);

        // The listener body is empty because AlertDialog already dismisses itself when a button is
        // pressed.
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        onCreate(builder, view, listener);
    }

    private static void onCreate(AlertDialog.Builder builder, final View view, final OnChangeListener listener) {
        // Tile ids in scheme order, so the view at position i shows and selects scheme i.
        int[] items = {R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8};
        // A custom scheme of -1 matches no tile, so no tile gets the selection mark.
        int selectedScheme = SettingsActivity.getScheme(builder.getContext());

        // The count 9 is fixed here rather than taken from the arrays, so it has to change
        // together with them.
        for (int i = 0; i < 9; i++) {
            View itemView = view.findViewById(items[i]);

            View selectionView = itemView.findViewById(R.id.selection_view);
            selectionView.setVisibility((i == selectedScheme) ? View.VISIBLE : View.GONE);

            View colorView = itemView.findViewById(R.id.color_view);
            colorView.setBackgroundColor(mThemeColors[i]);
        }

        // The dialog is shown before the click listeners are attached because each listener needs
        // the created dialog in order to cancel it.
        final AlertDialog alertDialog = builder.show();

        for (int i = 0; i < 9; i++) {
            View itemView = view.findViewById(items[i]);
            // The tag carries the scheme index into the shared listener body, which reads it back
            // with v.getTag().
            itemView.setTag(i);
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int selectedOption = (int) v.getTag();
                    Context context = alertDialog.getContext();
                    SettingsActivity.setScheme(context, selectedOption);
                    BrimevoApplication.analyticsUserEvent("change theme", "index: " + selectedOption);

                    // cancel runs before onChange, so the listener is called with the dialog
                    // already closing.
                    alertDialog.cancel();
                    if (listener != null)
                        listener.onChange();
                }
            });
        }
    }

    public static void setActivityTheme(Activity activity) {
        // Activity.setTheme affects only views inflated afterwards, so this has to run before the
        // activity sets its content view.
        activity.setTheme(isSchemeDark(activity) ? R.style.AppTheme_DarkActionBar : R.style.AppTheme);
    }

    public static void setStatusBarColor(Activity activity, boolean isIncognito) {
        activity.getWindow().setStatusBarColor(isIncognito ? INCOGNITO_THEME_STATUS_BAR_COLOR : getSchemeStatusBarColor(activity));
    }

    public static boolean isSchemeDark(Context context) {
        int scheme = SettingsActivity.getScheme(context);
        // Index 0 is the only light built-in scheme. Out-of-range schemes use the stored isDark
        // flag, which is false if none was saved.
        if (scheme >= 0 && scheme < mThemeIsDark.length)
            return mThemeIsDark[scheme];
        else {
            SharedPreferences prefs = context.getSharedPreferences(PREFERNCES_NAME, Activity.MODE_PRIVATE);
            return prefs.getBoolean("isDark", false);
        }
    }

    public static int getSchemeColor(Context context) {
        int scheme = SettingsActivity.getScheme(context);
        if (scheme >= 0 && scheme < mThemeColors.length)
            return mThemeColors[scheme];
        else {
            SharedPreferences prefs = context.getSharedPreferences(PREFERNCES_NAME, Activity.MODE_PRIVATE);
            // With no stored custom colour, the first scheme's colour is returned.
            return prefs.getInt("schemeColor", mThemeColors[0]);
        }
    }

    public static int getSchemeStatusBarColor(Context context) {
        int scheme = SettingsActivity.getScheme(context);
        if (scheme >= 0 && scheme < mThemeStatusBarColors.length)
            return mThemeStatusBarColors[scheme];
        else {
            SharedPreferences prefs = context.getSharedPreferences(PREFERNCES_NAME, Activity.MODE_PRIVATE);
            return prefs.getInt("schemeStatusBarColor", mThemeStatusBarColors[0]);
        }
    }

    public static void setVkTheme(Context context, int color, int statusBarColor) {
        // Scheme -1 lies outside every array, which routes the getters above to the values saved
        // below.
        SettingsActivity.setScheme(context, -1);
        SharedPreferences prefs = context.getSharedPreferences(PREFERNCES_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("schemeColor", color);
        editor.putInt("schemeStatusBarColor", statusBarColor);
        // The dark flag is derived from the main colour only, not from the status bar colour.
        editor.putBoolean("isDark", AppUtils.isColorDark(color));
        editor.apply();
    }

    public static String getSchemeName(Context context) {
        int scheme = SettingsActivity.getScheme(context);
        String[] names = context.getResources().getStringArray(R.array.sheme_names);
        // Out-of-range indices, including -1, are named as the custom theme.
        if (scheme >= 0 && scheme < names.length)
            return names[scheme];
        else
            return context.getString(R.string.vk_theme_color_name);
    }


    public interface OnChangeListener {
        void onChange();
    }
}
