package com.calvotor.common_lib.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * ContentProvider behind every Model. A subclass sets the statics below in its static block; the
 * table of content://AUTHORITY/table is the one of the model at that index of MODELS_CLASSES.
 * Every change notifies the table's uri, and every query cursor watches it, so loaders reload.
 */
public abstract class CommonDbProvider extends ContentProvider {

    public static int DATABASE_VERSION;
    public static String AUTHORITY;
    public static String DATABASE_NAME;
    public static List<Class<? extends Model>> MODELS_CLASSES;

    /**
     * Built in onCreate, since the statics are set by the subclass's static block, which runs
     * after this class is initialised.
     */
    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mUriMatcher = Model.buildUriMatcher();
        return true;
    }

    private String getTable(Uri uri) {
        int code = mUriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return Model.getTableByUriMatcher(code);
    }

    private SQLiteDatabase getDatabase() {
        return DbHelper.getInstance(getContext()).getWritableDatabase();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + getTable(uri);
    }

    /**
     * sortOrder may carry a LIMIT ("count DESC limit 50").
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = getDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Answers uri/rowId, or null when the row could not be inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = getDatabase().insert(getTable(uri), null, values);
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Answers the number of rows changed; 0 tells Model to insert instead.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * The whole batch is one transaction: an operation that fails undoes the ones before it.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }
}
