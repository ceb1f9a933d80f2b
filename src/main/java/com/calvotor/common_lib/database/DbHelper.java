/*
 * Gives out one shared SQLiteOpenHelper whose database file is deleted and rebuilt when the stored
 * schema version differs from CommonDbProvider.DATABASE_VERSION. getInstance checks the version
 * kept in default shared preferences before the first helper is built. onCreate then builds every
 * table through Model. onOpen compares a schema hash from Model with the stored one and asks Model
 * to update the tables when it has changed.
 */
package com.calvotor.common_lib.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.calvotor.common_lib.utils.Utils;

import java.io.File;

public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper databaseOpenHelper = null;

    public static DbHelper getInstance(Context context) {
        if (databaseOpenHelper == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // When no version is stored the default 1 is used, so with DATABASE_VERSION 3 the file
            // is deleted and 3 is saved, and the next open runs onCreate on an empty database.
            int oldDBVersion = pref.getInt("DB_VERSION", 1);
            if (CommonDbProvider.DATABASE_VERSION != oldDBVersion) {
                pref.edit().putInt("DB_VERSION", CommonDbProvider.DATABASE_VERSION).apply();
                deleteDBFile(context);
            }
            databaseOpenHelper = new DbHelper(context);
        }
        return databaseOpenHelper;
    }

    private static void deleteDBFile(Context context) {
        File extFile = new File(context.getApplicationInfo().dataDir + File.separator + "databases");
        if (!extFile.exists()) {
            return;
        }
        File db = new File(extFile, CommonDbProvider.DATABASE_NAME);
        db.delete();
    }

    private Context mContext;

    private DbHelper(final Context context) {
        super(context, CommonDbProvider.DATABASE_NAME, null, CommonDbProvider.DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Model.createAllTables(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String dbHash = pref.getString("DB_HASH", "");
        String newDbHash = Model.getDBHash();
        // A null hash from Model skips the check and leaves the stored hash as it was; otherwise a
        // hash that differs from the stored one is saved and triggers the table update.
        if (newDbHash != null) {
            if (!Utils.isStringsEquals(dbHash, newDbHash)) {
                pref.edit().putString("DB_HASH", newDbHash).apply();
                Model.updateAllTables(db);
            }
        }
    }

}
