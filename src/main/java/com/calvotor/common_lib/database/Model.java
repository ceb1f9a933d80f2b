/*
 * Maps a subclass's declared column list onto a positional Object array and converts that array to
 * and from SQLite cursors, ContentValues, Parcels and SQL schema statements. Subclasses supply
 * getFields and getTable; slot 0 of values is always the row id, and -1 there marks a model not
 * yet stored. The static helpers create a throwaway instance of a model class through its
 * no-argument constructor to learn its table, then read and write rows through the content
 * resolver under CommonDbProvider.AUTHORITY. CommonDbProvider.MODELS_CLASSES drives table
 * creation, column migration, URI matcher codes and the schema hash, and its list order is the URI
 * code. Most helpers catch exceptions, print them through Utils.printStackTrace and return an
 * empty or default result instead of throwing.
 */
package com.calvotor.common_lib.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvotor.common_lib.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses need a public no-argument constructor, because every static helper builds instances
 * with newInstance, and getFields must return the same columns in the same order on every call,
 * since values is indexed by position.
 */
public abstract class Model implements Parcelable {

    /**
     * Each constant fixes both the Java object kept in values and the SQLite column type chosen by
     * getType: BOOLEAN is stored as integer 0 or 1, DATE as text holding epoch milliseconds,
     * ARRAY_OF_STRING as text joined with ';', BLOB as raw bytes.
     */
    public enum Types {
        INT,
        LONG,
        STRING,
        BOOLEAN,
        FLOAT,
        DOUBLE,
        DATE,
        ARRAY_OF_STRING,
        BLOB
    }

    public static class ModelException extends Exception {
        public ModelException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * One column of the schema; the two-argument constructor leaves the column unindexed.
     * buildIndexFieldsString ignores isIndex on position 0, while updateAllTables reads it for
     * every position.
     */
    public static class ModelField {
        String columnName;
        Types columnType;
        boolean isIndex;

        public ModelField(String columnName, Types columnType, boolean isIndex) {
            this.columnName = columnName;
            this.columnType = columnType;
            this.isIndex = isIndex;
        }

        public ModelField(String columnName, Types columnType) {
            this.columnName = columnName;
            this.columnType = columnType;
            this.isIndex = false;
        }
    }

    /**
     * One slot per getFields entry in the same order; slot 0 is the id and the rest hold the Java
     * types listed for Types.
     */
    protected Object[] values;
    /**
     * init sets this to true. While true, an id of -1 is left out of inserts so the database
     * assigns it, and buildCreateString marks the id column autoincrement.
     */
    protected boolean IS_AUTOINCREMENT;

    public abstract ModelField[] getFields();

    public abstract String getTable();

    /**
     * Paired with getSelectionArgs to find this model's row for updates; an override of one needs
     * a matching override of the other so the number of '?' marks equals the number of arguments.
     */
    protected String getSelection() {
        return "_id=?";
    }

    /**
     * init runs inside the superclass constructor, before subclass field initializers, so
     * getFields must not depend on subclass instance fields.
     */
    public Model() {
        init();
    }

    /**
     * init runs first so values has the right length and defaults before readFromParcel overwrites
     * every slot.
     */
    public Model(Parcel p) {
        init();
        readFromParcel(p);
    }

