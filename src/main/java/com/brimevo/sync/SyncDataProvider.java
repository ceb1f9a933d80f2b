/*
 * Exposes a local SQLite store of sync entries and get-update tokens through a content provider,
 * and decrypts or encrypts entry payloads as they pass through it. Writes from sync clients go
 * through insert, update and delete. Encrypted payloads are decrypted in place when a key is
 * available, and plaintext results are announced by broadcast. Inserting or updating the nigori,
 * device-info or sessions root rows starts key installation or creation of this device's own rows.
 * A one-permit semaphore serialises the background jobs (crypto restore, bulk decryption, row
 * creation, account wipe) with each other and with external callers that lock through call().
 */
package com.brimevo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;

import beltedor.DeviceInfoSpecifics;
import beltedor.EncryptedData;
import beltedor.EntitySpecifics;
import beltedor.NigoriSpecifics;
import beltedor.PasswordSpecificsData;
import beltedor.SessionHeader;
import beltedor.SessionSpecifics;
import beltedor.SessionWindow;
import beltedor.SyncEntity;
import beltedor.SyncEnums;

/**
 * Provider and account listener at once. The database helper, cryptographer and semaphore belong
 * to one provider instance and are shared by binder calls and by the threads it starts.
 */
public class SyncDataProvider extends ContentProvider implements OnAccountsUpdateListener {

    private static final String TAG = "SyncDataProvider";

    /**
     * URI match codes returned by URI_MATCHER; each CRUD method switches on them to pick the table
     * and the id filter.
     */
    private static final int ENTRY_LIST = 1;
    private static final int ENTRY_ID = 2;
    private static final int GU_TOKEN_LIST = 3;
    private static final int GU_TOKEN_ID = 4;
    private static final int ENTRY_BY_PARENT_LIST = 5;
    /**
     * Insert-only route that assigns the next negative id; getType has no case for it, so getType
     * throws on it.
     */
    private static final int NEW_ENTRY = 2000;
    private static final int LOCAL_ENTRY_ID = 2001;
    private static final String DB_NAME = "brimevo_sync";
    private static final String SYNC_CHANNEL_ID = "sync";
    /**
     * One fair permit taken by every background job and by the "acquire"/"tryAcquire"/"release"
     * calls, so at most one holder runs at a time and waiters are served in arrival order.
     */
    private final Semaphore available;
    private DatabaseHelper helper;
    private static final UriMatcher URI_MATCHER;
    /**
     * Last id handed to a locally created entry; it only moves downward, so local rows never
     * collide with positive ids from the server.
     */
    private Integer minNewId;
    private Cryptographer crypto;
    /**
     * Used both as the name of the 0/1 column that flags an encrypted payload and as the
     * placeholder name given to entries encrypted by call("encryptSpecifics").
     */
    private static final String kEncryptedString = "encrypted";
    /**
     * Type numbers that must be encrypted before upload; stays null until a passphrase or a
     * bootstrap run resets it to empty, and is replaced by the set read from an installed nigori
     * keybag.
     */
    private HashSet<Integer> encrypted_types_;
    /**
     * A single permit turns the semaphore into a mutual-exclusion lock that can be released from a
     * thread other than the one that took it.
     */
    private static final int MAX_AVAILABLE = 1;

    static {
        // In these patterns "#" matches a segment of digits only and "*" matches any single
        // segment.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.brimevo.sync.provider", "entries", ENTRY_LIST);
        URI_MATCHER.addURI("com.brimevo.sync.provider", "entries/#", ENTRY_ID);
        URI_MATCHER.addURI("com.brimevo.sync.provider", "gu_tokens", GU_TOKEN_LIST);
        URI_MATCHER.addURI("com.brimevo.sync.provider", "gu_tokens/#", GU_TOKEN_ID);
        // The parent id is a whole segment, so callers must encode it; query decodes it before
        // binding.
        URI_MATCHER.addURI("com.brimevo.sync.provider", "entries/byparent/*", ENTRY_BY_PARENT_LIST);
        URI_MATCHER.addURI("com.brimevo.sync.provider", "new_entry", NEW_ENTRY);
        // Because "#" accepts no minus sign, rows with negative local ids can be addressed only
        // through this pattern; decryptAllImpl picks it for ids below zero.
        URI_MATCHER.addURI("com.brimevo.sync.provider", "local_entries/*", LOCAL_ENTRY_ID);
    }

