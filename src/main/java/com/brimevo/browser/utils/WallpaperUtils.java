/*
 * Lets the user change the browser's look from a chooser dialog: pick a gallery image, open the
 * scheme selection dialog, or reset the wallpaper. The gallery path asks for storage read
 * permission and launches the picker for a result. onActivityResult then shows a dialog where the
 * user chooses which targets the image applies to, before HomePageWallpapersUtils stores it.
 */
package com.brimevo.browser.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.brimevo.browser.R;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.dialog.VkThemeDialog;

import java.io.InputStream;
import java.util.Set;

public class WallpaperUtils {
    public static void setBrowserTheme(final Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.wallpapers_dialog_title);
        // -1 starts with no item checked; a tap acts at once, with no confirm button.
        dialog.setSingleChoiceItems(R.array.wallpapers_items, -1,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Positions follow the order of R.array.wallpapers_items; any other index just
                    // closes the dialog.
                    switch (which) {
                        case 0:
                            getImageFromGallery(activity);
                            break;
                        case 1:
                            SchemeSelectDialog.show(activity, null);
                            break;
                        case 2:
                            HomePageWallpapersUtils.resetWallpaper(activity);
                            break;
                    }
                }
            }
        );

        // Cancel only closes the dialog.
        dialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog.show();
    }

    public static void getImageFromGallery(final Activity activity) {
        PermissionHelper.getPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.RequestPermissionResult() {
            @Override
            public void requestPermissionsResult(boolean valid) {
                // A refused permission ends the flow silently, as does a failure to start the
                // picker.
                if (valid) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The result comes back to the activity under request code
                        // ActivityResult.LoadImageIntent.
                        // onActivityResult below ignores the code, so the activity must route only
                        // this code to it.
                        activity.startActivityForResult(intent, ActivityResult.LoadImageIntent);
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the picker returned RESULT_OK with data; the image is read only after
     * the user confirms the dialog, and cancelling there discards it.
     */
    public static void onActivityResult(final Context context, int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                VkThemeDialog.show(context, VkThemeDialog.DialogType.LOCAL_THEME, false, new VkThemeDialog.OnOkClickListener() {
                    @Override
                    public void onOk(Set<VkThemeDialog.VkThemeType> container) {
                        try {
                            Uri selectedImage = data.getData();
                            InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
                            // The two flags say whether the image goes to the speed-dial wallpaper
                            // and whether it goes to the browser theme, as checked in the dialog;
                            // errors opening or applying the stream are swallowed.
                            HomePageWallpapersUtils.setWallpaper(context, imageStream,
                                    container.contains(VkThemeDialog.VkThemeType.WALLPAPER_SPEED_DIAL),
                                    container.contains(VkThemeDialog.VkThemeType.BROWSER));
                        } catch (Throwable e) {
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }
}
