package com.brimevo.browser.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for one runtime permission and answers through a callback. The activity must pass its
 * onRequestPermissionsResult on to {@link #onRequestPermissionsResult}.
 */
public class PermissionHelper {

    public interface RequestPermissionResult {
        void requestPermissionsResult(boolean granted);
    }

    /** The callback of the request in progress; a newer request replaces it. */
    private static RequestPermissionResult mRequestPermissionResult;

    /**
     * A permission already granted is answered at once, without a request.
     */
    public static void getPermission(Activity activity, String permission, RequestPermissionResult result) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            result.requestPermissionsResult(true);
            return;
        }

        mRequestPermissionResult = result;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, ActivityResult.PermissionHelper);
    }

    /**
     * Other request codes are ignored. An empty result (the request was interrupted) counts as a
     * denial.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != ActivityResult.PermissionHelper) return;

        RequestPermissionResult result = mRequestPermissionResult;
        mRequestPermissionResult = null;
        if (result != null) {
            result.requestPermissionsResult(grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