    public SyncDataProvider(){
        // A fair semaphore with one permit, and -1 as a start value for minNewId in case onCreate
        // finds no row.
        available = new Semaphore(MAX_AVAILABLE, true);
        minNewId = -1;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file opens at the first
        // getReadable/WritableDatabase call.
        helper = new DatabaseHelper(getContext(), DB_NAME);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Seeds the local-id counter from the smallest stored id, so ids already used by earlier
        // local rows are not reused after a restart.
        Cursor c = db.rawQuery("SELECT min(_ID) from entries", null);
        if(c.moveToNext()){
            minNewId = c.getInt(0);
        }
        // Clamps to zero so the first new local id is -1 when all stored ids are positive; for
        // example a minimum of 12 becomes 0 and the next insert gets -1, while a minimum of -4
        // stays and the next gets -5.
        if(minNewId > 0)
            minNewId = 0;

        if(c != null){
            c.close();
        }

        // restoreCryptoState runs on its own thread, so the cryptographer may still be empty when
        // the first queries arrive; call("isReady") checks crypto.isReady() for this.
        crypto = new Cryptographer();
        restoreCryptoState();

        AccountManager accountManager = AccountManager.get(getContext());
        // A null handler delivers account changes on the main thread, and false skips an immediate
        // callback with the current account list.
        accountManager.addOnAccountsUpdatedListener(this, null, false);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection routes report the "dir" MIME type and single-row routes the "item" type; the
        // by-parent route returns the same entries collection type as the full list.
        switch (URI_MATCHER.match(uri)) {
            case ENTRY_LIST:
                return "vnd.android.cursor.dir/vnd.com.brimevo.sync.entries";
            case ENTRY_ID:
                return "vnd.android.cursor.item/vnd.com.brimevo.sync.entries";
            case GU_TOKEN_LIST:
                return "vnd.android.cursor.dir/vnd.com.brimevo.sync.gu_tokens";
            case GU_TOKEN_ID:
                return "vnd.android.cursor.item/vnd.com.brimevo.sync.gu_tokens";
            case ENTRY_BY_PARENT_LIST:
                return "vnd.android.cursor.dir/vnd.com.brimevo.sync.entries";
            case LOCAL_ENTRY_ID:
                return "vnd.android.cursor.item/vnd.com.brimevo.sync.entries";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        doAnalytics(uri, "query");
        SQLiteDatabase db = helper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Each case picks a table and, for single-row or by-parent routes, adds a placeholder
        // filter whose argument is put before any caller arguments.
        switch (URI_MATCHER.match(uri)) {
            case ENTRY_LIST:
                queryBuilder.setTables("entries");
                break;
            case LOCAL_ENTRY_ID:
            case ENTRY_ID:
                queryBuilder.setTables("entries");
                // SQLiteQueryBuilder places appendWhere text before the caller's selection in the
                // WHERE clause, so the id must be the first bound argument.
                queryBuilder.appendWhere("_id = ?");
                // The local route carries ids such as "-3", so the segment is decoded before it is
                // bound as text.
                selectionArgs = withLeadingArg(Uri.decode(uri.getLastPathSegment()), selectionArgs);
                break;
            case GU_TOKEN_LIST:
                queryBuilder.setTables("gu_states");
                break;
            case GU_TOKEN_ID:
                queryBuilder.setTables("gu_states");
                queryBuilder.appendWhere("_id = ?");
                // Token ids are digits only under the "#" pattern, so no decoding is needed here.
                selectionArgs = withLeadingArg(uri.getLastPathSegment(), selectionArgs);
                break;
            case ENTRY_BY_PARENT_LIST:
                queryBuilder.setTables("entries");
                queryBuilder.appendWhere("parent_id = ?");
                // Lists the children of one parent; for example entries/byparent/abc with
                // selection "deleted = ?" and args ["0"] binds ["abc", "0"].
                selectionArgs = withLeadingArg(Uri.decode(uri.getLastPathSegment()), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // logQuery has an empty body, so this call does not change the query.
        logQuery( queryBuilder, projection, selection, sortOrder);
        // The cursor is returned open and the caller must close it; no grouping or having clause
        // is applied.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        doAnalytics(uri, "insert");
        // Only the entry list, the local route, new_entry and the token list accept inserts;
        // single-row entry and token URIs are rejected here.
        if (URI_MATCHER.match(uri) != ENTRY_LIST && URI_MATCHER.match(uri) != GU_TOKEN_LIST
                && URI_MATCHER.match(uri) != NEW_ENTRY && URI_MATCHER.match(uri) != LOCAL_ENTRY_ID) {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (URI_MATCHER.match(uri)) {
            case ENTRY_LIST:
            case LOCAL_ENTRY_ID:
                // If the row arrives flagged as encrypted and a key can open it, the payload is
                // stored already decrypted and the flag cleared; on a parse error or a missing key
                // the values are stored as received.
                if(values.containsKey(kEncryptedString)){
                    if(values.containsKey("specifics") && values.getAsInteger(kEncryptedString) != 0){
                        EntitySpecifics specifics = null;
                        try {
                            specifics = EntitySpecifics.parseFrom(values.getAsByteArray("specifics"));
                            // decrypt changes the parsed specifics in place, so they are
                            // serialised again before being written back.
                            if(decrypt(specifics)){
                                values.put("specifics", EntitySpecifics.toByteArray(specifics));
                                values.put(kEncryptedString, 0);
                            }
                        } catch (InvalidProtocolBufferNanoException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returns the new row id, or -1 if SQLite rejects the row; the id is still
                // appended to the returned URI.
                id = db.insert("entries", "_id", values);
                // Each known root tag starts its follow-up work after the row is stored, so the
                // background job can read it from the table.
                if (values.containsKey("server_defined_unique_tag") &&
                        values.getAsString("server_defined_unique_tag")
                                .equals("google_chrome_device_info")){
                    maybeCreateDeviceInfo(values);
                }
                if (values.containsKey("server_defined_unique_tag") &&
                        values.getAsString("server_defined_unique_tag")
                                .equals("google_chrome_sessions")){
                    maybeCreateSessions(values);
                }
                if (values.containsKey("server_defined_unique_tag") &&
                        values.getAsString("server_defined_unique_tag")
                                .equals("google_chrome_nigori")){
                    onNigoriUpdate(values);
                }
                // Plaintext rows are announced with the whole entry as a serialised SyncEntity in
                // the "entry" extra; rows that stay encrypted are stored without a broadcast.
                if(values.getAsInteger(kEncryptedString) == 0){
                    Intent intent = new Intent();
                    intent.putExtra("entry",
                            SyncEntity.toByteArray(SyncDataContract.sqlToSync(values)));
                    intent.setType("com.brimevo.sync/entry");
                    getContext().sendBroadcast(intent);
                }
                break;
            case GU_TOKEN_LIST:
                id = db.insert("gu_states", "_id", values);
                return getUriForId(id, uri);
            // The pre-decrement gives each new local row the next free negative id; for example
            // with minNewId at -1 the row gets -2. Values arriving here are stored without the
            // decryption step.
            case NEW_ENTRY:
                // Locally created entries get negative ids
                values.put("_id", --minNewId);
                id = db.insert("entries", "_id", values);
                return getUriForId(id, uri);
            default:
                return null;
        }
        // Entry inserts return the request URI plus the new id, for example entries becomes
        // entries/17.
        return getUriForId(id, uri);
    }

    /**
     * Appends the encoded row id as one extra path segment to whatever URI was requested.
     */
    private Uri getUriForId(long id, Uri uri) {
        Uri itemUri = Uri.withAppendedPath(uri, Uri.encode("" + Long.toString(id)));
        return itemUri;
    }

    /**
     * Puts the id argument in front of the caller's arguments to match a WHERE clause that starts
     * with "_id = ?", for example id "7" with ["1"] gives ["7", "1"]; a null array gives just
     * ["7"].
     */
    private static String[] withLeadingArg(String arg, String[] selectionArgs) {
        if (selectionArgs == null) {
            return new String[]{arg};
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = arg;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        doAnalytics(uri, "delete");
        SQLiteDatabase db = helper.getWritableDatabase();
        int delCount = 0;
        // A second handle from the same helper; both name the same open database, and the deletes
        // below use this one.
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            // SQLiteDatabase.delete with a null selection removes every row, which the account
            // wipe in onAccountsUpdated depends on.
            case ENTRY_LIST:
                delCount = sqLiteDatabase.delete(
                        "entries",
                        selection,
                        selectionArgs);
                // Deletions are announced with a typed broadcast that carries no entry extra, so
                // receivers learn only that entries changed.
                Intent intent = new Intent();
                intent.setType("com.brimevo.sync/entry");
                getContext().sendBroadcast(intent);
                break;
            case LOCAL_ENTRY_ID:
            case ENTRY_ID:
                // The id test comes first and any caller selection is ANDed after it, so the
                // arguments are built with the id in front.
                String idStr = "_id = ?";
                String where;
                if (TextUtils.isEmpty(selection)) {
                    where = idStr;
                } else {
                    where = idStr + " AND " + selection;
                }
                delCount = sqLiteDatabase.delete(
                        "entries",
                        where,
                        withLeadingArg(Uri.decode(uri.getLastPathSegment()), selectionArgs));
                intent = new Intent();
                intent.setType("com.brimevo.sync/entry");
                getContext().sendBroadcast(intent);
                break;
            // Token deletions are not broadcast.
            case GU_TOKEN_LIST:
                delCount = sqLiteDatabase.delete(
                        "gu_states",
                        selection,
                        selectionArgs);
                break;
            case GU_TOKEN_ID:
                // The raw last segment is bound, since the "#" route admits digits only.
                String id = uri.getLastPathSegment();
                where = "_id = ?";
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                delCount = sqLiteDatabase.delete(
                        "gu_states",
                        where,
                        withLeadingArg(id, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return delCount;
    }

    /**
     * Updates exist only for single rows: one entry by id or local id, or one token by id; list
     * URIs throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        doAnalytics(uri, "update");
        SQLiteDatabase db = helper.getWritableDatabase();
        String where;
        int updCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case LOCAL_ENTRY_ID:
            case ENTRY_ID:
                // Same decrypt-before-store step as insert, so updated rows whose payload can be
                // opened are stored already decrypted.
                if(values.containsKey(kEncryptedString)){
                    if(values.containsKey("specifics") && values.getAsInteger(kEncryptedString) != 0){
                        EntitySpecifics specifics = null;
                        try {
                            specifics = EntitySpecifics.parseFrom(values.getAsByteArray("specifics"));
                            if(decrypt(specifics)){
                                values.put("specifics", EntitySpecifics.toByteArray(specifics));
                                values.put(kEncryptedString, 0);
                            }
                        } catch (InvalidProtocolBufferNanoException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The returned count is 0 if the id matches no row or the caller's extra selection
                // excludes it.
                String idStr = "_id = ?";
                if (TextUtils.isEmpty(selection)) {
                    where = idStr;
                } else {
                    where = idStr + " AND " + selection;
                }
                updCount = db.update(
                        "entries",
                        values,
                        where,
                        withLeadingArg(Uri.decode(uri.getLastPathSegment()), selectionArgs));
                // The nigori handler runs only when the values carry a dirty value other than 1;
                // onNigoriUpdate writes its own changes with dirty set to 1, so that write does
                // not call it again.
                if (values.containsKey("dirty") &&
                         values.getAsInteger("dirty") != 1 &&
                        values.containsKey("server_defined_unique_tag") &&
                        values.getAsString("server_defined_unique_tag")
                                .equals("google_chrome_nigori")){
                    onNigoriUpdate(values);
                }
                // Broadcasts only when a row really changed and the values explicitly mark the
                // payload as plaintext.
                if (updCount > 0 && values.containsKey(kEncryptedString) &&
                        values.getAsInteger(kEncryptedString) == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("entry",
                            SyncEntity.toByteArray(SyncDataContract.sqlToSync(values)));
                    intent.setType("com.brimevo.sync/entry");
                    getContext().sendBroadcast(intent);
                }
                break;
            // Token updates get the same id-first WHERE clause and are not broadcast.
            case GU_TOKEN_ID:
                String id = uri.getLastPathSegment();
                where = "_id = ?";
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                updCount = db.update(
                        "gu_states",
                        values,
                        where, withLeadingArg(id, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return updCount;
    }

    /**
     * Runs every operation in one transaction; super.applyBatch calls this provider's own insert,
     * update and delete, which use the same helper database and so join it.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls the whole batch back.
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        }
        finally {
            database.endTransaction();
        }
    }

    private void logQueryDeprecated(SQLiteQueryBuilder queryBuilder, String[] projection, String selection, String sortOrder) {
    }

    /**
     * Has no body, so calling it has no effect on the query it is given.
     */
    private void logQuery(SQLiteQueryBuilder queryBuilder, String[] projection, String selection, String sortOrder) {
    }

    /**
     * Maps the binder calling pid to a process name; outside a binder call Binder.getCallingPid
     * returns this process's own pid.
     */
    private String detectCaller() {
        int pid = Binder.getCallingPid();
        String name = getProcessNameFromPid(pid);
        return name;
    }

    /**
     * Looks among running app processes first, then among running services, and returns null if
     * neither lists the pid.
     */
    private String getProcessNameFromPid(int pid) {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo proc: procs) {
            if (proc.pid == pid) {
                return proc.processName;
            }
        }

        // Integer.MAX_VALUE as the limit asks for every running service so the pid is not missed
        // because of a cap.
        List<ActivityManager.RunningServiceInfo> servs = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serv: servs) {
            if (serv.pid == pid) {
                return serv.process;
            }
        }

        return null;
    }

    /**
     * A string command interface: a null result signals failure or "not ready", Bundle.EMPTY
     * signals success or "nothing changed", and unknown methods go to the base implementation.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if(method.equals("onPassphraseUpdated")){
            onPassphraseUpdated(arg);
            return Bundle.EMPTY;
        } else if(method.equals("encryptSpecifics")){
            // Encryption needs a loaded key; without one the payload is returned unchanged and the
            // user is asked for the passphrase.
            if(crypto.isReady()){
                try {
                    SyncEntity syncEntity = SyncEntity.parseFrom(extras.getByteArray("specifics"));
                    // A payload that already carries an encrypted blob is left as it is.
                    if(syncEntity.specifics.encrypted != null){
                        return Bundle.EMPTY;
                    }
                    // encrypted_types_ must already be set, since specificsNeedsEncryption reads
                    // it directly.
                    if (specificsNeedsEncryption(encrypted_types_,
                            syncEntity.specifics)) {
                        Bundle reply = new Bundle();
                        // The whole payload is sealed into the encrypted field of an empty
                        // tombstone of the same type, so the entry still reports its type while
                        // its content is hidden.
                        EntitySpecifics tombstone =
                                SyncDataContract.makeTombstone(SyncDataContract.typeFromEntry(syncEntity));
                        tombstone.encrypted = crypto.encrypt(syncEntity.specifics);
                        syncEntity.specifics = tombstone;
                        // Names are replaced too, so neither readable name leaks in the uploaded
                        // entry.
                        syncEntity.name = kEncryptedString;
                        syncEntity.nonUniqueName = kEncryptedString;
                        reply.putByteArray("specifics", SyncEntity.toByteArray(syncEntity));
                        return reply;
                    }
                    // Passwords are handled separately: only the client-side data is encrypted
                    // into password.encrypted and the plaintext field is cleared.
                    if (syncEntity.specifics.password != null
                            && syncEntity.specifics.password.clientOnlyEncryptedData != null) {
                        Bundle reply = new Bundle();
                        EncryptedData encryptedData = crypto.encrypt(syncEntity.specifics.password.clientOnlyEncryptedData);
                        syncEntity.specifics.password.clientOnlyEncryptedData = null;
                        syncEntity.specifics.password.encrypted = encryptedData;
                        reply.putByteArray("specifics", SyncEntity.toByteArray(syncEntity));
                        return reply;
                    }
                } catch (InvalidProtocolBufferNanoException e) {
                    e.printStackTrace();
                }
            } else{
                // Reaching here means no key is loaded; the caller still receives an empty bundle,
                // meaning nothing was encrypted.
                updatePassphraseNotification();
            }
            return Bundle.EMPTY;
        } else if(method.equals("isReady")){
            // Ready means at least 3 + androidTypes.length rows with a server tag exist and the
            // cryptographer holds a key; otherwise null is returned.
            Cursor cursor = null;
            try{
                cursor = query(SyncDataContract.Entry.CONTENT_URI,
                        SyncDataContract.Entry.PROJECTION_ALL,
                        "server_defined_unique_tag IS NOT NULL ",
                        null, null);
                if(cursor.getCount() >= 3 + SyncDataContract.androidTypes.length && crypto.isReady()){
                    return Bundle.EMPTY;
                } else{
                    return null;
                }
            } finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        } else if(method.equals("acquire")){
            // Blocks the binder thread until the shared permit is free; an interrupt returns null
            // and no permit is held.
            try {
                available.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
            return Bundle.EMPTY;
        } else if(method.equals("tryAcquire")){
            // Non-blocking form: null means another holder has the permit right now.
            if(available.tryAcquire()){
                return Bundle.EMPTY;
            } else{
                return null;
            }
        } else if(method.equals("release")){
            // Release does not check that the caller holds the permit, so each release must pair
            // with an earlier successful acquire.
            available.release();
        }
        // Also reached after "release"; the base implementation returns null.
        return super.call(method, arg, extras);
    }

    /**
     * Applies a passphrase the user entered, saves the result and then re-runs nigori handling on
     * the stored nigori row so a keybag that was locked can now be opened.
     */
    public void onPassphraseUpdated(String passphrase) {
        if(passphrase != null) {
            // The key is derived from the user's passphrase together with the two fixed strings
            // shown.
            Cryptographer.KeyParams keyParams = new Cryptographer.KeyParams(
                    "localhost",
                    "dummy", passphrase);
            crypto.addKey(keyParams);
            // Clears the type set; it is filled again only if the nigori keybag is opened below.
            encrypted_types_ = new HashSet<Integer>();
        }
        // Runs even for a null passphrase, so the current bootstrap token and default key name are
        // always written to the account.
        saveCryptoState();
        SyncEntity nigoriNode = getNodeByServerTag("google_chrome_nigori");
        if(nigoriNode != null){
            onNigoriUpdate(nigoriNode);
        }
    }

    /**
     * Converts a stored row's values to an entity and handles it like one read from the table.
     */
    public void onNigoriUpdate(ContentValues values){
        SyncEntity entity = SyncDataContract.sqlToSync(values);
        onNigoriUpdate(entity);
    }

        /**
         * Brings the cryptographer in line with a nigori entity: an entity without a passphrase
         * type is set up and written back, while one with a keystore or custom passphrase has its
         * keybag opened and installed when the keys allow it.
         */
        public void onNigoriUpdate(SyncEntity entity) {
        if(entity != null){
            // A missing passphrase type marks a nigori that was never set up; it becomes a
            // keystore nigori with no type encrypted and the current keys in its keybag.
            if(entity.specifics.nigori.passphraseType == null) {
                entity.specifics.nigori.passphraseType = NigoriSpecifics.KEYSTORE_PASSPHRASE;
                entity.specifics.nigori.keybagIsFrozen = false;
                entity.specifics.nigori.encryptEverything = false;
                entity.specifics.nigori.encryptApps = false;
                entity.specifics.nigori.encryptDictionary = false;
                entity.specifics.nigori.encryptExtensions = false;
                entity.specifics.nigori.encryptAutofill = false;
                entity.specifics.nigori.encryptAppList = false;
                entity.specifics.nigori.encryptArticles = false;
                entity.specifics.nigori.encryptAppSettings = false;
                entity.specifics.nigori.encryptAppNotifications = false;
                entity.specifics.nigori.encryptAutofillProfile = false;
                entity.specifics.nigori.encryptBookmarks = false;
                entity.specifics.nigori.encryptExtensionSettings = false;
                entity.specifics.nigori.encryptFaviconImages = false;
                entity.specifics.nigori.encryptFaviconTracking = false;
                entity.specifics.nigori.encryptPreferences = false;
                entity.specifics.nigori.encryptSearchEngines = false;
                entity.specifics.nigori.encryptSessions = false;
                entity.specifics.nigori.encryptThemes = false;
                entity.specifics.nigori.encryptTypedUrls = false;
                // The default nigori key is stored encrypted under the current default key, so a
                // later keystore run can open it with canDecrypt and decryptToString.
                entity.specifics.nigori.keystoreDecryptorToken = crypto.encryptString(crypto.getDefaultNigoriKeyData());
                entity.specifics.nigori.encryptionKeybag = crypto.getKeys();
                ContentValues updatedVals = SyncDataContract.syncToSql(entity);
                // Marks the row dirty for upload; with dirty set to 1 the update below does not
                // call this method again.
                updatedVals.put("dirty", 1);
                update(Uri.withAppendedPath(SyncDataContract.Entry.CONTENT_URI,
                        entity.idString), updatedVals, null, null);
                // This path returns before saveCryptoState, so account data is left as it was.
                return;
            } else {
                // The default key is cleared first and set again only if a keybag is installed
                // below, so a failed unlock leaves no default key.
                crypto.setDefaultKey(null);
                if(entity.specifics.nigori.passphraseType == NigoriSpecifics.KEYSTORE_PASSPHRASE){
                    // Keystore mode: the decryptor token yields the nigori key, which must be
                    // imported before the keybag itself can be opened.
                    if(crypto.canDecrypt(entity.specifics.nigori.keystoreDecryptorToken)){
                        byte[] decrypted = crypto.decryptToString(entity.specifics.nigori.keystoreDecryptorToken);
                        if(decrypted != null){
                            crypto.importNigoriKey(decrypted);
                            // If the imported key still cannot open the keybag, nothing is
                            // installed and no notification is shown.
                            if(crypto.canDecrypt(entity.specifics.nigori.encryptionKeybag)){
                                crypto.installKeys(entity.specifics.nigori.encryptionKeybag);
                                // The keybag's own key name becomes the default for new
                                // encryptions, and its flags decide which types must be encrypted.
                                crypto.setDefaultKey(entity.specifics.nigori.encryptionKeybag.keyName);
                                // decryptAll starts a separate thread that waits for the shared
                                // permit, so it cannot overlap with a restore already holding it.
                                encrypted_types_ = SyncDataContract.
                                        getEncryptedTypesFromNigori(entity.specifics.nigori);
                                decryptAll();
                            }
                        }
                    }
                } else if(entity.specifics.nigori.passphraseType == NigoriSpecifics.CUSTOM_PASSPHRASE){
                    // Custom passphrase mode: only the user's passphrase can open the keybag;
                    // without it, a notification is shown and nothing changes until
                    // onPassphraseUpdated runs.
                    if(entity.specifics.nigori.encryptionKeybag != null) {
                        if (!crypto.canDecrypt(entity.specifics.nigori.encryptionKeybag)) {
                            // passphrase login...
                            updatePassphraseNotification();
                        } else {
                            crypto.installKeys(entity.specifics.nigori.encryptionKeybag);
                            crypto.setDefaultKey(entity.specifics.nigori.encryptionKeybag.keyName);
                            encrypted_types_ = SyncDataContract.
                                    getEncryptedTypesFromNigori(entity.specifics.nigori);
                            decryptAll();
                        }
                    }
                }
            }
        }
        // Saved for every non-null entity with a passphrase type, including runs that installed no
        // key, and also when entity is null.
        saveCryptoState();
    }

    /**
     * Stores the bootstrap token and the default key name as user data on the default account;
     * with no default account nothing is saved.
     */
    private void saveCryptoState() {
        AccountManager manager = AccountManager.get(getContext());
        if(AccountGeneral.defaultAccount(getContext()) != null){
            manager.setUserData(
                    AccountGeneral.defaultAccount(getContext()),
                    "bootstrap",
                    crypto.getBootstrapToken());
            manager.setUserData(
                    AccountGeneral.defaultAccount(getContext()),
                    "default_key",
                    crypto.getDefaultNigoriKeyName());
        }
    }

    /**
     * Runs off the calling thread; onCreate uses it so the provider starts without waiting for
     * account data or a table read.
     */
    private void restoreCryptoState(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                restoreCryptoStateImpl();
            }
        });

        thread.start();
    }

    /**
     * Holds the shared permit for the whole restore, so no other background job or external lock
     * holder runs at the same time.
     */
    private void restoreCryptoStateImpl(){
        try {
            available.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        try{
            AccountManager manager = AccountManager.get(getContext());
            if(AccountGeneral.defaultAccount(getContext()) != null){
                // Only the "bootstrap" value is read back; the stored default key name is not used
                // here, and onNigoriUpdate sets the default key again.
                crypto.bootstrap(manager.getUserData(
                        AccountGeneral.defaultAccount(getContext()), "bootstrap"));
                // The type set starts empty and is filled if the stored nigori keybag can be
                // opened with the bootstrapped keys.
                encrypted_types_ = new HashSet<Integer>();
                SyncEntity nigoriNode = getNodeByServerTag("google_chrome_nigori");
                if(nigoriNode != null){
                    onNigoriUpdate(nigoriNode);
                }
            }
        } finally{
            // Released in finally so an exception during restore does not leave every later
            // acquire blocked.
            available.release();
        }
    }

    /**
     * Starts decryptAllImpl on a new thread; it runs only after the permit is free, so callers
     * return at once.
     */
    void decryptAll(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                decryptAllImpl();
            }
        });

        thread.start();
    }

    /**
     * Decrypts every stored row still flagged encrypted and not deleted, writing all results back
     * in one batch while holding the shared permit.
     */
    void decryptAllImpl() {
        Cursor cursor = null;
        try {
            available.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The arguments are bound as text "1" and "0"; SQLite compares them to the integer
            // columns through type affinity.
            cursor = query(SyncDataContract.Entry.CONTENT_URI,
                    SyncDataContract.Entry.PROJECTION_ALL, "encrypted = ? and deleted = ?", new String[]{"1", "0"}, null);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(cursor.getCount());
            while (cursor.moveToNext()) {
                SyncEntity node = SyncDataContract.sqlToSync(cursor);
                // The payload is decrypted in place inside node, so syncToSql(node) below writes
                // the plaintext form.
                if (decrypt(node.specifics)) {
                    Uri uri = SyncDataContract.Entry.CONTENT_URI;
                    // A negative id such as -3 cannot match the digits-only "#" pattern, so such
                    // rows are addressed through the local route.
                    if (Integer.valueOf(node.idString) < 0) {
                        uri = SyncDataContract.Entry.LOCAL_CONTENT_URI;
                    }
                    operations.add(ContentProviderOperation.newUpdate(
                            Uri.withAppendedPath(uri, Uri.encode(node.idString)))
                            .withValues(SyncDataContract.syncToSql(node))
                            .build());
                } else{
                    // The first row that cannot be decrypted stops the scan and prompts for the
                    // passphrase; rows already decrypted are still saved below.
                    updatePassphraseNotification();
                    break;
                }
            }
            // Each update runs through update() on this provider, inside the transaction that
            // applyBatch opens.
            applyBatch(operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
            available.release();
        }
    }

    /**
     * Posts a notification that opens the passphrase screen for the default account and disappears
     * when tapped.
     */
    public void updatePassphraseNotification() {

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getContext(), SYNC_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.sync_ic_launcher)
                        .setContentTitle(getContext().getString(R.string.sync_title))
                        .setContentText(getContext().getString(R.string.sync_get_passphrase))
                        .setAutoCancel(true);
        Intent intent = new Intent(getContext(), GetPassphraseActivity.class);
        intent.putExtra("account", AccountGeneral.defaultAccount(getContext()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT swaps in this intent's extras if an earlier pending intent is still
        // live, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pi = PendingIntent.getActivity(getContext(), 0,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        // Add as notification
        NotificationManager manager = (NotificationManager)
                getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating one with an existing id only
        // updates its name, so calling this again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(SYNC_CHANNEL_ID, getContext().getString(R.string.sync_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A fixed notification id means repeated prompts replace one notification instead of
        // stacking.
        manager.notify(12345, builder.build());
    }

    /**
     * Returns true only if a whole-payload blob or a password blob was decrypted into specifics;
     * it returns false for plaintext payloads and for blobs the current keys cannot open, leaving
     * specifics unchanged.
     */
    public boolean decrypt(EntitySpecifics specifics) {
        if(SyncDataContract.isEncrypted(specifics)) {
            // The whole-payload blob takes priority; its field is cleared afterwards so the
            // payload no longer reads as encrypted.
            if (specifics.encrypted != null && crypto.canDecrypt(specifics.encrypted)) {
                crypto.decrypt(specifics.encrypted, specifics);
                specifics.encrypted = null;
                return true;
            } else if (specifics.password != null && specifics.password.encrypted != null
                    && crypto.canDecrypt(specifics.password.encrypted)) {
                // The password target is created on demand so decrypt has an object to fill.
                if(specifics.password.clientOnlyEncryptedData == null){
                    specifics.password.clientOnlyEncryptedData = new PasswordSpecificsData();
                }
                crypto.decrypt(specifics.password.encrypted, specifics.password.clientOnlyEncryptedData);
                specifics.password.encrypted = null;
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a type that is not password, not a control type, listed in encryptedTypes and
     * not yet encrypted; encryptedTypes must not be null.
     */
    boolean specificsNeedsEncryption(HashSet<Integer> encryptedTypes,
                                     EntitySpecifics specifics) {
        int type = SyncDataContract.typeFromEntrySpecifics(specifics);
         // Passwords are excluded because their data is encrypted through its own field in
         // call("encryptSpecifics").
         return type != SyncDataContract.PasswordFieldNumber
                 && !SyncDataContract.controlTypes.contains(type) &&
                encryptedTypes.contains(type) &&
                specifics.encrypted == null;
    }

    /**
     * Entries with a server tag, the type roots, never need encryption.
     */
    boolean entryNeedsEncryption(HashSet<Integer> encryptedTypes, SyncEntity entity) {
        if(!TextUtils.isEmpty(entity.serverDefinedUniqueTag)){
            return false;
        }
        int type = SyncDataContract.typeFromEntry(entity);
        // Also true when the type is listed but the name has not yet been replaced by the
        // placeholder, even if the payload is already encrypted.
        return type != SyncDataContract.PasswordFieldNumber
                && !SyncDataContract.controlTypes.contains(type) &&
                (specificsNeedsEncryption(encryptedTypes, entity.specifics) ||
                 (encryptedTypes.contains(type) && !entity.nonUniqueName.equals(kEncryptedString)));
    }

    /**
     * Returns the first row whose server tag equals serverTag, or null; the cursor is always
     * closed before returning.
     */
    SyncEntity getNodeByServerTag(String serverTag){
        Cursor cursor = query(SyncDataContract.Entry.CONTENT_URI,
                SyncDataContract.Entry.PROJECTION_ALL,
                "server_defined_unique_tag = ? ",
                new String[] {serverTag}, null);
        // With several rows on the same tag, which one comes first is not fixed, because no sort
        // order is given.
        SyncEntity node = cursor.moveToNext() ? SyncDataContract.sqlToSync(cursor) : null;
        cursor.close();
        return node;
    }

    /**
     * Calls Configuration.isLayoutSizeAtLeast through reflection and treats an extra-large screen
     * as a tablet; any failure of the lookup or the call gives false.
     */
    private boolean isTabletDevice() {
        Configuration configuration = getContext().getResources().getConfiguration();
        try {
            Method isLayoutSizeAtLeast = configuration.getClass()
                    .getMethod("isLayoutSizeAtLeast", int.class);
            boolean layoutSize = (Boolean) isLayoutSizeAtLeast.invoke(configuration, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            return layoutSize;
        }
        catch (Exception e) {}
        return false;
    }

    /**
     * Creates this device's info row on a new thread, so the insert that triggered it returns
     * first.
     */
    public void maybeCreateDeviceInfo(final ContentValues parent) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                maybeCreateDeviceInfoImpl(parent);
            }
        });

        thread.start();
    }


    /**
     * Adds one device-info row under parent, tagged with the cache GUID, unless a row with that
     * tag already exists; the existence check makes repeated triggers harmless.
     */
    public void maybeCreateDeviceInfoImpl(ContentValues parent) {
        Cursor cursor = null;
        try {
            available.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Without a cache GUID no row is made, since it serves as the row's client tag and as
            // the device ids.
            String cache_guid = AccountGeneral.getCacheGuid(getContext());
            if (cache_guid != null) {
                cursor = query(SyncDataContract.Entry.CONTENT_URI,
                        SyncDataContract.Entry.PROJECTION_ALL,
                        "client_defined_unique_tag = ?",
                        new String[]{cache_guid}, null);
                // A row with this client tag already present means the device is registered, so
                // nothing is inserted.
                if (!cursor.moveToNext()) {
                    DeviceInfoSpecifics specifics = new DeviceInfoSpecifics();
                    PackageInfo packageInfo = getContext().getPackageManager()
                            .getPackageInfo(getContext().getPackageName(), 0);
                    specifics.chromeVersion = packageInfo.versionName;
                    specifics.cacheGuid = cache_guid;
                    specifics.clientName = Build.MODEL;
                    specifics.backupTimestamp = System.currentTimeMillis();
                    specifics.signinScopedDeviceId = cache_guid;
                    specifics.syncUserAgent = System.getProperty("http.agent");
                    if (isTabletDevice()) {
                        specifics.deviceType = SyncEnums.TYPE_TABLET;
                    } else {
                        specifics.deviceType = SyncEnums.TYPE_PHONE;
                    }
                    SyncEntity entry = new SyncEntity();
                    entry.specifics = new EntitySpecifics();
                    entry.specifics.deviceInfo = specifics;
                    entry.name = specifics.clientName;
                    entry.version = 0L;
                    entry.folder = false;
                    entry.deleted = false;
                    entry.clientDefinedUniqueTag = cache_guid;
                    // The new row hangs under the root row that triggered it, using the _id from
                    // the values that were inserted.
                    entry.parentIdString = parent.getAsString("_id");
                    ContentValues values = SyncDataContract.syncToSql(entry);
                    // Goes through new_entry, so the row gets the next negative local id and the
                    // logged URI ends with it.
                    Log.d(TAG, insert(SyncDataContract.Entry.CONTENT_NEW_URI, values).toString());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            available.release();
        }
    }

    /**
     * Creates this device's session header row on a new thread after the sessions root is
     * inserted.
     */
    public void maybeCreateSessions(final ContentValues parent) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                maybeCreateSessionsImpl(parent);
            }
        });

        thread.start();
    }



    /**
     * Same flow as device info: under the permit, insert a session header tagged with the session
     * GUID unless a row with that tag exists.
     */
    public void maybeCreateSessionsImpl(ContentValues parent) {
        Cursor cursor = null;
        try {
            available.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The session GUID is separate from the device cache GUID and is used as both the
            // client tag and the session tag.
            String session_guid = AccountGeneral.getSessionCacheGuid(getContext());
            if (session_guid != null) {
                cursor = query(SyncDataContract.Entry.CONTENT_URI,
                        SyncDataContract.Entry.PROJECTION_ALL,
                        "client_defined_unique_tag = ?",
                        new String[]{session_guid}, null);
                if (!cursor.moveToNext()) {
                    SessionHeader header = new SessionHeader();
                    SessionSpecifics specifics = new SessionSpecifics();
                    specifics.header = header;
                    header.clientName = Build.MODEL;
                    if (isTabletDevice()) {
                        header.deviceType = SyncEnums.TYPE_TABLET;
                    } else {
                        header.deviceType = SyncEnums.TYPE_PHONE;
                    }
                    // The header describes one tabbed window with id 1 holding one tab with id 1.
                    header.window = new SessionWindow[1];
                    header.window[0] = new SessionWindow();
                    header.window[0].browserType = SessionWindow.TYPE_TABBED;
                    header.window[0].windowId = 1;
                    header.window[0].tab = new int[1];
                    header.window[0].tab[0] = 1;
                    specifics.sessionTag = session_guid;
                    SyncEntity entry = new SyncEntity();
                    entry.specifics = new EntitySpecifics();
                    entry.specifics.session = specifics;
                    entry.name = header.clientName;
                    entry.version = 0L;
                    entry.folder = false;
                    entry.deleted = false;
                    entry.clientDefinedUniqueTag = session_guid;
                    // Parented to the sessions root row whose values triggered this job.
                    entry.parentIdString = parent.getAsString("_id");
                    ContentValues values = SyncDataContract.syncToSql(entry);
                    Log.d(TAG, insert(SyncDataContract.Entry.CONTENT_NEW_URI, values).toString());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            available.release();
        }
    }

    /**
     * When no account of this app's type is left, every entry and token row is removed in one
     * transaction.
     */
    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Log.d(TAG, "Accounts updated.");
        boolean accountFound = false;
        for (Account account : accounts) {
            // The account type is compared exactly; any other account on the device is ignored.
            if (account.type.equals("com.brimevo.sync.ACCOUNT")){
                accountFound = true;
            }
        }
        if(!accountFound) {
            try {
                // Waits for the permit, so the wipe cannot interleave with a running decrypt or
                // row-creation job.
                available.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            try {
                // Deletes with no selection remove every row of both tables; the entries delete
                // also sends the change broadcast.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(2);
                ops.add(ContentProviderOperation.newDelete(SyncDataContract.Entry.CONTENT_URI).build());
                ops.add(ContentProviderOperation.newDelete(SyncDataContract.GetUpdateToken.CONTENT_URI).build());
                // Both deletes commit together or, if one fails, are rolled back together.
                applyBatch(ops);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } finally {
                available.release();
            }
        }
    }

    /**
     * Has no body, so each CRUD method's call to it has no effect.
     */
    private void doAnalytics(Uri uri, String action) {
    }
}
