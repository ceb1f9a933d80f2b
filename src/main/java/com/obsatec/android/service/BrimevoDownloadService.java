/*
 * Runs an Android service that keeps a static list of torrent containers in step with a native
 * torrent engine. A handler-posted runnable polls the engine for progress, state and rates on each
 * pass. It pauses or resumes torrents by the Wi-Fi and charging preferences. When a torrent
 * reaches finished or seeding, it posts a notification, drops the torrent from the list and stores
 * it as a collection model. The list is mirrored into a SQLite "torrents" table after adds,
 * removals and state changes. At service start that table is read back, emptied and re-added,
 * partly through a restore dialog, and static init must precede every engine call.
 */
package com.obsatec.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;

import com.obsatec.android.dialogs.RestoreTorrentDialog;
import com.obsatec.android.libtorrent.LibTorrent;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.torrents.TorrentsSQLHelper;
import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.model.TorrentModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

public class BrimevoDownloadService extends Service {
	/**
	 * Returned by onBind so clients in the same process get this service instance directly.
	 */
	public class LocalBinder extends Binder {
		public BrimevoDownloadService getService() {
			return BrimevoDownloadService.this;
		}
	}

	/**
	 * Called synchronously, on the caller's thread, after each add to or removal from torrentsDb.
	 */
	public interface OnListChangeListener {
		void onChange();
	}

	private static final int ICON_DEFAULT = R.drawable.ic_launcher;
	private static final int ICON_DOWNLOAD = R.drawable.torrent_dl;
	private static final int ICON_UPLOAD = R.drawable.torrent_up;

	// Service Identifier
	int NOTIFICATION_MAIN = R.string.service_created;
	/**
	 * Notification id cancelled by hideStatusNotification.
	 */
	private int NOTIFICATION_STATUS = R.string.service_label;
	/**
	 * Post-incremented into setNumber for each finished-torrent notification, so the first one
	 * carries 0.
	 */
	private int mNotificationsId = 0;
	private static final String TORRENTS_CHANNEL_ID = "torrents";

	private final IBinder mBinder = new LocalBinder();

	/**
	 * One engine shared by the service and all static helpers; its working path is fixed by init.
	 */
	public static LibTorrent libTorrent = new LibTorrent();
	/**
	 * Shared by the polling loop, the static add and remove methods and StatusNotificationUpdater;
	 * positions shift on every removal, so indexes from isTorrentAlreadyInList go stale.
	 */
	private static ArrayList<MediaGetTorrentContainer> torrentsDb = new ArrayList<>();

	/**
	 * Poll interval in milliseconds; startLoop resets it to 1000 and StatusNotificationUpdater
	 * waits five times this.
	 */
	static int mRefreshListTime = 1000;

	NotificationManager mNotificationManager;
	NotificationCompat.Builder mnBuilder;
	Handler mnHandler = null;
	private Runnable mnRunnable;
	/**
	 * Stays 0 until onStartCommand runs, and StopServiceSelf only calls stopSelf when it is
	 * positive.
	 */
	private int mStartId = 0;
	/**
	 * Indexed by the engine's state number in showNotifications, so it needs an entry for each
	 * state constant below.
	 */
	private String[] torrent_state_names;
	/**
	 * Engine state numbers; the code here branches on DOWNLOADING, FINISHED, SEEDING and PAUSED.
	 */
	public static final int TORRENT_STATE_QUEUED_FOR_CHECKING = 0;
	public static final int TORRENT_STATE_CHECKING_FILES = 1;
	public static final int TORRENT_STATE_DOWNLOADING_METADATA = 2;
	public static final int TORRENT_STATE_DOWNLOADING = 3;
	public static final int TORRENT_STATE_FINISHED = 4;
	public static final int TORRENT_STATE_SEEDING = 5;
	public static final int TORRENT_STATE_ALLOCATING = 6;
	public static final int TORRENT_STATE_CHECKING_RESUME_DATA = 7;
	public static final int TORRENT_STATE_PAUSED = 8;
	public static final int TORRENT_STATE_QUEUED = 9;

	private BroadcastReceiver receiver;
	/**
	 * Written only by the battery receiver; false until its first broadcast arrives.
	 */
	private boolean isCharging;

