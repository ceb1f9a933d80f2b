package com.brimevo.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The sync store: `entries` holds one row per sync entity, with the columns SyncDataContract's
 * syncToSql writes and sqlToSync reads; `gu_states` holds the get-updates token of each datatype,
 * whose field number is the row id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Server rows keep the server's id, local rows a negative one, so _id is given, not
        // generated.
        db.execSQL("CREATE TABLE entries ("
                + "_id INTEGER PRIMARY KEY, "
                + "parent_id INTEGER, "
                + "version INTEGER, "
                + "mtime INTEGER, "
                + "ctime INTEGER, "
                + "name TEXT, "
                + "server_defined_unique_tag TEXT, "
                + "position_in_parent INTEGER, "
                + "deleted INTEGER DEFAULT 0, "
                + "originator_cache_guid TEXT, "
                + "originator_client_item_id TEXT, "
                + "specifics BLOB, "
                + "folder INTEGER DEFAULT 0, "
                + "client_defined_unique_tag TEXT, "
                + "unique_position BLOB, "
                + "datatype INTEGER, "
                + "dirty INTEGER DEFAULT 0, "
                + "encrypted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE gu_states ("
                + "_id INTEGER PRIMARY KEY, "
                + "token BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The store is a copy of the server's data: a new schema starts empty and syncs again.
        db.execSQL("DROP TABLE IF EXISTS entries");
        db.execSQL("DROP TABLE IF EXISTS gu_states");
        onCreate(db);
    }
}
