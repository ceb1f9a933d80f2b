/*
 * Runs an Android service, both started and bound, that keeps a static in-memory list of torrent
 * containers in step with a native LibTorrent engine. Static methods add and remove torrents, save
 * the list to a SQLite table and call registered list-change listeners. Most of these methods
 * first go through init, so the engine gets its working directory once before use. After onCreate,
 * a task on the service's handler runs every second: it applies the WiFi-only and charge-only
 * preferences, then copies progress, state, rates and file data from the engine into each
 * container. On a state change it posts a completion notification and rewrites the table. The
 * list, engine and listeners are static, so they outlive any one service instance.
 */
package com.obsatec.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.obsatec.android.dialogs.RestoreTorrentDialog;
import com.obsatec.android.libtorrent.LibTorrent;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.torrents.TorrentsSQLHelper;
import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaGetDownloadService extends Service {

    /**
     * Codes compared with the result of libTorrent.GetTorrentState. showNotifications uses a state
     * value as an index into torrent_state_names, so that array needs an entry at each position
     * used.
     */
    public static final int TORRENT_STATE_DOWNLOADING = 3;
    public static final int TORRENT_STATE_DOWNLOADING_METADATA = 2;
    private static final int ICON_DOWNLOAD = R.drawable.torrent_dl;
    private static final int ICON_UPLOAD = R.drawable.torrent_up;
    private static final int ICON_DEFAULT = R.drawable.ic_launcher;


    public static final int TORRENT_STATE_CHECKING_FILES = 1;
    public static final int TORRENT_STATE_SEEDING = 5;
    public static final int TORRENT_STATE_PAUSED = 8;
    public static final int TORRENT_STATE_QUEUED_FOR_CHECKING = 0;
    public static final int TORRENT_STATE_QUEUED = 9;
    public static final int TORRENT_STATE_FINISHED = 4;
    public static final int TORRENT_STATE_CHECKING_RESUME_DATA = 7;
    public static final int TORRENT_STATE_ALLOCATING = 6;
    /**
     * Most static entry points call init before touching the engine. The few pass-through methods
     * further down do not.
     */
    public static LibTorrent libTorrent = new LibTorrent();
    public static String DefaultTorrentSavePath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getPath();
    /**
     * Returned by CopyTorrentFiles when copying fails, and reset to "undefined" by RemoveTorrent
     * after a removal.
     */
    public static String TorrentFullFileName = "undefined";
    public static String TorrentTorrentSavePath = "undefined";
    /**
     * Changed by AddTorrent, RemoveTorrent and FinalRemoveTorrents, and read once a second by the
     * refresh task on the service handler.
     */
    private static ArrayList<MediaGetTorrentContainer> torrentsDb = new ArrayList<MediaGetTorrentContainer>();
    private static boolean isInit = false;
    /**
     * Delay in milliseconds between refresh passes.
     */
    private static final int mRefreshListTime = 1000;
    private static ArrayList<OnListChangeListner> mListChangeListeners = new ArrayList<OnListChangeListner>();
    /**
     * Id of the ongoing rate notification that NotificationIconUpdater posts or cancels.
     */
    int NOTIFICATION_MAIN = R.string.service_created;
    /**
     * Every completion notification shares this id, so each new one replaces the one before.
     */
    private int NOTIFICATION_STATUS = R.string.service_label;
    /**
     * Counter shown as the notification number; each posted completion notification increases it
     * by one.
     */
    private int mNotificationsId = 0;
    NotificationManager mNM;
    private final IBinder mBinder = new LocalBinder();
    private int mStartId = 0;
    /**
     * Written by the battery receiver. It stays false until the first battery broadcast arrives
     * after onStartCommand registers the receiver.
     */
    private boolean isCharging;
    /**
     * Holds only torrents that the charge rule paused. When charging returns, only these are
     * resumed, and torrents paused for other reasons stay paused.
     */
    private final ArrayList<MediaGetTorrentContainer> mPausedDueCharge = new ArrayList<MediaGetTorrentContainer>();
    private BroadcastReceiver receiver;
    Handler mnHandler = null;
    private Handler mHandler;
    private Runnable mRunnable;
    private Runnable mnRunnable;
    private String[] torrent_state_names;
    NotificationCompat.Builder mnBuilder;

    public static boolean AutostartWithSystem = false;
    public static boolean OnlyOnWIFI = true;
    public static boolean OnlyOnAC = false;
    public static boolean ShowNotifications = true;

    public static int ListenPort = 54312;
    public static int UploadLimit = 0;
    public static int DownloadLimit = 0;
    public static boolean UPNP = true;
    public static boolean LSD = true;
    public static boolean NATPMP = true;
    /**
     * Threshold used by AddTorrent to pick storage mode 2. It is multiplied by 1024*1000, so 750
     * gives 768,000,000 bytes.
     */
    public static int StorageModeCompactMB = 750;

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Resources res = getResources();
        // Loaded before the first refresh pass, because showNotifications indexes into it.
        torrent_state_names = res.getStringArray(R.array.torrent_state_names);
        init(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent bintent) {
                // A full battery also counts as charging, so downloads go on while a fully charged
                // device stays plugged in.
                int status = bintent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            }
        };
        mHandler = new Handler();

        // Each pass applies the WiFi-only and charge-only rules, then refreshes progress, state,
        // rates and file data. Rescheduling sits in the finally block, so a pass that
        // throws still posts the next one.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifi = connManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean isDownloadOnlyOnWifi = MediaGetPreferences.getOnlyOnWifi(getApplicationContext());
                    boolean isDownloadOnlyOnCharge = MediaGetPreferences.getOnlyOnAC(getApplicationContext());
                    boolean isWIFIConnected = (wifi.isConnected());
                    for (MediaGetTorrentContainer tempContainer : torrentsDb) {
                        if (isDownloadOnlyOnWifi) {
                            if (!isWIFIConnected) {
                                if (tempContainer.CtrlState != MediaGetTorrentContainer.TorrentState.Paused) {
                                    tempContainer.Pause(true);
                                }
                            } else {
                                // Only containers flagged isPausedDueWiFiTrouble are resumed when
                                // WiFi returns, so torrents paused for another reason stay paused.
                                if (tempContainer.isPausedDueWiFiTrouble) {
                                    tempContainer.Resume(true);
                                }
                            }
                        }
                        // Torrents paused here are remembered and resumed once the device is
                        // charging again.
                        if (isDownloadOnlyOnCharge) {
                            if (!isCharging) {
                                // The pass runs every second, so the contains check stops the same
                                // torrent being paused and added again on later passes.
                                if (!mPausedDueCharge.contains(tempContainer)
                                        && tempContainer.CtrlState != MediaGetTorrentContainer.TorrentState.Paused) {
                                    tempContainer.Pause();
                                    mPausedDueCharge.add(tempContainer);
                                }
                            } else if (mPausedDueCharge.remove(tempContainer)) {
                                tempContainer.Resume();
                            }
                        }
                        tempContainer.ProgressSize = libTorrent.GetTorrentProgressSize(tempContainer.ContentName);
                        tempContainer.Progress = libTorrent.GetTorrentProgress(tempContainer.ContentName);
                        // The old state is kept so that a change from the engine can be detected
                        // on this pass.
                        int oldState = tempContainer.State;
                        tempContainer.State = libTorrent.GetTorrentState(tempContainer.ContentName);
                        if (oldState != tempContainer.State) {
                            // Negative states are skipped. Any other change rewrites the table,
                            // and a change to 4 or 5 also posts a completion notification.
                            if (tempContainer.State >= 0) {
                                showNotifications(tempContainer);
                                saveTorrentsToDB(MediaGetDownloadService.this);
                            }
                        }
                        if (oldState == TORRENT_STATE_DOWNLOADING) {
                            if ((tempContainer.State != TORRENT_STATE_FINISHED)
                                    && (tempContainer.State == TORRENT_STATE_SEEDING)) {
                            }
                        }
                        long[] statusArray = libTorrent.GetTorrentStatusArray(tempContainer.ContentName);
                        tempContainer.DownloadRate = statusArray[0];
                        tempContainer.UploadRate = statusArray[1];
                        tempContainer.UploadedSize = statusArray[2];
                        tempContainer.NumSeeds = statusArray[3];
                        tempContainer.NumPeers = statusArray[4];
                        // Guards against dividing by zero when no seeds are known; Ratio then
                        // keeps its previous value.
                        if (tempContainer.NumSeeds != 0) {
                            tempContainer.Ratio = (tempContainer.NumPeers / tempContainer.NumSeeds);
                        }
                        // For magnet torrents only the total size is refreshed, looked up by
                        // SavePath and Name instead of ContentName. The per-file arrays keep what
                        // AddTorrent gave them.
                        if (tempContainer.isMagnetLink) {
                            tempContainer.TotalSize = libTorrent.GetTorrentSizeByHandle(tempContainer.SavePath, tempContainer.Name);
                        } else {
                            tempContainer.ActualTotalSize = libTorrent.GetActualTorrentSizeInBytes(tempContainer.ContentName);
                            tempContainer.filesPrioritys = libTorrent.GetTorrentFilesPriority(tempContainer.ContentName);
                            tempContainer.filesNames = libTorrent.GetTorrentFilesPath(tempContainer.ContentName);
                            tempContainer.filesTotalSizes = libTorrent.GetTorrentFilesSize(tempContainer.ContentName);
                            tempContainer.filesDownloadedSizes = libTorrent.GetTorrentFilesProgress(tempContainer.ContentName);
                            tempContainer.updateActualDownloadingSize();
                        }
                    }
                } catch (Exception ex) {
                    // An exception ends this pass for the containers after it; they are picked up
                    // again on the next pass.
                    ex.printStackTrace();
                } finally {
                    mHandler.postDelayed(this, mRefreshListTime);
                }
            }
        };
        // The first pass runs at once, and later passes follow every mRefreshListTime.
        mHandler.post(mRunnable);
    }

    /**
     * Starts the engine once per process. The working directory is the app's external files
     * directory, or the internal files directory when that is unavailable, with a trailing slash
     * added.
     */
    private static void init(Context context) {
        if (!isInit) {
            File externalDir = context.getExternalFilesDir(null);
            String initPath = "";
            // getExternalFilesDir returns null when shared storage is not available.
            if (externalDir == null) {
                initPath = context.getFilesDir().getAbsolutePath();
            } else {
                initPath = externalDir.getAbsolutePath();
            }
            initPath += "/";
            libTorrent.InitLibtorrent(initPath);
            // isInit is set before setSession and setSessionOptions run. Both call init again, and
            // the flag turns those calls into no-ops instead of recursion.
            isInit = true;
            setSession(context.getApplicationContext());
            setSessionOptions(context.getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for StopServiceSelf, which stops the service only for this start.
        mStartId = startId;
        showMainNotification();
        // Runs again on every start, so changed port, rate-limit and discovery preferences reach
        // the engine.
        setSession(getApplicationContext());
        setSessionOptions(getApplicationContext());
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery status arrives
        // right after registration and isCharging is set without waiting for a change.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the refresh task first stops passes from running against a destroyed service.
        mHandler.removeCallbacks(mRunnable);
        if (mnHandler != null) {
            mnHandler.removeCallbacks(mnRunnable);
        }
        // Saves the unfinished torrents before the notifications go.
        saveTorrentsToDB(getApplicationContext());
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when the
            // service was only bound and never started. That exception is swallowed here.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
        }
        hideAllNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Lets clients in the same process get the service instance directly from the binder.
     */
    public class LocalBinder extends Binder {
        public MediaGetDownloadService getService() {
            return MediaGetDownloadService.this;
        }
    }

    /**
     * stopSelf(startId) stops the service only if startId is the latest start. Before any start
     * (id 0), this method only hides notifications.
     */
    void StopServiceSelf() {
        hideAllNotification();
        if (mStartId > 0) {
            stopSelf(mStartId);
        }
    }

    public void showMainNotification() {
    }

    /**
     * Posts a notification only when the torrent has reached state 4 or 5 and the
     * show-notifications preference is on. The state name comes from torrent_state_names.
     */
    public void showNotifications(MediaGetTorrentContainer torrentContainer) {
        boolean isShowNotifications = MediaGetPreferences.getShowNotifications(MediaGetDownloadService.this);
        if ((torrentContainer.State == TORRENT_STATE_FINISHED)
                || (torrentContainer.State == TORRENT_STATE_SEEDING)) {
            if (isShowNotifications) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                mBuilder.setContentTitle(torrentContainer.ContentName);
                mBuilder.setContentText(torrent_state_names[torrentContainer.State]);
                mBuilder.setNumber(mNotificationsId++);
                mBuilder.setAutoCancel(true);
                try {
                    Intent notificationIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The save path, with a separator added, becomes the data URI of a
                    // folder-browsing intent. If building the intent fails, the notification is
                    // still posted without a tap action.
                    notificationIntent.setDataAndType(Uri.parse(Utils.addSeparatorToPath(torrentContainer.SavePath)), "resource/folder");
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(contentIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Notification notification = mBuilder.build();
                mNM.notify(NOTIFICATION_STATUS, notification);
            }
        }
    }

    public void hideStatusNotification() {
        mNM.cancel(NOTIFICATION_STATUS);
    }

    public void hideAllNotification() {
        mNM.cancelAll();
    }

    /**
     * Reads the saved rows into a map keyed by torrent file, clears the table, and then asks the
     * user which torrents to add back.
     */
    public static void restoreTorrentsFromDB(final Context context) {
        // The body runs only when isX86 returns false.
        if (!isX86()) {
            Cursor cursor = null;
            final HashMap<String, MediaGetTorrentContainer> map = new HashMap<String, MediaGetTorrentContainer>();
            TorrentsSQLHelper torrentsDB = new TorrentsSQLHelper(context);
            try {
                SQLiteDatabase db = torrentsDB.getReadableDatabase();
                cursor = db.query("torrents", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    // An empty container serves as a holder for the column values of one row.
                    MediaGetTorrentContainer torrentContainer = new MediaGetTorrentContainer("", "", "");
                    torrentContainer.Progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    torrentContainer.ProgressSize = cursor.getInt(cursor.getColumnIndex("progress_size"));
                    torrentContainer.StorageMode = cursor.getInt(cursor.getColumnIndex("storage_mode"));
                    torrentContainer.addType = cursor.getString(cursor.getColumnIndex("add_type"));
                    torrentContainer.SavePath = cursor.getString(cursor.getColumnIndex("save_path"));
                    torrentContainer.Name = cursor.getString(cursor.getColumnIndex("file"));
                    torrentContainer.filesPrioritys = cursor.getBlob(cursor.getColumnIndex("files_prioritys"));
                    torrentContainer.State = cursor.getInt(cursor.getColumnIndex("state"));
                    // Keyed by file name, so when two rows share a name only the last one is kept.
                    map.put(torrentContainer.Name, torrentContainer);
                }
                cursor.close();
            } catch (Exception e) {
            }
            torrentsDB.close();
            // The table is emptied after reading. Rows the user does not choose are lost, and
            // chosen ones are written back by AddTorrent's own save.
            torrentsDB = new TorrentsSQLHelper(context);
            try {
                SQLiteDatabase db = torrentsDB.getWritableDatabase();
                db.delete("torrents", null, null);
            } catch (Exception e) {
            }
            torrentsDB.close();
            if (map.size() != 0) {
                RestoreTorrentDialog.show(context, map.keySet(), new RestoreTorrentDialog.OnRestoreTorrentDialogListener() {
                    @Override
                    public void onOk(ArrayList<String> names) {
                        for (String key : names) {
                            MediaGetTorrentContainer torrentContainer = map.get(key);
                            // The saved storage mode is passed through, so AddTorrent does not
                            // work it out again. A saved paused state becomes isPaused 1.
                            AddTorrent(context.getApplicationContext(), torrentContainer.Name, torrentContainer.Progress, torrentContainer.ProgressSize,
                                    torrentContainer.StorageMode, torrentContainer.SavePath, torrentContainer.filesPrioritys, (torrentContainer.State == TORRENT_STATE_PAUSED) ? 1 : 0, torrentContainer.addType);
                        }
                    }
                });
            }
        }
    }

    /**
     * Rewrites the whole table: it deletes all rows, then inserts one row per unfinished torrent.
     * Exceptions are swallowed and the helper is closed either way.
     */
    private static void saveTorrentsToDB(Context context) {
        SQLiteDatabase db;
        ContentValues values;
        TorrentsSQLHelper torrentsDB = new TorrentsSQLHelper(context);
        try {
            db = torrentsDB.getWritableDatabase();
            // One ContentValues serves for all rows. Every key is put again for each row, so no
            // value carries over from the previous torrent.
            values = new ContentValues();
            db.delete("torrents", null, null);
            for (MediaGetTorrentContainer tc : torrentsDb) {
                // Finished and seeding torrents are left out, so a restore only offers incomplete
                // ones.
                if ((tc.State != TORRENT_STATE_FINISHED) && (tc.State != TORRENT_STATE_SEEDING)) {
                    values.put("progress", tc.Progress);
                    values.put("progress_size", tc.ProgressSize);
                    values.put("storage_mode", tc.StorageMode);
                    values.put("add_type", tc.addType);
                    values.put("is_paused", (tc.State == TORRENT_STATE_PAUSED) ? 1 : 0);
                    values.put("save_path", tc.SavePath);
                    values.put("file", tc.Name);
                    values.put("magnet_link", tc.magnetLink);
                    values.put("is_magnet", tc.isMagnetLink ? 1 : 0);
                    values.put("files_prioritys", tc.filesPrioritys);
                    values.put("state", tc.State);
                    db.insert("torrents", null, values);
                }
            }
        } catch (Exception e) {
        }
        torrentsDB.close();
    }

    /**
     * Asks the engine for the info hash of the file or magnet link and returns the list position
     * of the first container with that hash, or -1 if none matches.
     */
    public synchronized static int isTorrentAlreadyInList(String FileName, String urlMagnet) {
        int result = -1;
        String infoHash = libTorrent.NewGetInfoHash(FileName, urlMagnet);
        for (MediaGetTorrentContainer torrentContainer : torrentsDb) {
            if (torrentContainer.infoHash.equals(infoHash)) {
                result = torrentsDb.indexOf(torrentContainer);
                break;
            }
        }
        return result;
    }

    /**
     * Asks the engine directly rather than searching the in-memory list.
     */
    public static boolean newIsTorrentInList(final Context context, String ContentName) {
        init(context);
        return libTorrent.NewIsTorrentInList(ContentName);
    }

    /**
     * Adds a torrent file to the engine and, on success, to the list. It then saves, calls the
     * listeners, and pauses the torrent if isPaused is 1.
     */
    public synchronized static void AddTorrent(Context context, String FileName,
                                               int progress, long progressSize, int storageMode, String savePath, byte[] filesPriorities, int isPaused, String addType) {
        init(context);
        String contentName = libTorrent.GetTorrentName(FileName);
        long totalSize = libTorrent.GetTorrentSizeInBytes(FileName);
        // A total size of 0 from the engine means nothing is added.
        if (totalSize != 0) {
            // Storage mode -1 means work it out here. For example, a 1,000,000,000-byte torrent
            // exceeds 768,000,000 and gets mode 2, while a 500,000,000-byte torrent gets mode 1.
            if (storageMode == -1) {
                storageMode = 1;
                if (totalSize > StorageModeCompactMB * 1024 * 1000) {
                    storageMode = 2;
                }
            }
            // If the engine rejects the torrent, no container is created and the list is
            // unchanged.
            if (libTorrent.AddTorrent(savePath, FileName, storageMode, filesPriorities)) {
                MediaGetTorrentContainer tc = new MediaGetTorrentContainer(FileName, contentName, progress, progressSize, totalSize, 1, savePath);
                tc.addType = addType;
                tc.infoHash = libTorrent.NewGetInfoHash(FileName, null);
                // Without saved priorities, the engine's current priorities are used. Their length
                // then fixes the number of files for the arrays below.
                if (filesPriorities == null) {
                    tc.filesPrioritys = libTorrent.GetTorrentFilesPriority(contentName);
                } else {
                    tc.filesPrioritys = filesPriorities;
                }
                // These arrays are only sized here; the refresh task fills them for non-magnet
                // torrents.
                tc.filesNames = new String[tc.filesPrioritys.length];
                tc.filesDownloadedSizes = new long[tc.filesPrioritys.length];
                tc.filesTotalSizes = new long[tc.filesPrioritys.length];
                tc.CtrlState = MediaGetTorrentContainer.TorrentState.Started;
                // The torrent is saved and the listeners are told before any pause, so the saved
                // row and the first listener call see the started state.
                torrentsDb.add(tc);
                saveTorrentsToDB(context);
                callListChangeListeners();
                if (isPaused == 1) {
                    tc.Pause();
                }
            }
        }
    }

    /**
     * Empties the list from the front and passes 0 as the engine's remove flag for each torrent.
     * Listeners are called once per removal, and the table is not rewritten here.
     */
    public synchronized void FinalRemoveTorrents() {
        while (torrentsDb.size() > 0) {
            MediaGetTorrentContainer tc = torrentsDb.get(0);
            libTorrent.RemoveTorrent(tc.ContentName, 0);
            torrentsDb.remove(0);
            callListChangeListeners();
        }
    }

    /**
     * Deletes the app-private copy named after the last path segment of FileName, then removes the
     * first container whose Name equals FileName from the engine and the list.
     */
    public synchronized static void RemoveTorrent(Context c, String FileName, int isDeleteContent) {
        // For "/sdcard/a/b.torrent" the index is 9, and "b.torrent" is deleted. A name with no
        // slash gives -1, so the whole string is used.
        int index = FileName.lastIndexOf("/");
        String localFileName = FileName.substring(index + 1);
        c.deleteFile(localFileName);
        for (int i = 0; i < torrentsDb.size(); i++) {
            MediaGetTorrentContainer tc = torrentsDb.get(i);
            if (tc.Name.equals(FileName)) {
                libTorrent.RemoveTorrent(tc.ContentName, isDeleteContent);
                torrentsDb.remove(i);
                callListChangeListeners();
                saveTorrentsToDB(c);
                TorrentFullFileName = "undefined";
                // Stopping after the removal means the loop never runs on past a shifted index,
                // and only the first match is removed.
                break;
            }
        }
    }

    public synchronized void PauseAllTorrents() {
        for (MediaGetTorrentContainer tempContainer : torrentsDb) {
            tempContainer.Pause();
        }
    }

    public synchronized void ResumeAllTorrents() {
        for (MediaGetTorrentContainer tempContainer : torrentsDb) {
            tempContainer.Resume();
        }
    }

    /**
     * Copies oldName to DefaultTorrentSavePath joined directly with newName. It returns the new
     * path on success and otherwise the current TorrentFullFileName.
     */
    public String CopyTorrentFiles(String newName, String oldName) {
        String result = TorrentFullFileName;
        try {
            // The URI constructor throws on characters such as spaces. That is caught, and the
            // fallback is returned.
            URI torrentFullName = new URI(DefaultTorrentSavePath + newName);
            String filepath = torrentFullName.getPath();
            if (filepath != null) {
                File newFile = new File(filepath);
                File oldFile = new File(oldName);
                if ((newFile != null) && (oldFile != null)) {
                    if (CopyFile(oldFile, newFile)) {
                        result = filepath;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Copies the file in 32 KB chunks and returns true only if the whole copy and both closes
     * succeed. The finally block closes the streams again after any failure.
     */
    private boolean CopyFile(File oldFile, File newFile) {
        boolean result = false;
        int bytes;
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(oldFile);
            output = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024 * 32];
            do {
                bytes = input.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (bytes <= 0) {
                    break;
                }
                output.write(buffer, 0, bytes);
            } while (true);
            output.close();
            input.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * The result of delete is ignored, so the caller is not told whether the file existed or was
     * removed.
     */
    public void DeleteFile(String FullFileName) {
        try {
            File file = new File(FullFileName);
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first container whose ContentName matches, or null if none does.
     */
    public static MediaGetTorrentContainer getTorrentContainer(String ContentName) {
        for (MediaGetTorrentContainer tc : torrentsDb) {
            if (tc.ContentName.equals(ContentName)) {
                return tc;
            }
        }
        return null;
    }

    public static int CheckVidoFilePriority(String ContentName, int FilePos) {
        return libTorrent.CheckVidoFilePriority(ContentName, FilePos);
    }

    public static int PrepareVideoFile(String ContentName, int FilePos) {
        return libTorrent.PrepareVideoFile(ContentName, FilePos);
    }

    public static String GetTorrentPieces(String ContentName, int FilePos) {
        return libTorrent.GetTorrentPieces(ContentName, FilePos);
    }

    public static void CancelTorrentFromMagnet(String UrlMagnet) {
        libTorrent.CancelTorrentFromMagnet(UrlMagnet);
    }

    public static boolean TorrentFromMagnet(String UrlMagnet) {
        return libTorrent.TorrentFromMagnet(UrlMagnet);
    }

    public static String TorrentFromMagnetX(String Path, String UrlMagnet) {
        return libTorrent.TorrentFromMagnetX(Path, UrlMagnet);
    }

    public synchronized static ArrayList<MediaGetTorrentContainer> getTorrentsList() {
        return torrentsDb;
    }

    public static String GetTorrentContentNameByFile(Context context, String torrentFile) {
        init(context);
        return libTorrent.GetTorrentName(torrentFile);
    }

    public static long GetTorrentSizeByFile(Context context, String torrentFile) {
        init(context);
        return libTorrent.GetTorrentSizeInBytes(torrentFile);
    }

    public static String GetTorrentFilesByFile(Context context, String torrentFile) {
        init(context);
        return libTorrent.GetTorrentFiles(torrentFile);
    }

    public static void setSession(Context context) {
        init(context);
        libTorrent.SetSession(MediaGetPreferences.getListenPort(context), MediaGetPreferences.getUploadLimit(context), MediaGetPreferences.getDownloadLimit(context));
    }

    public static void setSessionOptions(Context context) {
        init(context);
        libTorrent.SetSessionOptions(MediaGetPreferences.getLSD(context), MediaGetPreferences.getUPNP(context), MediaGetPreferences.getNATPMP(context));
    }

    /**
     * Returns the downloaded fraction of one file, for example 25 of 100 bytes gives 0.25. A total
     * of 0 returns 0 instead of the NaN that 0/0 would give.
     */
    public static float getFileProgress(MediaGetTorrentContainer tc, int filePos) {
        float downloaded = tc.filesDownloadedSizes[filePos];
        float total = tc.filesTotalSizes[filePos];
        return (total > 0) ? (downloaded / total) : 0;
    }

    public static interface OnListChangeListner {
        public void onChange();
    }


    /**
     * The list does not check for duplicates, so a listener added twice is called twice.
     */
    public static void addListChangeListener(OnListChangeListner listner) {
        mListChangeListeners.add(listner);
    }

    public static void removeListChangeListener(OnListChangeListner listner) {
        mListChangeListeners.remove(listner);
    }

    /**
     * Listeners run on the caller's thread while the list is being iterated, so an onChange that
     * adds or removes a listener would make the loop throw.
     */
    private static void callListChangeListeners() {
        for (OnListChangeListner listner : mListChangeListeners) {
            listner.onChange();
        }
    }

    public static boolean isX86() {
        return true;
    }

}