	private Handler mHandler;
	private Runnable mRunnable;
	/**
	 * Guards against posting the poll runnable twice; cleared when the loop stops rescheduling.
	 */
	private boolean isRunnable = false;

	public static boolean AutostartWithSystem = false;
	public static boolean OnlyOnWIFI = true;
	public static boolean OnlyOnAC = false;

	public static boolean ShowNotifications = true;

    /**
     * Prefix for CopyTorrentFiles targets; empty when the public Downloads directory cannot be
     * read.
     */
    public static String DefaultTorrentSavePath;

    static {
        try {
            DefaultTorrentSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        } catch (Exception e) {
            DefaultTorrentSavePath = "";
        }
    }

    public static int ListenPort = 54312;
    public static int UploadLimit = 0;
    public static int DownloadLimit = 0;
    public static boolean UPNP = true;
    public static boolean LSD = true;
    public static boolean NATPMP = true;

    public static int StorageModeCompactMB = 750;

	/**
	 * Fallback result of CopyTorrentFiles; RemoveTorrent resets it to "undefined".
	 */
	public static String TorrentFullFileName = "undefined";
	public static String TorrentTorrentSavePath = "undefined";

	private static boolean isInit = false;

	/**
	 * init calls this method itself; because init sets isInit first, the nested init call returns
	 * at once.
	 */
	public static void setSession(Context applicationContext) {
		BrimevoDownloadService.init(applicationContext);
        libTorrent.SetSession(MediaGetPreferences.getListenPort(applicationContext),
                MediaGetPreferences.getUploadLimit(applicationContext),
                MediaGetPreferences.getDownloadLimit(applicationContext));
	}

	public static void setSessionOptions(Context applicationContext) {
		BrimevoDownloadService.init(applicationContext);
		libTorrent.SetSessionOptions(MediaGetPreferences.getLSD(applicationContext),
                MediaGetPreferences.getUPNP(applicationContext),
                MediaGetPreferences.getNATPMP(applicationContext));
	}

	private static ArrayList<OnListChangeListener> mListChangeListeners = new ArrayList<>();
	/**
	 * Does nothing when the main activity is gone, has no bound service, or the loop is already
	 * running. The interval is reset even then.
	 */
	public static void startLoop() {
		mRefreshListTime = 1000;
		MainActivity mainActivity = BrimevoApplication.getMainActivity();
		if (mainActivity != null) {
			BrimevoDownloadService torrentService = mainActivity.getTorrentService();
			if (torrentService != null && !torrentService.isRunnable) {
				Utils.log("torrent service started");
				torrentService.isRunnable = true;
				torrentService.mHandler.post(torrentService.mRunnable);
			}
		}
	}

	/**
	 * No duplicate check: a listener added twice is called twice, and one remove drops only one of
	 * those entries.
	 */
	public static void addListChangeListener(OnListChangeListener listener) {
		mListChangeListeners.add(listener);
	}

	public static void removeListChangeListener(OnListChangeListener listener) {
		mListChangeListeners.remove(listener);
	}

	/**
	 * Listeners must not add or remove listeners inside onChange; the enhanced for over an
	 * ArrayList would throw ConcurrentModificationException.
	 */
	private static void callListChangeListeners() {
		for (OnListChangeListener listener : mListChangeListeners) {
			listener.onChange();
		}
	}

	@Override
	public void onCreate() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		torrent_state_names = getResources().getStringArray(R.array.torrent_state_names);
		// The engine must be initialised before the poll or the restore below touch it.
		BrimevoDownloadService.init(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctxt, Intent intent) {
				// A missing status extra gives -1, which counts as not charging.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			}
		};

