package com.brimevo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * The sync account of type com.brimevo.sync.ACCOUNT. While none exists, the answers are false or
 * null, and the browser keeps its data in its local database.
 */
public class AccountGeneral {

    private static final String ACCOUNT_TYPE = "com.brimevo.sync.ACCOUNT";

    /**
     * The first account of the sync type, or null.
     */
    public static Account defaultAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static boolean isAccountExist(Context context) {
        return defaultAccount(context) != null;
    }

    /**
     * An account exists and the sync provider is ready: the first sync has brought the server's
     * top folders and the keys are in place. Any failure of the provider counts as not ready.
     */
    public static boolean isAccountExistAndReady(Context context) {
        if (!isAccountExist(context)) return false;
        try {
            return context.getContentResolver().call(SyncDataContract.CONTENT_URI, "isReady", null, null) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks for a sync now; does nothing without an account.
     */
    public static void startSync(Context context) {
        Account account = defaultAccount(context);
        if (account == null) return;
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, SyncDataContract.AUTHORITY, extras);
    }

    @SuppressWarnings("deprecation")
    public static void removeAccount(Context context) {
        Account account = defaultAccount(context);
        if (account == null) return;
        AccountManager.get(context).removeAccount(account, null, null);
    }

    /**
     * No picture is kept with the account, so this is null; callers then show the name alone.
     */
    public static byte[] getAccountAvatar(Context context, Account account) {
        return null;
    }

    /**
     * The client id that LoginActivity and SyncAdapter store in the account's "cache_guid".
     */
    public static String getCacheGuid(Context context) {
        Account account = defaultAccount(context);
        if (account == null) return null;
        return AccountManager.get(context).getUserData(account, "cache_guid");
    }

    /**
     * The tag of this device's session entry: created once per account and kept in its
     * "session_cache_guid", apart from the cache guid.
     */
    public static String getSessionCacheGuid(Context context) {
        Account account = defaultAccount(context);
        if (account == null) return null;
        AccountManager manager = AccountManager.get(context);
        String guid = manager.getUserData(account, "session_cache_guid");
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            manager.setUserData(account, "session_cache_guid", guid);
        }
        return guid;
    }
}