    public void init() {
        IS_AUTOINCREMENT = true;
        values = new Object[getFields().length];
        // The -1 sentinel is stored as an Integer; buildContentValues casts slot 0 to Integer to
        // test for it.
        values[0] = -1;

        for (int i = 1; i < getFields().length; i++) {
            switch (getFields()[i].columnType) {
                case INT:
                    values[i] = 0;
                    break;
                case LONG:
                    values[i] = 0;
                    break;
                case STRING:
                    values[i] = "";
                    break;
                case BOOLEAN:
                    values[i] = false;
                    break;
                case FLOAT:
                    values[i] = (float) 0;
                    break;
                case DOUBLE:
                    values[i] = (double) 0;
                    break;
                case DATE:
                    // DATE slots start at epoch millisecond 0 rather than null, so
                    // buildContentValues and writeToParcel can call getTime on them.
                    values[i] = longToDate((long) 0);
                    break;
                case ARRAY_OF_STRING:
                    values[i] = new ArrayList<String>();
                    break;
                case BLOB:
                    // BLOB slots start null, so isValid stays false for a fresh model until every
                    // BLOB field is set.
                    values[i] = null;
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
    }

    /**
     * Several Types share a declared type, so the Java type cannot be recovered from the SQL
     * column; readFromCursor relies on getFields for that.
     */
    static private String getType(Types fieldType) {
        switch (fieldType) {
            case INT:
                return "integer";
            case LONG:
                return "long";
            case STRING:
                return "text";
            case BOOLEAN:
                return "integer";
            case FLOAT:
                return "real";
            case DOUBLE:
                return "real";
            case DATE:
                return "text";
            case ARRAY_OF_STRING:
                return "text";
            case BLOB:
                return "blob";
            default:
                throw new IllegalStateException("Wrong type");
        }
    }

    /**
     * Walks from the last slot down to 1 and skips the id. Any null slot makes it false, including
     * STRING slots that readFromCursor filled from SQL NULL.
     */
    public boolean isValid() {
        for (int i = getFields().length - 1; i > 0; i--) {
            if (values[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The path segment is the bare table name, which is the pattern buildUriMatcher registers for
     * each model class.
     */
    public Uri buildUri() {
        return Uri.parse("content://" + CommonDbProvider.AUTHORITY + "/" + getTable());
    }

    public static Uri buildUri(String table) {
        return Uri.parse("content://" + CommonDbProvider.AUTHORITY + "/" + table);
    }


    public static <T extends Model> ModelCursorLoader<T> getLoader(Context context, Class<T> type) {
        return getLoader(context, type, null, null, null);
    }

    public static <T extends Model> ModelCursorLoader<T> getLoader(Context context, Class<T> type, String selection, String sortOrder) {
        return getLoader(context, type, selection, null, sortOrder);
    }

    /**
     * An instance is built only to learn the table URI; a null projection asks for all columns.
     * Returns null if type cannot be instantiated or the loader cannot be built.
     */
    public static <T extends Model> ModelCursorLoader<T> getLoader(Context context, Class<T> type, String selection, String[] selectionArgs, String sortOrder) {
        try {
            T instance = type.newInstance();
            Uri uri = instance.buildUri();
            return new ModelCursorLoader<T>(context, uri, null, selection, selectionArgs, sortOrder, new ModelCreator<T>(type));
        } catch (Exception e) {
            Utils.printStackTrace(e);
            return null;
        }
    }

    /**
     * Every insert targets the first model's table, so all models must share one table. The
     * inserts go in one batch; the generated ids are not written back into the models, and a batch
     * failure is only printed.
     */
    public static <T extends Model> void putModelsToDB(ArrayList<T> models, Context context) {
        if (models == null || models.size() == 0) {
            return;
        }
        Uri uri = buildUri(models.get(0).getTable());
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        for (Model mdl : models) {
            ContentValues values = mdl.buildContentValues();
            operationList.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }

        try {
            context.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, operationList);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Renders slot 0 as text, so an unsaved model gives "-1" and matches no autoincrement row.
     */
    protected String[] getSelectionArgs() {
        return new String[]{
                String.valueOf(values[0])};
    }


    /**
     * Returns the new row id parsed from the last segment of the URI the insert returns, e.g.
     * ".../table/42" gives 42; returns -1 for a null model or any failure. Only an Integer id slot
     * gets the new value; String and Long ids stay as they were.
     */
    public static <T extends Model> int insertModelInDb(T model, Context activity) {
        if (model == null) {
            return -1;
        }
        int result = -1;

        Uri uri = buildUri(model.getTable());

        try {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            operationList.add(ContentProviderOperation
                    .newInsert(uri)
                    .withValues(model.buildContentValues())
                    .build());

            ContentProviderResult[] res = activity.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, operationList);
            if (res != null && res.length > 0) {
                result = Integer.decode(res[0].uri.getLastPathSegment());
                if (model.values[0] instanceof Integer) {
                    model.values[0] = result;
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return result;
    }

    public static <T extends Model> void updateOrInsertModelInDb(T model, Context activity) {
        updateOrInsertModelInDbEx(model, activity, null);
    }

    /**
     * Tries an update first, limited by getSelection and getSelectionArgs and leaving out
     * exceptColumns. When the update changes no rows, it inserts the full model; exceptColumns
     * does not apply to that insert. The update and the insert go to the resolver as two separate
     * batches.
     */
    public static <T extends Model> void updateOrInsertModelInDbEx(T model, Context activity, HashSet<String> exceptColumns) {
        if (model == null) {
            return;
        }
        Uri uri = buildUri(model.getTable());

        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
        opList.add(ContentProviderOperation
                .newUpdate(uri)
                .withSelection(model.getSelection(), model.getSelectionArgs())
                .withValues(model.buildContentValues(exceptColumns)).build());
        try {
            ContentProviderResult[] res = activity.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, opList);
            if (res != null && res.length > 0) {
                ArrayList<ContentProviderOperation> firstInsertList = new ArrayList<ContentProviderOperation>();
                // The batch holds one update, so at most one insert is queued here.
                for (ContentProviderResult r : res) {
                    if (r.count == 0) {
                        firstInsertList.add(ContentProviderOperation
                                .newInsert(uri)
                                .withValues(model.buildContentValues())
                                .build());
                    }
                }
                if (firstInsertList.size() > 0) {
                    ContentProviderResult[] insertResult = activity.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, firstInsertList);
                    if (insertResult != null && insertResult.length > 0) {
                        int id = Integer.decode(insertResult[0].uri.getLastPathSegment());
                        if (model.values[0] instanceof Integer) {
                            model.values[0] = id;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public static <T extends Model> void updateOrInsertModelsInDb(Collection<T> models, Context activity) {
        updateOrInsertModelsInDbEx(models, activity, null);
    }

    /**
     * Table URI comes from the first model, so all models must share a table. The i-th update
     * result is matched to the i-th model in iteration order, so the collection must iterate in
     * the same order on both passes and must not change in between.
     */
    public static <T extends Model> void updateOrInsertModelsInDbEx(Collection<T> models, Context activity, HashSet<String> exceptColumns) {
        if (models == null || models.size() == 0) {
            return;
        }
        try {
            Uri permanent_uri = null;
            ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
            for (Model model : models) {
                if (permanent_uri == null) {
                    permanent_uri = buildUri(model.getTable());
                }
                opList.add(ContentProviderOperation
                        .newUpdate(permanent_uri)
                        .withSelection(model.getSelection(), model.getSelectionArgs())
                        .withValues(model.buildContentValues(exceptColumns)).build());
            }
            ContentProviderResult[] res = activity.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, opList);
            if (res != null && res.length > 0) {
                ArrayList<ContentProviderOperation> firstInsertList = new ArrayList<ContentProviderOperation>();
                ArrayList<Model> newModels = new ArrayList<Model>();
                int i = 0;
                for (Model model : models) {
                    // Example: update counts 1, 0, 0 for models A, B, C queue inserts for B and C
                    // only, and newModels becomes [B, C].
                    if (i < res.length && res[i].count == 0) {
                        if (permanent_uri == null) {
                            permanent_uri = buildUri(model.getTable());
                        }
                        newModels.add(model);
                        firstInsertList.add(ContentProviderOperation
                                .newInsert(permanent_uri)
                                .withValues(model.buildContentValues())
                                .build());
                    }
                    i++;
                }
                if (firstInsertList.size() > 0) {
                    ContentProviderResult[] insertResult = activity.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, firstInsertList);
                    if (insertResult != null) {
                        i = 0;
                        for (Model model : newModels) {
                            // Insert results carry a URI and a null count, while update results
                            // carry a count; the null check keeps only insert results. The i-th
                            // insert result belongs to the i-th entry of newModels.
                            if (i < insertResult.length && insertResult[i].count == null) {
                                int id = Integer.decode(insertResult[i].uri.getLastPathSegment());
                                if (model.values[0] instanceof Integer) {
                                    model.values[0] = id;
                                }
                            }
                            i++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }


    /**
     * Runs a single update, not a query: query is the WHERE clause with param as its arguments and
     * contentValue as the new values. Returns true whenever the batch does not throw, even when no
     * row matched.
     */
    public static <T extends Model> boolean executeQuery(Context context, Class<T> type, String query, String[] param, ContentValues contentValue) {
        try {
            T instance = type.newInstance();
            Uri uri = instance.buildUri();
            ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
            opList.add(ContentProviderOperation
                    .newUpdate(uri)
                    .withSelection(query, param)
                    .withValues(contentValue).build());
            context.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, opList);
            return true;
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return false;
    }

    /**
     * For each registered class, creates its table and then its composite index. If CREATE TABLE
     * throws, that class's index is skipped and the loop moves on to the next class.
     */
    public static void createAllTables(SQLiteDatabase db) {
        for (Class<? extends Model> c : CommonDbProvider.MODELS_CLASSES) {
            try {
                Model instance = c.newInstance();
                db.execSQL(instance.buildCreateString());
                String indexString = instance.buildIndexFieldsString();
                if (indexString != null) {
                    db.execSQL(indexString);
                }
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    /**
     * Deletes every row through the resolver and keeps the tables and their schema.
     */
    public static void clearAllTables(Context activity) {
        for (Class<? extends Model> c : CommonDbProvider.MODELS_CLASSES) {
            try {
                Model instance = c.newInstance();
                deleteAllModelsFromDB(activity, instance.getClass());
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    /**
     * Schema migration: a table that is missing or shows no columns is created with its index;
     * otherwise each declared column absent from the table is added. Columns are never dropped,
     * renamed or retyped, so a changed Types value on an existing column leaves the old declared
     * type.
     */
    public static void updateAllTables(SQLiteDatabase db) {
        for (Class<? extends Model> c : CommonDbProvider.MODELS_CLASSES) {
            try {
                Model instance = c.newInstance();
                HashSet<String> colums = getTableColums(db, instance.getTable());
                // getTableColums returns null when querying the table throws, e.g. because it does
                // not exist yet.
                if (colums == null || colums.size() == 0) {
                    try {
                        db.execSQL(instance.buildCreateString());
                        String indexString = instance.buildIndexFieldsString();
                        if (indexString != null) {
                            db.execSQL(indexString);
                        }
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                    continue;
                }
                for (int i = 0; i < instance.getFields().length; i++) {
                    ModelField field = instance.getFields()[i];
                    if (!colums.contains(field.columnName)) {
                        try {
                            db.execSQL(instance.getSqlForAddColumn(i));
                            if (field.isIndex) {
                                // The single-column index is also named table_INDEX, the same name
                                // buildIndexFieldsString gives the composite index; if execSQL
                                // throws here, the error is printed and the loop continues.
                                db.execSQL(instance.getSqlForCreateIndex(i));
                            }
                        } catch (Exception e) {
                            Utils.printStackTrace(e);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    /**
     * Queries the whole table only to read its column names; a cursor reports its columns even
     * with zero rows. Any exception is swallowed and leaves the result null, and the cursor is
     * closed if one was opened.
     */
    private static HashSet<String> getTableColums(SQLiteDatabase db, String table) {
        Cursor c = null;
        HashSet<String> columNames = null;
        try {
            c = db.query(table, null, null, null, null, null, null);
            String[] colums = c.getColumnNames();
            columNames = new HashSet<String>(colums.length);
            Collections.addAll(columNames, colums);
        } catch (Exception e) {
        }
        if (c != null) {
            c.close();
        }
        return columNames;
    }

    /**
     * Each table's match code is its index in MODELS_CLASSES, and getTableByUriMatcher maps the
     * code back by the same index, so the list order must not change between building the matcher
     * and resolving codes. A class that fails to instantiate gets no URI.
     */
    public static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (int i = 0; i < CommonDbProvider.MODELS_CLASSES.size(); i++) {
            try {
                Model model = CommonDbProvider.MODELS_CLASSES.get(i).newInstance();
                matcher.addURI(CommonDbProvider.AUTHORITY, model.getTable(), i);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
        return matcher;
    }

    /**
     * Returns null when code is no valid list index, e.g. UriMatcher.NO_MATCH (-1), because the
     * failing get is caught.
     */
    public static String getTableByUriMatcher(int code) {
        try {
            Class<? extends Model> c = CommonDbProvider.MODELS_CLASSES.get(code);
            Model model = c.newInstance();
            return model.getTable();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return null;
    }

    /**
     * Reads from the first row to the last and closes the cursor on every path where it is
     * non-null. A null cursor gives an empty list. A row that buildFromCursor fails on adds a null
     * entry.
     */
    public static <T extends Model> ArrayList<T> getModelsFromCursor(Cursor c, Class<T> type) {
        ArrayList<T> answer = new ArrayList<T>();
        if (c == null) {
            return answer;
        }
        if (!c.moveToFirst()) {
            c.close();
            return answer;
        }
        do {
            T m = buildFromCursor(c, type);
            answer.add(m);
        } while (c.moveToNext());
        c.close();

        return answer;
    }

    /**
     * A null projection and selection read every column of every row; any failure gives an empty
     * list.
     */
    public static <T extends Model> ArrayList<T> getAllModelsFromDB(Context activity, Class<T> type) {
        try {
            T instance = type.newInstance();
            Cursor c = activity.getContentResolver().query(
                    instance.buildUri(), null, null, null, null);
            return getModelsFromCursor(c, type);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return new ArrayList<T>();
    }

    /**
     * Asks the provider for the single value COUNT(*) and reads it from the first row. A null
     * cursor or other failure is caught and gives 0.
     */
    public static <T extends Model> int getModelsCount(Context context, Class<T> type) {
        int result = 0;
        try {
            T instance = type.newInstance();
            Cursor c = context.getContentResolver().query(
                    instance.buildUri(), new String[]{"COUNT(*)"}, null, null, null);
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
            c.close();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return result;
    }

    /**
     * Returns the first row whose _id equals id, or null when none matches; it ignores any
     * getSelection override.
     */
    public static <T extends Model> T getModelById(Context activity, Class<T> type, String id) {
        ArrayList<T> res = getModelsByQuery(activity, type, "_id=?", new String[]{id});
        if (res != null && res.size() > 0) {
            return res.get(0);
        }
        return null;
    }

    public static <T extends Model> T getModelById(Context activity, Class<T> type, int id) {
        return getModelById(activity, type, String.valueOf(id));
    }

    public static <T extends Model> ArrayList<T> getModelsById(Context activity, Class<T> type, String id) {
        return getModelsByQuery(activity, type, "_id=?", new String[]{id});
    }

    public static <T extends Model> ArrayList<T> getModelsByQuery(Context activity, Class<T> type, String query, String[] param) {
        return getModelsByQuery(activity, type, query, param, null);
    }

    /**
     * order is passed as the SQL ORDER BY text; null leaves row order to the provider.
     */
    public static <T extends Model> ArrayList<T> getModelsByQuery(Context activity, Class<T> type, String query, String[] param, String order) {
        try {
            T instance = type.newInstance();
            Cursor c = activity.getContentResolver().query(
                    instance.buildUri(), null, query, param, order);
            return getModelsFromCursor(c, type);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return new ArrayList<T>();
    }

    /**
     * Same COUNT(*) projection as getModelsCount but limited by query and param; failures give 0.
     */
    public static <T extends Model> int countModelsByQuery(Context activity, Class<T> type, String query, String[] param) {
        int result = 0;
        try {
            T instance = type.newInstance();
            Cursor c = activity.getContentResolver().query(
                    instance.buildUri(), new String[]{"COUNT(*)"}, query, param, null);
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
            c.close();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return result;
    }

    /**
     * Deletes all rows of every registered table one class at a time, so a failure on one class
     * does not stop the rest.
     */
    public static void clearAllModels(Context activity) {
        for (Class<? extends Model> c : CommonDbProvider.MODELS_CLASSES) {
            try {
                Model instance = c.newInstance();
                activity.getContentResolver().delete(
                        instance.buildUri(), null, null);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    public static <T extends Model> void deleteAllModelsFromDB(Context activity, Class<T> type) {
        try {
            T instance = type.newInstance();
            activity.getContentResolver().delete(
                    instance.buildUri(), null, null);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Returns the number of rows the provider reports deleted, or 0 if the call throws.
     */
    public static <T extends Model> int deleteModelsByQuery(Context activity, Class<T> type, String query, String[] param) {
        int total = 0;
        try {
            T instance = type.newInstance();
            total = activity.getContentResolver().delete(
                    instance.buildUri(), query, param);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return total;
    }

    /**
     * Builds the _id argument from whichever type slot 0 holds: a String as is, a Long through
     * Long.toString, anything else through getId. It always deletes by _id, regardless of
     * getSelection.
     */
    public static void deleteModel(Context context, Model model) {
        String id;
        Object idObj = model.values[0];
        String[] ids = null;
        if (idObj instanceof String) {
            id = (String) idObj;
            ids = new String[]{id};
        } else if (idObj instanceof Long) {
            ids = new String[]{Long.toString((Long) idObj)};
        } else {
            id = Integer.toString(model.getId());
            ids = new String[]{id};
        }
        deleteModelsByQuery(context, (Class<Model>) model.getClass(), "_id=?", ids);
    }

    /**
     * other must not be null. Values are compared with equals, slot by slot; arrays by content.
     */
    public boolean isEqual(Model other) {
        // An exact class match is required, so a subclass instance never equals an instance of its
        // parent class even with identical slots.
        if (this.getClass() != other.getClass()) {
            return false;
        }
        for (int i = this.values.length - 1; i >= 0; i--) {
            if (this.values[i] == null) {
                if (other.values[i] != null) {
                    return false;
                }
            } else if (!Arrays.deepEquals(new Object[]{this.values[i]}, new Object[]{other.values[i]})) {
                return false;
            }
        }
        return true;
    }

    /**
     * Order-sensitive: two null lists are equal, one null list is not, and element i is compared
     * only with element i. A null element in arr1 makes isEqual throw.
     */
    public static <T extends Model> boolean isArraysEqual(ArrayList<T> arr1, ArrayList<T> arr2) {
        if (arr1 == null) {
            return arr2 == null;
        }
        if (arr2 == null) {
            return false;
        }
        if (arr1.size() != arr2.size()) {
            return false;
        }
        for (int i = arr1.size() - 1; i >= 0; i--) {
            if (!arr1.get(i).isEqual(arr2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing key or JSON null yields "", and any other value goes through Utils.obj2string.
     */
    protected String getStringValue(JSONObject obj, String key) throws JSONException {
        return Utils.obj2string((obj.has(key) && !obj.isNull(key)) ? obj.get(key) : "");
    }

    /**
     * A missing key or JSON null yields 0; a present value that getInt cannot convert throws
     * JSONException.
     */
    protected int getIntValue(JSONObject obj, String key) throws JSONException {
        return ((obj.has(key) && !obj.isNull(key)) ? (obj.getInt(key)) : 0);
    }

    /**
     * A missing key or JSON null yields false.
     */
    protected boolean getBoolValue(JSONObject obj, String key) throws JSONException {
        return (obj.has(key) && !obj.isNull(key)) && obj.getBoolean(key);
    }

    /**
     * Converts slot 0 with Utils.obj2int, so an unsaved model reports -1.
     */
    public Integer getId() {
        return Utils.obj2int(values[0]);
    }

    /**
     * Stores an Integer, which keeps the -1 check in buildContentValues and the write-back in the
     * insert helpers working.
     */
    public void setId(int val) {
        values[0] = val;
    }

    protected int getIntField(int id) {
        return Utils.obj2int(values[id]);
    }

    protected long getLongField(int id) {
        return Utils.obj2long(values[id]);
    }

    protected boolean getBoolField(int id) {
        return Utils.obj2bool(values[id]);
    }

    /**
     * Catching Throwable also covers a failed cast and out-of-memory errors. A null, empty or
     * undecodable array gives null, since decodeByteArray returns null when it cannot decode.
     */
    protected Bitmap getBitmapField(int id) {
        try {
            byte[] stream = (byte[]) values[id];
            if (stream == null || stream.length == 0) {
                return null;
            }
            return BitmapFactory.decodeByteArray(stream, 0, stream.length);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * PNG is lossless, so the quality value 50 has no effect on the stored bytes; a null bitmap
     * clears the slot.
     */
    protected void setBitmapField(int id, Bitmap bmp) {
        if (bmp == null) {
            values[id] = null;
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
            values[id] = stream.toByteArray();
        }
    }

    /**
     * Fills the model from the cursor's current row without moving the cursor; returns null if
     * type cannot be instantiated or reading fails.
     */
    public static <T extends Model> T buildFromCursor(Cursor c, Class<T> type) {
        try {
            T model = type.newInstance();
            model.readFromCursor(c);
            return model;
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return null;
    }

    /**
     * Columns are found by name, so a cursor built with a narrower projection leaves the missing
     * slots at their init defaults. A STRING column that is SQL NULL yields a null slot.
     */
    public void readFromCursor(Cursor c) {
        for (int i = 0; i < getFields().length; i++) {
            ModelField field = getFields()[i];
            int colId = c.getColumnIndex(field.columnName);
            if (colId < 0) {
                continue;
            }
            switch (field.columnType) {
                case INT:
                    values[i] = c.getInt(colId);
                    break;
                case LONG:
                    values[i] = c.getLong(colId);
                    break;
                case STRING:
                    values[i] = c.getString(colId);
                    break;
                case BOOLEAN:
                    values[i] = c.getInt(colId) != 0;
                    break;
                case FLOAT:
                    values[i] = c.getFloat(colId);
                    break;
                case DOUBLE:
                    values[i] = c.getDouble(colId);
                    break;
                case DATE:
                    // DATE text is epoch milliseconds, e.g. "0" becomes the epoch. Text that does
                    // not parse, including null (parseLong throws NumberFormatException for it),
                    // becomes the current time instead.
                    String date = c.getString(colId);
                    try {
                        Long longValue = Long.parseLong(date);
                        values[i] = longToDate(longValue);
                    } catch (NumberFormatException e) {
                        values[i] = new Date();
                    }
                    break;
                case ARRAY_OF_STRING:
                    String list = c.getString(colId);
                    // Splits on ';', e.g. "a;b" gives [a, b] and an empty or NULL column gives an
                    // empty list. Arrays.asList returns a fixed-size list, unlike the ArrayList
                    // from init, so add or remove on it throws UnsupportedOperationException.
                    String[] arr = TextUtils.split(list == null ? "" : list, ";");
                    values[i] = Arrays.asList(arr);
                    break;
                case BLOB:
                    try {
                        values[i] = c.getBlob(colId);
                    } catch (Exception e) {
                        values[i] = null;
                    }
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
    }

    public ContentValues buildContentValues() {
        return buildContentValues(null);
    }

    /**
     * Each non-skipped field is converted with the Utils helper for its type; DATE,
     * ARRAY_OF_STRING and BLOB slots are cast directly.
     */
    public ContentValues buildContentValues(HashSet<String> exceptColumns) {
        ContentValues values = new ContentValues();
        int i = 0;
        // An unsaved autoincrement model leaves the id column to the database
        if (IS_AUTOINCREMENT && ((Integer) (this.values[0])) == -1) {
            i++;
        }
        for (; i < getFields().length; i++) {
            // Skipping is by column name and can also skip the id column.
            if (exceptColumns != null && exceptColumns.contains(getFields()[i].columnName)) {
                continue;
            }
            switch (getFields()[i].columnType) {
                case INT:
                    values.put(getFields()[i].columnName, Utils.obj2int(this.values[i]));
                    break;
                case LONG:
                    values.put(getFields()[i].columnName, Utils.obj2long(this.values[i]));
                    break;
                case STRING:
                    values.put(getFields()[i].columnName, Utils.obj2string(this.values[i]));
                    break;
                case BOOLEAN:
                    values.put(getFields()[i].columnName, Utils.obj2bool(this.values[i]));
                    break;
                case FLOAT:
                    values.put(getFields()[i].columnName, Utils.obj2float(this.values[i]));
                    break;
                case DOUBLE:
                    values.put(getFields()[i].columnName, Utils.obj2double(this.values[i]));
                    break;
                case DATE:
                    // DATE slots must not be null here; the column gets the millisecond count as
                    // text, e.g. a Date of 1500 ms is written as "1500", which readFromCursor
                    // parses back.
                    Date d = (Date) this.values[i];
                    String res = Long.toString(d.getTime());
                    values.put(getFields()[i].columnName, res);
                    break;
                case ARRAY_OF_STRING:
                    // Elements are joined with ';', which is also the separator readFromCursor
                    // splits on, so an element holding ';' reads back as two: ["a;b", "c"] is
                    // stored as "a;b;c" and returns as [a, b, c].
                    String list = TextUtils.join(";", (List) this.values[i]);
                    values.put(getFields()[i].columnName, list);
                    break;
                case BLOB:
                    values.put(getFields()[i].columnName, (byte[]) this.values[i]);
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
        return values;
    }

    /**
     * Returns 0 because no slot type holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one entry per field in getFields order; readFromParcel must read the same types in
     * the same order or every later slot shifts. BOOLEAN, FLOAT, DOUBLE and DATE slots must be
     * non-null objects of their listed types for the casts to work.
     */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        for (int i = 0; i < getFields().length; i++) {
            switch (getFields()[i].columnType) {
                case INT:
                    p.writeInt(getIntField(i));
                    break;
                case LONG:
                    p.writeLong(getLongField(i));
                    break;
                case STRING:
                    p.writeString(Utils.obj2string(values[i]));
                    break;
                case BOOLEAN:
                    p.writeInt((Boolean) values[i] ? 1 : 0);
                    break;
                case FLOAT:
                    p.writeFloat((Float) values[i]);
                    break;
                case DOUBLE:
                    p.writeDouble((Double) values[i]);
                    break;
                case DATE:
                    p.writeLong(((Date) values[i]).getTime());
                    break;
                case ARRAY_OF_STRING:
                    p.writeStringList((List<String>) values[i]);
                    break;
                case BLOB:
                    // The length is written first and the bytes only when the length is above 0,
                    // so a null array and an empty array both travel as 0 and come back as null.
                    byte[] arr = (byte[]) values[i];
                    if (arr != null) {
                        p.writeInt(arr.length);
                        if (arr.length > 0) {
                            p.writeByteArray(arr);
                        }
                    } else {
                        p.writeInt(0);
                    }
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
    }

    /**
     * Overwrites the slots of an already-initialised values array; the Parcel constructor calls
     * init before this.
     */
    public void readFromParcel(Parcel p) {
        for (int i = 0; i < getFields().length; i++) {
            switch (getFields()[i].columnType) {
                case INT:
                    values[i] = p.readInt();
                    break;
                case LONG:
                    values[i] = p.readLong();
                    break;
                case STRING:
                    values[i] = p.readString();
                    break;
                case BOOLEAN:
                    values[i] = p.readInt() != 0;
                    break;
                case FLOAT:
                    values[i] = p.readFloat();
                    break;
                case DOUBLE:
                    values[i] = p.readDouble();
                    break;
                case DATE:
                    values[i] = longToDate(p.readLong());
                    break;
                case ARRAY_OF_STRING:
                    ArrayList<String> arr = new ArrayList<String>();
                    p.readStringList(arr);
                    values[i] = arr;
                    break;
                case BLOB:
                    // Mirrors the length prefix from writeToParcel: a non-positive length means no
                    // byte array follows and the slot becomes null.
                    int len = p.readInt();
                    if (len > 0) {
                        byte[] data = new byte[len];
                        p.readByteArray(data);
                        values[i] = data;
                    } else {
                        values[i] = null;
                    }
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
    }


    /**
     * Returns null if type cannot be instantiated. type should declare the same fields as this
     * model, since copyTo copies by position.
     */
    public <T extends Model> T clone(Class<T> type) {
        try {
            T instance = type.newInstance();
            copyTo(instance);
            return instance;
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return null;
    }

    public void copyTo(Model another) {
        // Copies references, not contents, so List and byte[] slots are shared afterwards and
        // changing one model's list or blob in place also changes the other. A target with fewer
        // slots makes arraycopy throw.
        System.arraycopy(values, 0, another.values, 0, values.length);
    }

    private static Date longToDate(Long longDate) {
        Date d = new Date();
        d.setTime(longDate);
        return d;
    }

    /**
     * Builds one composite index named table_INDEX over every flagged field from position 1 on, or
     * returns null when none is flagged. Example: table t with flagged columns a and b gives
     * "CREATE INDEX t_INDEX ON t(a,b);".
     */
    private String buildIndexFieldsString() {
        ArrayList<Integer> indexesId = new ArrayList<Integer>();
        ModelField[] fields = getFields();
        for (int i = 1; i < fields.length; i++) {
            if (fields[i].isIndex) {
                indexesId.add(i);
            }
        }
        if (indexesId.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE INDEX ");
        builder.append(getTable() + "_INDEX ON " + getTable() + "(");
        int id;
        // The loop appends every name but the last with a trailing comma; the last name is
        // appended after the loop without one.
        for (id = 0; id < indexesId.size() - 1; id++) {
            builder.append(fields[indexesId.get(id)].columnName + ",");
        }
        builder.append(fields[indexesId.get(id)].columnName);
        builder.append(");");
        return builder.toString();
    }

    /**
     * Builds a one-column index statement for the column at fieldId.
     */
    private String getSqlForCreateIndex(int fieldId) {
        ModelField field = getFields()[fieldId];
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE INDEX ");
        builder.append(getTable() + "_INDEX ON " + getTable() + "(");
        builder.append(field.columnName);
        builder.append(");");
        return builder.toString();
    }

    /**
     * The column at position 0 always becomes the primary key, whatever its name. Example: _id INT
     * and name STRING on table t, with IS_AUTOINCREMENT true, give "CREATE TABLE t ( _id integer
     * primary key  autoincrement ,name text);".
     */
    private String buildCreateString() {
        ModelField[] fields = getFields();
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + getTable() + " ( ");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i].columnName + " " + getType(fields[i].columnType));
            if (i == 0) {
                builder.append(" primary key ");
                if (IS_AUTOINCREMENT) {
                    builder.append(" autoincrement ");
                }
            }
            if (i != fields.length - 1) {
                builder.append(",");
            } else {
                builder.append(");");
            }
        }
        return builder.toString();
    }

    /**
     * Concatenates, for each registered class in list order, the table name, the autoincrement
     * flag and every field's name, type constant and index flag, then takes Utils.md5 of the
     * result. Changing any of these or the class order changes the hash; returns "" if any class
     * fails to instantiate.
     */
    public static String getDBHash() {
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < CommonDbProvider.MODELS_CLASSES.size(); i++) {
                Model model = CommonDbProvider.MODELS_CLASSES.get(i).newInstance();
                builder.append("|" + model.getTable() + model.IS_AUTOINCREMENT);
                for (ModelField field : model.getFields()) {
                    builder.append(field.columnName + field.columnType + field.isIndex);
                }
            }
            return Utils.md5(builder.toString());
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return "";
    }

    /**
     * The statement declares no default, so rows already in the table hold NULL in the new column.
     */
    private String getSqlForAddColumn(int fieldId) {
        ModelField field = getFields()[fieldId];
        return "ALTER TABLE " + getTable() + " ADD COLUMN " + field.columnName
                + " " + getType(field.columnType);
    }

    /**
     * Renders one slot as text for log. An ARRAY_OF_STRING slot logs its elements itself, one line
     * each, and returns only a separator; a BLOB slot reports just its byte length.
     */
    private String getTextField(int i) {
        switch (getFields()[i].columnType) {
            case INT:
                return Integer.toString((Integer) this.values[i]);
            case LONG:
                return Long.toString(getLongField(i));
            case STRING:
                return (String) this.values[i];
            case BOOLEAN:
                return Boolean.toString((Boolean) this.values[i]);
            case FLOAT:
                return Float.toString((Float) this.values[i]);
            case DOUBLE:
                return Double.toString((Double) this.values[i]);
            case DATE:
                Date d = (Date) this.values[i];
                // The Joda pattern prints day-month-year, then hours, minutes, seconds and
                // milliseconds of the stored instant.
                return DateTimeFormat.forPattern("dd-MM-yyyy / hh:mm:ss:SSS").print(d.getTime());
            case ARRAY_OF_STRING:
                List<String> list = (List<String>) this.values[i];
                Utils.log(getFields()[i].columnName + "--------------");
                for (int j = 0; j < list.size(); j++) {
                    Utils.log(Integer.toString(j) + ": " + list.get(j));
                }
                return "--------------";
            case BLOB:
                return "array: " + ((this.values[i] == null) ? "0" :
                        Integer.toString(((byte[]) this.values[i]).length));
            default:
                throw new IllegalStateException("Wrong type");
        }
    }

    /**
     * Logs one "column: value" line per field through getTextField, in getFields order.
     */
    public void log() {
        for (int i = 0; i < getFields().length; i++) {
            Utils.log(getFields()[i].columnName + ": " + getTextField(i));
        }
    }

    /**
     * Always throws; callers use it to report a failure as a checked ModelException.
     */
    public static void raiseCreateModelException() throws ModelException {

        throw new ModelException("createModelException");
    }

    /**
     * Logs the list size under tag, then each model's fields followed by a separator line; models
     * must not be null.
     */
    public static void log(String tag, List<Model> models) {
        Utils.log(tag, "models count: " + models.size());
        for (Model model : models) {
            model.log();
            Utils.log("-------------------------------------------");
        }
    }
}