		// The no-argument Handler binds to the thread running onCreate, so every poll runs on that
		// thread.
		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// With no Wi-Fi network info, wifi is null; the resulting exception reaches
					// the catch below, which still reschedules the poll.
					NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					boolean isDownloadOnlyOnWifi = MediaGetPreferences.getOnlyOnWifi(getApplicationContext());
					boolean isDownloadOnlyOnCharge = MediaGetPreferences.getOnlyOnAC(getApplicationContext());
					boolean isWIFIConnected = wifi.isConnected();
					// Torrents run only where both the Wi-Fi and the charger rule allow it.
					boolean isAllowed = (!isDownloadOnlyOnWifi || isWIFIConnected) && (!isDownloadOnlyOnCharge || isCharging);
					int state;
					int activeTorrentCount = 0;
					long[] stat;
					// A copy: showNotifications removes a finished torrent from torrentsDb.
					for (MediaGetTorrentContainer tempContainer : new ArrayList<>(torrentsDb)) {
						// Синхронизируемся с библиотекой и с возможностью ее работы
						if (!isAllowed) {
							if (tempContainer.CtrlState != MediaGetTorrentContainer.TorrentState.Paused) {
								tempContainer.Pause(true);
							}
						} else {
							// Only torrents these rules paused are resumed, so ones the
							// user paused stay paused.
							if (tempContainer.isPausedDueWiFiTrouble) {
								tempContainer.Resume(true);
							}
						}
						// The engine is addressed by ContentName, not by the torrent file path.
						tempContainer.ProgressSize = libTorrent.GetTorrentProgressSize(tempContainer.ContentName);
						tempContainer.Progress = libTorrent.GetTorrentProgress(tempContainer.ContentName);

						// The previous state is kept to detect transitions; a restored torrent
						// starts from its saved state.
						state = tempContainer.State;
						tempContainer.State = libTorrent.GetTorrentState(tempContainer.ContentName);

						if (state != tempContainer.State) {
							// Пришли статусы с библиотеки отличные от уже имеющихся
							if (tempContainer.State >= 0) {
								// For finished or seeding torrents this removes the container from
								// torrentsDb and saves the table. The rest of this pass still
								// updates the detached object.
								showNotifications(tempContainer);
								// Перезаписываем торрент в базе когда он изменил свой статус
								saveTorrentsToDB(BrimevoDownloadService.this);
							}
						}

						if (state == TORRENT_STATE_DOWNLOADING && tempContainer.State != TORRENT_STATE_FINISHED) {
							if (tempContainer.State == TORRENT_STATE_SEEDING) {
								//Обработка если торрент раздает.
							}
						}
						// The loop keeps rescheduling while at least one torrent is not paused or
						// waits for Wi-Fi; once all are paused by hand it stops and startLoop has
						// to restart it.
						if (tempContainer.State != TORRENT_STATE_PAUSED || tempContainer.isPausedDueWiFiTrouble) {
							++activeTorrentCount;
						}

						// The array order is download rate, upload rate, uploaded bytes, seeds,
						// peers.
						stat = libTorrent.GetTorrentStatusArray(tempContainer.ContentName);
						tempContainer.DownloadRate = stat[0];
						tempContainer.UploadRate = stat[1];
						tempContainer.UploadedSize = stat[2];
						tempContainer.NumSeeds = stat[3];
						tempContainer.NumPeers = stat[4];
						// Zero seeds leave Ratio at its previous value instead of dividing by
						// zero.
						if (tempContainer.NumSeeds != 0) {
							tempContainer.Ratio = tempContainer.NumPeers / tempContainer.NumSeeds;
						}
						// Magnet torrents only refresh TotalSize, through SavePath and Name; their
						// per-file arrays are not updated here.
						if (tempContainer.isMagnetLink)
							tempContainer.TotalSize = libTorrent.GetTorrentSizeByHandle(tempContainer.SavePath, tempContainer.Name);
						else
						{
							tempContainer.ActualTotalSize = libTorrent.GetActualTorrentSizeInBytes(tempContainer.ContentName);

                            tempContainer.filesPrioritys = libTorrent.GetTorrentFilesPriority(tempContainer.ContentName);
                            tempContainer.filesNames = libTorrent.GetTorrentFilesPath(tempContainer.ContentName);
                            tempContainer.filesTotalSizes = libTorrent.GetTorrentFilesSize(tempContainer.ContentName);
                            tempContainer.filesDownloadedSizes = libTorrent.GetTorrentFilesProgress(tempContainer.ContentName);
                            // Runs after the per-file arrays are refreshed, since it is called on
                            // the container that holds them.
                            tempContainer.updateActualDownloadingSize();
                        }
					}
					// Example: three torrents all paused by hand give a count of 0, so the loop
					// ends until startLoop or AddTorrent restarts it.
					if (activeTorrentCount > 0) {
						mHandler.postDelayed(this, mRefreshListTime);
					} else {
						isRunnable = false;

						Utils.log("torrent service stopped");
					}
				}
				catch (Exception e) {
                    e.printStackTrace();
					// Any exception keeps the loop alive and leaves isRunnable true.
					mHandler.postDelayed(this, mRefreshListTime);
                }
			}
		};
		// Started directly here rather than through startLoop, which reaches the service through
		// the main activity.
		isRunnable = true;
		Utils.log("torrent service started");
		mHandler.post(mRunnable);

		// Unfinished torrents of the last run come back at service start.
		restoreTorrentsFromDB(this);

		if (false) {
			mnHandler = new Handler();

			mnRunnable = new StatusNotificationUpdater(this);

			mnHandler.postDelayed(mnRunnable, mRefreshListTime*5);
		}
	}

	/*
	 * Mandatory Initialization, since Libtorrent engine using Application Path
	 * to operate
	 */
    private static void init(Context context) {
		// The engine path is the app's external files directory, or the internal files directory
		// when external storage is unavailable, with a trailing slash.
		if (!isInit) {
			File externalDir = context.getExternalFilesDir(null);
			String initPath = (externalDir == null ? context.getFilesDir().getAbsolutePath() : externalDir.getAbsolutePath()) + "/";

			libTorrent.InitLibtorrent(initPath);

			// Set before setSession and setSessionOptions, which call init again; otherwise they
			// would recurse.
			isInit = true;

			setSession(context.getApplicationContext());
			setSessionOptions(context.getApplicationContext());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mStartId = startId;

		showMainNotification();

		// Session limits and options are re-read from preferences on every start command.
		setSession(getApplicationContext());
		setSessionOptions(getApplicationContext());
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
		// after registering.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// If we get killed, after returning from here, restart
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The loop is stopped first so it cannot change torrentsDb while the table is written.
		mHandler.removeCallbacks(mRunnable);
		if (mnHandler != null) {
			mnHandler.removeCallbacks(mnRunnable);
		}

		saveTorrentsToDB(getApplicationContext());

		// onStartCommand may never have registered the receiver, so unregisterReceiver can throw
		// and is guarded.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception ignored) {}

		hideAllNotification();

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// Returning true makes the system call onRebind when a client binds again.
		return true;
	}

	void StopServiceSelf() {
		hideAllNotification();

		if (mStartId > 0) {
			// stopSelf(startId) stops the service only when mStartId is the latest start id.
			stopSelf(mStartId);
		}
	}

	public void showMainNotification() {
	}

    /**
     * Acts only on finished or seeding torrents. It notifies, removes the torrent from the list
     * and engine while keeping its content, then saves it as a collection model.
     */
    public void showNotifications(MediaGetTorrentContainer torrentContainer) {
        if (torrentContainer.State != TORRENT_STATE_FINISHED && torrentContainer.State != TORRENT_STATE_SEEDING)
            return;
        // When disabled, only the notification is skipped; the removal and the collection save
        // below still run.
        boolean isNotificationShown = MediaGetPreferences.getShowNotifications(this);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, TORRENTS_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(torrentContainer.ContentName)
                .setContentText(torrent_state_names[torrentContainer.State])
                .setNumber(mNotificationsId++)
                .setAutoCancel(true);

        try {
            // A failure here leaves the notification without a tap action; it is still built and
            // shown.
            Uri selectedUri = Uri.parse(Utils.addSeparatorToPath(torrentContainer.SavePath));
            Intent selectIntent = new Intent(Intent.ACTION_GET_CONTENT);
            selectIntent.setDataAndType(selectedUri, "resource/folder");

            PendingIntent contentIntent = PendingIntent.getActivity(this,
            0, selectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

		// The id persists in default preferences and grows on every call, even with notifications
		// off, so new notifications never replace older ones.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int id = prefs.getInt("push_notification_id", 0);
		prefs.edit().putInt("push_notification_id", id + 1).apply();

        Notification notification = notificationBuilder.build();

        if (isNotificationShown) {
            // Channels exist only from Android O; creating an existing channel again has no
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(TORRENTS_CHANNEL_ID, getString(R.string.service_label), NotificationManager.IMPORTANCE_DEFAULT));
            }
            mNotificationManager.notify(id, notification);
        }

		// Read before the engine drops the torrent: one that finished within a single poll has no
		// size yet, and the collection row would show 0 bytes.
		torrentContainer.ActualTotalSize = libTorrent.GetActualTorrentSizeInBytes(torrentContainer.ContentName);

        //удаление из ДМ
		RemoveTorrent(this, torrentContainer.Name, 0);

		//сохранение в коллекцию
		TorrentModel torrentModel = new TorrentModel(torrentContainer);
		Model.updateOrInsertModelInDb(torrentModel, this);
		// Called after the insert or update so observers see the stored row.
		TorrentModel.change();
    }

	public void hideStatusNotification() {
		mNotificationManager.cancel(NOTIFICATION_STATUS);
	}

	public void hideAllNotification() {
		mNotificationManager.cancelAll();
	}


	/**
	 * Reads every row into a map keyed by torrent file path, so rows sharing a path collapse into
	 * the last one. It empties the table before re-adding, because each AddTorrent rewrites the
	 * table. Paused torrents are re-added paused at once; the rest go to a dialog.
	 */
	public static void restoreTorrentsFromDB(final Context context) {
		final HashMap<String, MediaGetTorrentContainer> map = new HashMap<>();
		TorrentsSQLHelper torrentCardsDB = new TorrentsSQLHelper(context);

		try {
			SQLiteDatabase db = torrentCardsDB.getReadableDatabase();
			Cursor cursor = db.query("torrents", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				// Placeholder strings; every field used later is overwritten from the row.
				MediaGetTorrentContainer torrentContainer = new MediaGetTorrentContainer("","","");

				torrentContainer.Progress = cursor.getInt(cursor.getColumnIndex("progress"));
				torrentContainer.ProgressSize = cursor.getLong(cursor.getColumnIndex("progress_size"));
				torrentContainer.StorageMode = cursor.getInt(cursor.getColumnIndex("storage_mode"));
				torrentContainer.addType = cursor.getString(cursor.getColumnIndex("add_type"));
				torrentContainer.SavePath = cursor.getString(cursor.getColumnIndex("save_path"));
				torrentContainer.Name = cursor.getString(cursor.getColumnIndex("file"));
				torrentContainer.ContentName = cursor.getString(cursor.getColumnIndex("content_name"));
				// Per-file priorities are passed back to AddTorrent so the user's file choices
				// survive a restart.
				torrentContainer.filesPrioritys = cursor.getBlob(cursor.getColumnIndex("files_prioritys"));
				torrentContainer.State = cursor.getInt(cursor.getColumnIndex("state"));

				map.put(torrentContainer.Name, torrentContainer);
			}
			cursor.close();
		} catch (Exception e) {
			Utils.printStackTrace(e);
		}
		torrentCardsDB.close();

		torrentCardsDB = new TorrentsSQLHelper(context);

		try {
			SQLiteDatabase db = torrentCardsDB.getWritableDatabase();
			// Emptied here because AddTorrent rebuilds the table from torrentsDb as each torrent
			// is re-added.
			db.delete("torrents", null, null);
		} catch (Exception e) {
			Utils.printStackTrace(e);
		}
		torrentCardsDB.close();

		if (map.size() == 0) return;

		HashMap<String, MediaGetTorrentContainer> onlyPausedMap = new HashMap<>();
		for (String key : map.keySet()) {
			MediaGetTorrentContainer torrentContainer = map.get(key);
			// Only the state column decides; is_paused is written by saveTorrentsToDB but not read
			// back.
			if (torrentContainer.State == TORRENT_STATE_PAUSED) {
				onlyPausedMap.put(key, torrentContainer);
			}
		}
		for (String key : onlyPausedMap.keySet()) {
			map.remove(key);
			MediaGetTorrentContainer torrentContainer = onlyPausedMap.get(key);
			// Every entry in this map is paused, so the isPaused argument is always 1.
			AddTorrent(context.getApplicationContext(), torrentContainer.Name, torrentContainer.Progress, torrentContainer.ProgressSize, torrentContainer.StorageMode, torrentContainer.SavePath, torrentContainer.filesPrioritys, torrentContainer.State == TORRENT_STATE_PAUSED ? 1 : 0, torrentContainer.addType);
		}

		// The map now holds only torrents that were not paused.
		RestoreTorrentDialog.show(context, map, new RestoreTorrentDialog.OnRestoreTorrentDialogListener() {
			@Override
			public void onOk(HashMap<String, MediaGetTorrentContainer> files) {
				for (String key : map.keySet()) {
					// Torrents ticked in the dialog resume (isPaused 0); the others are re-added
					// paused.
					boolean isRestored = files.containsKey(key);

					MediaGetTorrentContainer torrentContainer = map.get(key);
					AddTorrent(context.getApplicationContext(),
							torrentContainer.Name, torrentContainer.Progress,
							torrentContainer.ProgressSize, torrentContainer.StorageMode,
							torrentContainer.SavePath, torrentContainer.filesPrioritys,
							isRestored ? 0 : 1, torrentContainer.addType
					);
				}
			}
			@Override
			public void onCancel() {
				for (String key : map.keySet()) {
					MediaGetTorrentContainer torrentContainer = map.get(key);
					AddTorrent(context.getApplicationContext(),
							torrentContainer.Name, torrentContainer.Progress,
							torrentContainer.ProgressSize, torrentContainer.StorageMode,
							torrentContainer.SavePath, torrentContainer.filesPrioritys,
							1, torrentContainer.addType
					);
				}
			}
		});
	}

	/**
	 * Rewrites the whole table from torrentsDb, skipping finished and seeding torrents. With no
	 * transaction, an exception after the delete leaves only the rows inserted so far.
	 */
	private static void saveTorrentsToDB(Context context) {
		TorrentsSQLHelper torrentCardsDB = new TorrentsSQLHelper(context);

		try {
			SQLiteDatabase db = torrentCardsDB.getWritableDatabase();

			// One ContentValues is reused; each row puts every key again, so no value from the
			// previous torrent carries over.
			ContentValues newValues = new ContentValues();

			db.delete("torrents", null, null);

			for (MediaGetTorrentContainer tc : torrentsDb) {
				//не сохраняем в БД завершенные(finished, seeding) торренты
				if ((tc.State != TORRENT_STATE_FINISHED) && (tc.State != TORRENT_STATE_SEEDING)) {
					newValues.put("progress", tc.Progress);
					newValues.put("progress_size", tc.ProgressSize);
					newValues.put("storage_mode", tc.StorageMode);
					newValues.put("add_type", tc.addType);
					newValues.put("is_paused", tc.State == TORRENT_STATE_PAUSED ? 1 : 0);
					newValues.put("save_path", tc.SavePath);
					newValues.put("file", tc.Name);
					newValues.put("content_name", tc.ContentName);
					newValues.put("magnet_link", tc.magnetLink);
					newValues.put("is_magnet", tc.isMagnetLink ? 1 : 0);
					newValues.put("files_prioritys", tc.filesPrioritys);
					newValues.put("state", tc.State);

					db.insert("torrents", null, newValues);
				}
			}
		} catch (Exception e) {
			Utils.printStackTrace(e);
		}
		torrentCardsDB.close();
	}

	/**
	 * Returns the position of the first container whose info hash matches, or -1. Containers added
	 * by AddTorrent store the hash computed with a null magnet.
	 */
	public static synchronized int isTorrentAlreadyInList(String FileName,
			String urlMagnet) {
		int resultPos = -1;

		String infoHash = libTorrent.NewGetInfoHash(FileName, urlMagnet);
		for (MediaGetTorrentContainer tc : torrentsDb) {
			if (tc.infoHash.equals(infoHash)) {
				resultPos = torrentsDb.indexOf(tc);
				break;
			}
		}
		return resultPos;
	}

	/**
	 * Asks the engine directly rather than scanning torrentsDb.
	 */
	public static boolean newIsTorrentInList(Context context, String ContentName) {
		BrimevoDownloadService.init(context);
		return libTorrent.NewIsTorrentInList(ContentName);
	}

	/**
	 * Adds nothing when the engine reports size 0 or rejects the add. storageMode -1 means choose
	 * automatically; isPaused 1 pauses the torrent right after it is listed and saved.
	 */
	public static synchronized void AddTorrent(Context context, String FileName, int progress, long progressSize, int storageMode, String savePath, byte[] filesPrioritys, int isPaused, String addType) {
		BrimevoDownloadService.init(context);

		String contentName;
		long totalSizeInBytes;
		contentName = libTorrent.GetTorrentName(FileName);
		totalSizeInBytes = libTorrent.GetTorrentSizeInBytes(FileName);
		if (totalSizeInBytes != 0) {
			if (storageMode == -1) {
				storageMode = 1;
				// The limit is 750 * 1024 * 1000 = 768,000,000 bytes: an 800,000,000-byte torrent
				// gets mode 2, a 500,000,000-byte one mode 1.
				if (totalSizeInBytes > StorageModeCompactMB * 1024
						* 1000) {
					// Если файл больше 750мб компактный режим принудительно
					storageMode = 2;
				}
			}
			if (libTorrent.AddTorrent(savePath, FileName, storageMode, filesPrioritys)) {
				MediaGetTorrentContainer tc = new MediaGetTorrentContainer(
                        FileName, contentName, progress, progressSize, totalSizeInBytes, 1, savePath);
                tc.addType = addType;
				tc.infoHash = libTorrent.NewGetInfoHash(FileName, null);

				// Without stored priorities the engine's defaults are used; the per-file arrays
				// are sized to the file count and filled by the poll loop.
				if (filesPrioritys == null)
					tc.filesPrioritys = libTorrent.GetTorrentFilesPriority(contentName);
				else
					tc.filesPrioritys = filesPrioritys;
				tc.filesNames = new String[tc.filesPrioritys.length];
				tc.filesDownloadedSizes = new long[tc.filesPrioritys.length];
				tc.filesTotalSizes = new long[tc.filesPrioritys.length];
				tc.CtrlState = MediaGetTorrentContainer.TorrentState.Started;
				torrentsDb.add(tc);
				saveTorrentsToDB(context);
                callListChangeListeners();
				if (isPaused == 1) {
					tc.Pause();
				}

				startLoop();
			}
		}
	}

	/**
	 * Removes every torrent from the engine, keeping content, and notifies listeners once per
	 * removal; the table is not rewritten.
	 */
	public synchronized void FinalRemoveTorrents() {
		while (torrentsDb.size() > 0) {
			MediaGetTorrentContainer tc = torrentsDb.get(0);
			libTorrent.RemoveTorrent(tc.ContentName, 0);
			torrentsDb.remove(0);
			callListChangeListeners();
		}
	}

	public static synchronized void RemoveTorrent(Context context, String FileName, int isDeleteContent) {
		MediaGetTorrentContainer tc;

		// Example: "/sdcard/a/b.torrent" deletes the private file "b.torrent"; a missing file is
		// not an error.
		final int index = FileName.lastIndexOf("/");
		final String localFileName = FileName.substring(index + 1);
		context.deleteFile(localFileName);

		//Удаление контента из торрентов по одному торренту.
		int i = 0;
		// Only the first container whose Name equals the path is removed; isDeleteContent is
		// handed to the engine.
		while (i < torrentsDb.size()) {
			tc = torrentsDb.get(i);
			if (tc.Name.equals(FileName)) {
				libTorrent.RemoveTorrent(tc.ContentName, isDeleteContent);
				torrentsDb.remove(i);
                callListChangeListeners();
				BrimevoDownloadService.saveTorrentsToDB(context);

				TorrentFullFileName = "undefined";

				break;
			}

			i++;
		}
	}

	public synchronized void PauseAllTorrents() {
		MediaGetTorrentContainer tc;
		// Pauses each torrent whatever its current state.
		for (int i = 0; i < torrentsDb.size(); i++) {
			tc = torrentsDb.get(i);
			tc.Pause();
		}

	}

	public synchronized void ResumeAllTorrents() {
		MediaGetTorrentContainer tc;
		for (int i = 0; i < torrentsDb.size(); i++) {
			tc = torrentsDb.get(i);
			tc.Resume();
		}

	}

	/*
	 * Копирование временного файла торрента в основную папку(Torrent file copy)
	 */
	public String CopyTorrentFiles(String newName, String oldName) {
		String newFileName;
		File newFile, oldFile;
		String result;
		result = TorrentFullFileName;
		try {
            URI torrentFullName = new URI(DefaultTorrentSavePath + newName);

            // getPath returns the decoded path, so percent escapes in newName become plain
            // characters.
            newFileName = torrentFullName.getPath();
            if (newFileName != null) {
                newFile = new File(newFileName);
                oldFile = new File(oldName);
                if ((newFile != null) && (oldFile != null)) {
                    if (CopyFile(oldFile, newFile)) {
                        result = newFileName;
                    }
                }
            }
        } catch (Exception e) {
        }
		return result;
	}

	private boolean CopyFile(File oldFile, File newFile) {
		boolean result = false;
		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			fi = new FileInputStream(oldFile);
			fo = new FileOutputStream(newFile);
			int count = 0;
			// Copies in 32 KB chunks until read signals end of file.
			byte[] buffer = new byte[32768];
			while ((count = fi.read(buffer)) > 0) {
				fo.write(buffer, 0, count);
			}
			fo.close();
			fi.close();
			// True only when every write and both closes succeeded; the finally block closes again
			// on failure paths.
			result = true;
		} catch (Exception e) {
			Utils.printStackTrace(e);
		} finally {
			try {
				if (fo != null) fo.close();
			} catch (Exception ignored) {}
			try {
				if (fi != null) fi.close();
			} catch (Exception ignored) {}
		}
		return result;
	}

	public void DeleteFile(String FullFileName) {
		File file;

		try {
			file = new File(FullFileName);
			// The boolean result is ignored, so a failed delete goes unreported.
			file.delete();
		} catch (Exception e) {
		}

	}

	/**
	 * Linear search returning the first container with this ContentName, or null.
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
		// This and the next few helpers call the engine without init, so init must already have
		// run.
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

	public static String TorrentFromMagnetX(String path, String UrlMagnet) {
		return libTorrent.TorrentFromMagnetX(path, UrlMagnet);
	}

	public static synchronized ArrayList<MediaGetTorrentContainer> getTorrentsList() {
		// Returns the live list, not a copy; synchronized covers only fetching the reference.
		return torrentsDb;
	}

	/**
	 * These three helpers run init first, so they work before the service has started.
	 */
	public static String GetTorrentContentNameByFile(Context context, String torrentFile) {
        init(context);
		return libTorrent.GetTorrentName(torrentFile);
	}

    public static long GetTorrentSizeByFile(Context context, String torrentFile) {
        BrimevoDownloadService.init(context);
        return libTorrent.GetTorrentSizeInBytes(torrentFile);
    }

    /*
    * Получение списка файлов в торрент файле
    */
    public static String GetTorrentFilesByFile(Context context, String torrentFile) {
        BrimevoDownloadService.init(context);
        return libTorrent.GetTorrentFiles(torrentFile);
    }

    /**
     * Returns a fraction from 0 to 1, e.g. 512 of 2048 bytes gives 0.25; a zero total gives 0.
     * position must lie within the per-file arrays.
     */
    public static float getFileProgress(MediaGetTorrentContainer tc, int position) {
		float downloaded = tc.filesDownloadedSizes[position];
		float total = tc.filesTotalSizes[position];
		return total > 0 ? downloaded / total : 0;
	}

    public static boolean isEnabled(Context context) {
	    // The preference defaults to enabled.
	    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isTorrentEnabled", true);
    }

    public static void setIsEnabled(Context context, boolean enabled) {
		// The write and the analytics event happen only when the value changes.
		if (enabled == isEnabled(context)) return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("isTorrentEnabled", enabled).apply();
		BrimevoApplication.analyticsUserEvent("torrent_mode", enabled ? "on" : "off");
	}
}
