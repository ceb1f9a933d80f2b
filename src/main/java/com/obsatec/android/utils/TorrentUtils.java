/*
 * Provides helpers for torrent work. One fetches a .torrent file from a URL in the background and
 * hands it to the torrent screen. Another checks that a torrent's selected size fits in the free
 * space of its save directory, and the rest format byte counts, speeds and remaining time as text.
 * Free space comes from StatFs as available blocks times block size, computed in double. The
 * download shows a toast at once, downloads on the thread-pool executor and reports success or
 * failure back on the main thread.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import com.obsatec.android.TorrentActivity;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.TorrentInfo;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.utils.AnalyticsEventUtils;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;

public class TorrentUtils {

    public static void downloadTorrent(final Context context, final String url) {
        downloadTorrent(context, url, null);
    }

    public static void downloadTorrent(final Context context, final String url, final String referer) {
        Toast.makeText(context, R.string.torrent_downloading, Toast.LENGTH_LONG).show();

        new AsyncTask<Void, Void, Void>() {
            // Set on the worker thread only when the download succeeds. AsyncTask makes it visible
            // to onPostExecute, where a null or empty value means failure.
            private String mFileName;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Created in the default temporary directory and passed on only by its path.
                    File file = File.createTempFile("orb_tmp", ".torrent");
                    if (Utils.downloadFileToFile(url, file, referer)) {
                        mFileName = file.getPath();
                    }
                } catch (Exception exc) {
                    Utils.printStackTrace(exc);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                if (Utils.isStringEmpty(mFileName)) {
                    Toast.makeText(context, R.string.popup_download_fail, Toast.LENGTH_LONG).show();
                } else {
                    TorrentActivity.showAndAddTorrent(context, mFileName);

                    BrimevoApplication.analyticsUserEvent("torrent_added", "torrent");
                    // The same event name is reported with four threshold labels, paired with the
                    // values 1, 3, 10 and 50.
                    AnalyticsEventUtils.freqEventMonth(context, "torrent_added", "1_in_a_month", 1);
                    AnalyticsEventUtils.freqEventMonth(context, "torrent_added", "3_in_a_month", 3);
                    AnalyticsEventUtils.freqEventMonth(context, "torrent_added", "10_in_a_month", 10);
                    AnalyticsEventUtils.freqEventMonth(context, "torrent_added", "50_in_a_month", 50);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean checkAvailableSpace(Context context, TorrentInfo ti) {
        boolean res = false;
        // A null info shows the same not-enough-space toast and returns false.
        if (ti == null) {
            Toast.makeText(context, R.string.torrent_error_not_enough_space, Toast.LENGTH_LONG).show();
        } else {
            String savePathToCheck;
            // An empty save path falls back to the torrent save path stored in preferences.
            if (Utils.isStringEmpty(ti.savePath)) {
                savePathToCheck = MediaGetPreferences.getTorrentSavePath(context);
            } else {
                savePathToCheck = ti.savePath;
            }
            // проверяем свободное место
            double freeSpaceInBytes = getFreeSpaceByPathInBytes(context, savePathToCheck);
            // Equal sizes fail too. An unreadable path yields 0 free bytes, so in that case any
            // torrent with a non-negative selected size fails.
            if (ti.selectedSize >= freeSpaceInBytes) {
                Toast.makeText(context, R.string.torrent_error_not_enough_space, Toast.LENGTH_LONG).show();
            } else {
                res = true;
            }
        }
        return res;
    }

    public static String getFreeSpaceByPath(Context context, String path) {
        String res = "";
        double sdAvailSize;
        try {
            StatFs stat = new StatFs(path);

            // getAvailableBlocks and getBlockSize return int, so the product is computed in double
            // to avoid overflow. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000,
            // above the int maximum of 2,147,483,647.
            sdAvailSize = (double) stat.getAvailableBlocks()
                    * (double) stat.getBlockSize();
        } catch (IllegalArgumentException ignore) {
            return res;
        }
        res = Utils.printableByteCount((long) sdAvailSize, context.getResources().getStringArray(R.array.bytes_names));
        return res;
    }

    public static String calculateSize(Context context, long sizeInBytes) {
        return Utils.printableByteCount(sizeInBytes, context.getResources().getStringArray(R.array.bytes_names));
    }

    public static String calculateSpeed(Context context, long speedInBytes) {
        return Utils.printableByteCount(speedInBytes, context.getResources().getStringArray(R.array.bytes_names)) + context.getText(R.string.torrent_list_per_second);
    }

    public static double getFreeSpaceByPathInBytes(Context context, String path) {
        double freeSpaceInBytes = 0;
        try {
            StatFs stat = new StatFs(path);
            freeSpaceInBytes = (double) stat
                    .getAvailableBlocks() * (double) stat.getBlockSize();
        } catch (Exception ign) { }
        return freeSpaceInBytes;
    }

    public static String calculateRemainingTime(long size, long speed) {
        String elapsedTime;
        if (speed > 0) {
            // Integer division truncates: 10,000,000 bytes left at 3,000 bytes per second gives
            // 3333 seconds, shown as "00:55:33".
            elapsedTime = formatHms(size / speed);
        } else {
            // A zero or negative speed avoids division by zero and shows a zero time.
            elapsedTime = "00:00:00";
        }
        return elapsedTime;
    }

    private static String formatHms(long lnSeg) {
        // Negative input gets a leading minus and is formatted by its magnitude, while zero keeps
        // the default string.
        final String cnMasterSign = (lnSeg >= 0) ? "" : "-";
        if (lnSeg < 0) {
            lnSeg = -lnSeg;
        }
        String lcStr = "00:00:00";
        long lnHor, lnMin, lnSec;
        if (lnSeg > 0) {
            // For 3725 seconds, the hours are 1 with a remainder of 125, which gives 2 minutes and
            // 5 seconds, so the result is "01:02:05". Hours are not capped, so 360000 seconds
            // gives "100:00:00".
            lnHor = lnSeg / 3600;
            lnSeg = lnSeg % 3600;
            lnMin = lnSeg / 60;
            lnSec = lnSeg % 60;
            lcStr = cnMasterSign + ((lnHor < 10) ? "0" : "")
                    + String.valueOf(lnHor) + ":"
                    + ((lnMin < 10) ? "0" : "") + String.valueOf(lnMin) + ":"
                    + ((lnSec < 10) ? "0" : "") + String.valueOf(lnSec);

        }
        return lcStr;
    }

}
