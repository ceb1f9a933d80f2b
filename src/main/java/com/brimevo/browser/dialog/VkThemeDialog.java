/*
 * Shows a dialog of five checkboxes that pick which parts a theme is applied to, and reports the
 * picked parts to a listener. show inflates the layout and calls loadSettings, which chooses
 * visibility and checked state per dialog type from the "VK_THEME" preferences. On OK it calls
 * saveSettings, then maps check_box0..check_box4 in order to PAGE, WALLPAPER, BROWSER, SHARE and
 * WALLPAPER_SPEED_DIAL for onOk. The Cancel button and cancelling the dialog both lead to
 * onCancel.
 */
package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.brimevo.browser.R;

import java.util.HashSet;
import java.util.Set;

public class VkThemeDialog {
    /**
     * Preferences file read by loadSettings and written by saveSettings, under the keys
     * "checkBox0" to "checkBox4".
     */
    private static final String PREFERNCES_NAME = "VK_THEME";

    /**
     * LOCAL_THEME and BRIMEVO_THEME take the same branch in both loadSettings and saveSettings, so
     * they share stored choices.
     */
    public enum DialogType {
        VK_THEME, BRIMEVO_THEME, LOCAL_THEME
    }

    /**
     * Declaration order matches check_box0..check_box4 as mapped in the OK handler.
     */
    public enum VkThemeType {
        PAGE, WALLPAPER, BROWSER, SHARE, WALLPAPER_SPEED_DIAL
    }

    /**
     * onCancel is reached both from the Cancel button and from the dialog's cancel listener (for
     * example the back key).
     */
    public interface OnOkClickListener {
        void onCancel();

        void onOk(Set<VkThemeType> selecteThemeTypeSet);
    }

    /**
     * The listener is called with no null check on every button path, so it must not be null.
     * isAndroidWallpaper is used only for VK_THEME.
     */
    public static void show(final Context context, final DialogType dialogType, final boolean isAndroidWallpaper, final OnOkClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.vk_theme_title);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_vk_theme, null);
        builder.setView(view);

        final CheckBox checkBox0 = (CheckBox) view.findViewById(R.id.check_box0);
        final CheckBox checkBox1 = (CheckBox) view.findViewById(R.id.check_box1);
        final CheckBox checkBox2 = (CheckBox) view.findViewById(R.id.check_box2);
        final CheckBox checkBox3 = (CheckBox) view.findViewById(R.id.check_box3);
        final CheckBox checkBox4 = (CheckBox) view.findViewById(R.id.check_box4);

        // Runs before the dialog is shown, so the boxes open with the stored choices.
        loadSettings(context, dialogType, isAndroidWallpaper, checkBox0, checkBox1, checkBox2, checkBox3, checkBox4);

        builder.setPositiveButton(R.string.vk_theme_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved before the set is built, so the next show starts from this choice;
                // saveSettings skips boxes hidden for this type.
                saveSettings(context, dialogType, isAndroidWallpaper, checkBox0, checkBox1, checkBox2, checkBox3, checkBox4);

                // Hidden boxes still count if checked: VK_THEME forces hidden checkBox4 on. For
                // example, VK_THEME with no Android wallpaper and nothing stored gives {PAGE,
                // SHARE, WALLPAPER_SPEED_DIAL}.
                Set<VkThemeType> selecteThemeTypeSet = new HashSet<VkThemeType>();
                if (checkBox0.isChecked()) {
                    selecteThemeTypeSet.add(VkThemeType.PAGE);
                }
                if (checkBox1.isChecked()) {
                    selecteThemeTypeSet.add(VkThemeType.WALLPAPER);
                }
                if (checkBox2.isChecked()) {
                    selecteThemeTypeSet.add(VkThemeType.BROWSER);
                }
                if (checkBox3.isChecked()) {
                    selecteThemeTypeSet.add(VkThemeType.SHARE);
                }
                if (checkBox4.isChecked()) {
                    selecteThemeTypeSet.add(VkThemeType.WALLPAPER_SPEED_DIAL);
                }

                listener.onOk(selecteThemeTypeSet);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });

        builder.show();
    }

    /**
     * Sets each box per dialog type: boxes that don't apply are hidden and forced to a fixed
     * state, and the others take their stored value or a default.
     */
    private static void loadSettings(
            final Context context,
            final DialogType dialogType,
            final boolean isAndroidWallpaper,
            final CheckBox checkBox0,
            final CheckBox checkBox1,
            final CheckBox checkBox2,
            final CheckBox checkBox3,
            final CheckBox checkBox4
    ) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);

        switch (dialogType) {
            case LOCAL_THEME:
            case BRIMEVO_THEME:
                checkBox0.setVisibility(View.GONE);
                checkBox0.setChecked(false);

                checkBox1.setVisibility(View.GONE);
                checkBox1.setChecked(false);

                // Defaults to checked when nothing has been stored yet.
                checkBox2.setChecked(
                        sharedPreferences.getBoolean("checkBox2", true));

                checkBox3.setVisibility(View.GONE);
                checkBox3.setChecked(false);

                checkBox4.setChecked(
                        sharedPreferences.getBoolean("checkBox4", true));
                break;
            case VK_THEME:
                checkBox0.setChecked(sharedPreferences.getBoolean("checkBox0", true));

                if (isAndroidWallpaper) {
                    // Unlike the other stored boxes, the wallpaper box defaults to unchecked.
                    checkBox1.setChecked(
                            sharedPreferences.getBoolean("checkBox1", false));
                } else {
                    checkBox1.setVisibility(View.GONE);
                    checkBox1.setChecked(false);
                }

                checkBox2.setVisibility(View.GONE);
                checkBox2.setChecked(false);

                checkBox3.setChecked(sharedPreferences.getBoolean("checkBox3", true));

                checkBox4.setVisibility(View.GONE);
                // Hidden yet checked, so WALLPAPER_SPEED_DIAL is always reported for VK_THEME.
                checkBox4.setChecked(true);
                break;
        }
    }

    /**
     * Writes only the keys of boxes that are visible for this dialog type; hidden boxes leave
     * their stored values untouched.
     */
    private static void saveSettings(
            final Context context,
            final DialogType dialogType,
            final boolean isAndroidWallpaper,
            final CheckBox checkBox0,
            final CheckBox checkBox1,
            final CheckBox checkBox2,
            final CheckBox checkBox3,
            final CheckBox checkBox4
    ) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        switch (dialogType) {
            case LOCAL_THEME:
            case BRIMEVO_THEME:
                editor.putBoolean("checkBox2", checkBox2.isChecked());
                editor.putBoolean("checkBox4", checkBox4.isChecked());
                break;
            case VK_THEME:
                editor.putBoolean("checkBox0", checkBox0.isChecked());

                // When the wallpaper box is hidden, its old stored value is kept for a later
                // dialog where it is shown.
                if (isAndroidWallpaper) {
                    editor.putBoolean("checkBox1", checkBox1.isChecked());
                }

                editor.putBoolean("checkBox3", checkBox3.isChecked());
                break;
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next loadSettings already sees the change.
        editor.apply();
    }
}
