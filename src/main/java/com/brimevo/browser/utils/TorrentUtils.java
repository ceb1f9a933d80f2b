/*
 * Gives the browser its entry points into the torrent client. downloadTorrent fetches a .torrent
 * URL into a temporary file on a pool thread. Back on the UI thread, it either shows a failure
 * toast or hands the file path to the client and records analytics events. The other helpers turn
 * free disk space, byte counts, speeds and remaining time into display text.
 */
package com.brimevo.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;
import com.obsatec.android.TorrentActivity;
import com.obsatec.android.dialogs.CreateTorrentFileFromMagnet;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.BrimevoDownloadService;

import java.io.File;

/**
 * The browser's entry to the torrent client in com.obsatec.android: feature checks, the list and
 * settings screens, magnets and .torrent downloads.
 */
public class TorrentUtils {
    /**
     * Whether the torrent client is part of this program; the user's switch is
     * isTorrentTaskServiceEnabled.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Reads the user's switch from the download service, unlike isEnabled, which always returns
     * true.
     */
    public static boolean isTorrentTaskServiceEnabled(Context context) {
        return BrimevoDownloadService.isEnabled(context);
    }

    public static void showMediagetActivity(Context context){
        TorrentActivity.show(context);
    }

    /**
     * Needs an Activity (a wrapped one is unwrapped); false when there is none.
     */
    public static boolean addMagnet(Context context, String magnetLink){
        Context activity = Utils.getBaseContext(context);
        if (activity instanceof Activity) {
            CreateTorrentFileFromMagnet.show((Activity) activity, magnetLink);
            return true;
        }
        return false;
    }

    public static void showSettingsMediagetActivity(Context context) {
        Context activity = Utils.getBaseContext(context);
        // Unlike addMagnet, gives the caller no sign when no Activity is found.
        if (activity instanceof Activity) {
            MediaGetPreferences.show((Activity) activity);
        }
    }

    public static void downloadTorrent(Context context, String url) {
        downloadTorrent(context, url, null);
    }

    /**
     * referer, when given, is passed to the download; the two-argument form passes null.
     */
    public static void downloadTorrent(final Context context, final String url, final String referer) {
        // The toast is made on the calling thread, so the caller must be on a thread with a
        // Looper, normally the UI thread.
        Toast.makeText(context, R.string.torrent_downloading, Toast.LENGTH_LONG).show();
        new AsyncTask<Void, Void, Void>() {
            String mFileName;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A new, uniquely named file in the default temp directory; its path is kept
                    // only when the download reports success.
                    File tempFile = File.createTempFile("orb_tmp", ".torrent");
                    if (Utils.downloadFileToFile(url, tempFile, referer)) {
                        mFileName = tempFile.getPath();
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // mFileName stays null both when the download fails and when creating the file
                // throws, and both cases end in the failure toast.
                if (Utils.isStringEmpty(mFileName)) {
                    Toast.makeText(context, R.string.popup_download_fail, Toast.LENGTH_LONG).show();
                } else {
                    TorrentActivity.showAndAddTorrent(context, mFileName);

                    BrimevoApplication.analyticsUserEvent("torrent_added", "torrent");
                    // One milestone event per threshold of 1, 3, 10 and 50, all under the same
                    // event name.
                    AnalyticsEventUtils.freqEventMonth(context, "torrent_added", "1_in_a_month", 1);
                    AnalyticsEventUtils.freqEventMonth(context, "torrent_added", "3_in_a_month", 3);
                    AnalyticsEventUtils.freqEventMonth(context, "torrent_added", "10_in_a_month", 10);
                    AnalyticsEventUtils.freqEventMonth(context, "torrent_added", "50_in_a_month", 50);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static String getFreeSpaceByPath(Context context, String path){
        double space = 0;
        try {
            StatFs stat = new StatFs(path);
            @SuppressWarnings("deprecation")
            long availableBlocks = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            // The product is computed in long before widening to double; e.g. 1000 free blocks of
            // 4096 bytes give 4,096,000.
            space = availableBlocks * blockSize;
        } catch (IllegalArgumentException e) {
            // An unusable path makes StatFs throw IllegalArgumentException and yields an empty
            // string rather than a size.
            return "";
        }

        return Utils.printableByteCount((long)space, context.getResources().getStringArray(R.array.bytes_names));
    }

    public static String calculateSize(Context context, long bytes) {
        return Utils.printableByteCount(bytes, context.getResources().getStringArray(R.array.bytes_names));
    }

    public static String calculateSpeed(Context context, long bytes) {
        return Utils.printableByteCount(bytes, context.getResources().getStringArray(R.array.bytes_names)) + context.getText(R.string.torrent_list_per_second);
    }

    public static double getFreeSpaceByPathInBytes(Context context, String path){
        double space = 0;
        try {
            StatFs stat = new StatFs(path);
            @SuppressWarnings("deprecation")
            long availableBlocks = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            space = availableBlocks * blockSize;
        } catch (Exception e) {
            return 0;
        }

        return space;
    }

    /**
     * Seconds left are bytesLeft divided by speed, truncated: e.g. 7,384,000 bytes at 1000 bytes
     * per second is 7384 seconds, shown as 02:03:04. A zero or negative speed gives 00:00:00.
     */
    public static String calculateElapsedTime(long bytesLeft, long speed) {
        String timeLeft = "00:00:00";

        if (speed > 0) {
            timeLeft = SEG2HOR(bytesLeft / speed);
        }
        return timeLeft;
    }

    /**
     * Formats seconds as HH:MM:SS with a leading minus for negative input, e.g. -61 becomes
     * -00:01:01; zero stays 00:00:00, and hours are not capped, so 360000 seconds shows as
     * 100:00:00.
     */
    private static String SEG2HOR(long total_segundos) {
        String hms = "00:00:00";
        String signo = "";

        signo = (total_segundos >= 0) ? "" : "-";
        total_segundos = (total_segundos >= 0) ? total_segundos : -total_segundos;

        if (total_segundos > 0) {
            long horas = total_segundos / 3600;
            long minutos = (total_segundos % 3600) / 60;
            long segundos = total_segundos % 60;

            hms = signo + (horas < 10 ? "0" : "") + String.valueOf(horas) + ":" + (minutos < 10 ? "0" : "")
                    + String.valueOf(minutos) + ":" + (segundos < 10 ? "0" : "") + String.valueOf(segundos);
        }

        return hms;
    }
}
