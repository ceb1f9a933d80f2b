/*
 * Turns a magnet link into a torrent file on a background thread, then opens AddTorrentActivity
 * with it. doInBackground first asks the download service whether the magnet is already listed; if
 * it is not, it starts the magnet fetch and polls once a second for the file path, giving up after
 * two minutes. Fields set in the background (result, torrentAlreadyListed, torrentPosition,
 * magnetURI) are read afterwards by onPostExecute and onCancelled to choose the toast or to cancel
 * the fetch. A success also records analytics events.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obsatec.android.AddTorrentActivity;
import com.obsatec.android.service.BrimevoDownloadService;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.utils.AnalyticsEventUtils;

import java.util.concurrent.TimeUnit;

public class CreateTorrentFileFromMagnet extends AsyncTask<String, String, String> {

    private String result = null;
    private boolean torrentAlreadyListed = false;
    private String magnetURI = null;
    /**
     * -2 means the list check has not run yet; the check's result is stored here, where a value
     * above -1 means already listed and -1 is the case onCancelled acts on.
     */
    private int torrentPosition = -2;
    private Activity mActivity;
    private AddTorrentActivity.AddType mAddType;
    private boolean mIsOpenTorrentActivityOnSuccess;

    /**
     * Private, so instances come only from show; the add type is always the magnet one.
     */
    private CreateTorrentFileFromMagnet(Activity activity, boolean isOpenTorrentActivityOnSuccess) {
        this.mActivity = activity;
        this.mAddType = AddTorrentActivity.AddType.TORRENT_ADD_TYPE_MAGNET_OUT;
        this.mIsOpenTorrentActivityOnSuccess = isOpenTorrentActivityOnSuccess;
    }

    public static void show(Activity activity, final String magnetUrl) {
        show(activity, magnetUrl, false);
    }

    public static void show(Activity activity, final String magnetUrl, boolean isOpenTorrentActivityOnSuccess) {
        CreateTorrentFileFromMagnet task = new CreateTorrentFileFromMagnet(activity, isOpenTorrentActivityOnSuccess);
        // Runs on the thread pool, so this task does not wait in line behind other AsyncTasks on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magnetUrl);
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(mActivity, R.string.torrent_downloading, Toast.LENGTH_LONG).show();
    }

    @Override
    protected String doInBackground(String... urls) {
        magnetURI = urls[0];
        torrentPosition = BrimevoDownloadService.isTorrentAlreadyInList(null, magnetURI);
        if(torrentPosition > -1){
            torrentAlreadyListed = true;
            result = null;
        }else{
            try {
                // If starting the fetch fails, no polling happens and the result stays null,
                // giving the load-error toast.
                if (BrimevoDownloadService.TorrentFromMagnet(magnetURI)) {
                    // Poll once a second until the torrent file has been created. Metadata that
                    // has not come within two minutes is given up as a load error.
                    long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
                    while (result == null) {
                        if (System.currentTimeMillis() > deadline) {
                            BrimevoDownloadService.CancelTorrentFromMagnet(magnetURI);
                            break;
                        }
                        // A null return means the file is not ready yet; the sleep follows even a
                        // successful call, so a ready path is returned about a second later.
                        result = BrimevoDownloadService.TorrentFromMagnetX(mActivity.getFilesDir().getPath(), magnetURI);
                        Thread.sleep(1000);
                    }
                } else {
                    result = null;
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, ends as a null result and so as
                // the load-error toast.
                result = null;
            }
        }
        return result;
    }

    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String torrentFile) {
        // A null file can mean a duplicate, a failed start, a timeout or an exception; only the
        // flag tells the duplicate case apart.
        if (torrentFile != null) {
            AddTorrentActivity.show(mActivity, torrentFile, mAddType, mIsOpenTorrentActivityOnSuccess);
            BrimevoApplication.analyticsUserEvent("torrent_added", "magnet");
            AnalyticsEventUtils.freqEventMonth(mActivity, "torrent_added", "1_in_a_month", 1);
            AnalyticsEventUtils.freqEventMonth(mActivity, "torrent_added", "3_in_a_month", 3);
            AnalyticsEventUtils.freqEventMonth(mActivity, "torrent_added", "10_in_a_month", 10);
            AnalyticsEventUtils.freqEventMonth(mActivity, "torrent_added", "50_in_a_month", 50);
        } else {
            if (torrentAlreadyListed){
                Toast.makeText(mActivity, R.string.torrent_toast_dublicate, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(mActivity, R.string.magnet_loading_error, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancels the fetch only when the list check found the magnet unlisted; at -2 the check
        // never ran, and at 0 or above no fetch was started.
        if(torrentPosition == -1) {
            BrimevoDownloadService.CancelTorrentFromMagnet(magnetURI);
        }
    }
}
