package com.obsatec.android.torrents;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the unfinished torrents, one row per torrent in the "torrents" table, that
 * BrimevoDownloadService rewrites on every change and reads back at start.
 */
public class TorrentsSQLHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "torrents.db";
	private static final int DATABASE_VERSION = 1;

	public TorrentsSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE torrents ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "progress INTEGER, "
				+ "progress_size INTEGER, "
				+ "storage_mode INTEGER, "
				+ "add_type TEXT, "
				+ "is_paused INTEGER, "
				+ "save_path TEXT, "
				+ "file TEXT, "
				+ "content_name TEXT, "
				+ "magnet_link TEXT, "
				+ "is_magnet INTEGER, "
				+ "files_prioritys BLOB, "
				+ "state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS torrents");
		onCreate(db);
	}
}
