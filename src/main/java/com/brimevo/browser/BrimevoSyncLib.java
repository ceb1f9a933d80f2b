/*
 * Keeps one shared instance that turns sync-entry broadcasts and account changes into a single
 * callback to registered listeners, and offers static lookups of bookmark rows in the sync content
 * provider. Creating the instance, through init or addOnGetDataListener, registers the receiver
 * and account listener. Either source then calls dataChange, which passes null to the inherited
 * rawEvent, whose base class calls back mEventCollapserInterface.event, and that calls getData on
 * each listener. release undoes both registrations and drops the instance. The query methods never
 * touch the instance: each acquires a provider client, queries, maps rows with sqlToSync, then
 * closes the cursor and releases the client.
 */
package com.brimevo.browser;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.brimevo.sync.SyncDataContract;
import com.calvotor.common_lib.utils.EventsCollapser;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

import beltedor.SyncEntity;

public class BrimevoSyncLib extends EventsCollapser implements OnAccountsUpdateListener {
    private static BrimevoSyncLib sInstance;
    private ArrayList<OnGetDataListener> mListeners = new ArrayList<>();

    public interface OnGetDataListener {
        void getData();
    }

    /**
     * Installed in the constructor as the base class callback; it runs every listener in the order
     * they were added.
     */
    EventCollapserInterface mEventCollapserInterface = new EventCollapserInterface() {
        @Override
        public void event(Object data) {
            for (OnGetDataListener l : mListeners) {
                l.getData();
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dataChange();
        }
    };

    /**
     * The callback is set before registering, so events that arrive during construction already
     * reach the listener loop.
     */
    private BrimevoSyncLib(Context context) {
        super();

        setEventCollapserInterface(mEventCollapserInterface);

        IntentFilter f = new IntentFilter();
        try {
            f.addDataType("com.brimevo.sync/entry");
            context.registerReceiver(mBroadcastReceiver, f);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Utils.printStackTrace(e);
        }

        try {
            // Passing true makes AccountManager report the current accounts at once, so a
            // data-change event is raised as soon as the instance is created; the null handler
            // means callbacks come on the main thread.
            AccountManager.get(context).addOnAccountsUpdatedListener(this, null, true);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Pass the same context that created the instance, or unregistering fails; such failures are
     * only logged. Clearing sInstance also drops every listener, so the next getInstance call
     * re-registers with an empty list.
     */
    public static void release(Context context) {
        if (sInstance != null) {
            try {
                context.unregisterReceiver(sInstance.mBroadcastReceiver);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }

            try {
                AccountManager.get(context).removeOnAccountsUpdatedListener(sInstance);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }

            sInstance = null;
        }
    }

    /**
     * Creates the instance lazily on first use; later calls ignore their context argument.
     */
    private static BrimevoSyncLib getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BrimevoSyncLib(context);
        }

        return sInstance;
    }

    /**
     * Like init, this creates and registers the instance if none exists.
     */
    public static void addOnGetDataListener(Context context, OnGetDataListener l) {
        getInstance(context).mListeners.add(l);
    }

    /**
     * Does nothing after release or before any instance exists; it never creates one.
     */
    public static void removeOnGetDataListener(OnGetDataListener l) {
        if (sInstance != null)
            sInstance.mListeners.remove(l);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        dataChange();
    }

    private void dataChange() {
        rawEvent(null);
    }


    /**
     * Selects rows with the bookmark datatype, folder set to 1 and deleted set to 0. Any
     * exception, including a null client, is logged, and the rows read so far are returned,
     * possibly none.
     */
    public static ArrayList<SyncEntity> getFavoritesFolder(Context context) {
        Cursor c = null;
        ContentProviderClient syncProvider = null;
        ArrayList<SyncEntity> favorites = new ArrayList<SyncEntity>();

        try {
            syncProvider = context.getContentResolver().
                    acquireContentProviderClient(SyncDataContract.CONTENT_URI);

            c = syncProvider.query(
                    SyncDataContract.Entry.CONTENT_URI,
                    SyncDataContract.Entry.PROJECTION_ALL,
                    "datatype=? AND folder=? AND deleted=?",
                    new String[]{Integer.toString(SyncDataContract.BookmarkFieldNumber),"1","0"},
                    null
            );

            if (c.moveToFirst()) {
                do {
                    favorites.add(SyncDataContract.sqlToSync(c));

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        // Cleanup runs outside the try, so it also happens after a failed query.
        if (c != null) {
            c.close();
        }

        if (syncProvider != null) {
            syncProvider.release();
        }

        return favorites;
    }

    /**
     * The numeric id is sent as a string selection argument; returns null when no row matches, the
     * row is deleted, or the query fails.
     */
    public static SyncEntity getFavoriteById(Context context,int id) {
        Cursor c = null;
        ContentProviderClient syncProvider = null;
        SyncEntity syncEntity = null;

        try {
            syncProvider = context.getContentResolver().
                    acquireContentProviderClient(SyncDataContract.CONTENT_URI);

            c = syncProvider.query(
                    SyncDataContract.Entry.CONTENT_URI,
                    SyncDataContract.Entry.PROJECTION_ALL,
                    "datatype=? AND _id=? AND deleted=?",
                    new String[]{Integer.toString(SyncDataContract.BookmarkFieldNumber), Integer.toString(id),"0"},
                    null
            );

            if (c.moveToFirst()) {
                syncEntity = SyncDataContract.sqlToSync(c);
            }

        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        if (c != null) {
            c.close();
        }

        if (syncProvider != null) {
            syncProvider.release();
        }

        return syncEntity;
    }

    /**
     * True only for a bookmark whose server tag is one of the three fixed root names; any other
     * tag, or an id with no row, gives false.
     */
    public static boolean isSyncEntityConst(Context context, int id){
        SyncEntity entity = getFavoriteById(context,id);

        if(entity != null){
            if(Utils.isStringsEquals(entity.serverDefinedUniqueTag,"synced_bookmarks")){
                return true;
            }else if(Utils.isStringsEquals(entity.serverDefinedUniqueTag,"bookmark_bar")){
                return true;
            }else if(Utils.isStringsEquals(entity.serverDefinedUniqueTag,"other_bookmarks")){
                return true;
            }else{
                return false;
            }
        }

        return false;

    }

    /**
     * syncEntity must be non-null, because its parentIdString is read to give the commit its
     * parent.
     */
    public static void commitBookmark(Context context,SyncEntity syncEntity){
        ArrayList<SyncEntity> entities = new ArrayList<SyncEntity>(1);
        entities.add(syncEntity);

        SyncDataContract.blockingCommitBookmarks(
                context,
                entities,
                syncEntity.parentIdString
        );
    }

    /**
     * Unlike getFavoriteById, this has no datatype or deleted filter, so it can return deleted
     * rows and entries of any type.
     */
    public static SyncEntity getById(Context context, String brimevoId) {
        Cursor c = null;
        ContentProviderClient syncProvider = null;
        SyncEntity syncEntity = null;

        try {
            syncProvider = context.getContentResolver().
                    acquireContentProviderClient(SyncDataContract.CONTENT_URI);

            c = syncProvider.query(
                    SyncDataContract.Entry.CONTENT_URI,
                    SyncDataContract.Entry.PROJECTION_ALL,
                    "_id=?",
                    new String[]{brimevoId},
                    null
            );

            if (c.moveToFirst()) {
                syncEntity = SyncDataContract.sqlToSync(c);
            }

        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        if (c != null) {
            c.close();
        }

        if (syncProvider != null) {
            syncProvider.release();
        }

        return syncEntity;
    }
}
