/*
 * Defines the contract for a sync content provider and the helpers that move sync entities between
 * protobuf messages and provider rows. The *FieldNumber constants act as datatype codes:
 * typeFromEntrySpecifics derives one from whichever specifics field is set, syncToSql stores it in
 * the datatype column, and the query helpers filter on it. syncToSql and the two sqlToSync
 * overloads convert between SyncEntity and ContentValues or a Cursor row. The read helpers each
 * acquire a ContentProviderClient on CONTENT_URI, query the Entry table and release the client in
 * finally. The blockingCommit* helpers wrap their writes in a call to the provider's acquire
 * method and a matching call to release, then request a sync.
 */
package com.brimevo.sync;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.Pair;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import beltedor.AppListSpecifics;
import beltedor.AppNotification;
import beltedor.AppSettingSpecifics;
import beltedor.AppSpecifics;
import beltedor.ArticleSpecifics;
import beltedor.AutofillProfileSpecifics;
import beltedor.AutofillSpecifics;
import beltedor.BookmarkSpecifics;
import beltedor.DeviceInfoSpecifics;
import beltedor.DictionarySpecifics;
import beltedor.EntitySpecifics;
import beltedor.ExperimentsSpecifics;
import beltedor.ExtensionSettingSpecifics;
import beltedor.ExtensionSpecifics;
import beltedor.FaviconImageSpecifics;
import beltedor.FaviconTrackingSpecifics;
import beltedor.HistoryDeleteDirectiveSpecifics;
import beltedor.ManagedUserSettingSpecifics;
import beltedor.ManagedUserSharedSettingSpecifics;
import beltedor.ManagedUserSpecifics;
import beltedor.NigoriSpecifics;
import beltedor.PasswordSpecifics;
import beltedor.PreferenceSpecifics;
import beltedor.PriorityPreferenceSpecifics;
import beltedor.SearchEngineSpecifics;
import beltedor.SessionHeader;
import beltedor.SessionSpecifics;
import beltedor.SessionTab;
import beltedor.SyncEntity;
import beltedor.SyncedNotificationAppInfoSpecifics;
import beltedor.SyncedNotificationSpecifics;
import beltedor.TabNavigation;
import beltedor.ThemeSpecifics;
import beltedor.TypedUrlSpecifics;
import beltedor.UniquePosition;

public final class SyncDataContract {
    public static final int EncryptedFieldNumber = 1;
    private static final String TAG = "SyncDataContract";
    /**
     * CONTENT_URI is the base for every Entry and GetUpdateToken URI and is also the target of
     * acquireContentProviderClient and ContentResolver.call in this class, so it must stay
     * consistent with AUTHORITY.
     */
    public static final String AUTHORITY = "com.brimevo.sync.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://com.brimevo.sync.provider");
    public static final String INTENT_FILTER_MIME = "com.brimevo.sync/entry";
    public static final String BROADCAST_EXTRA_DATA = "entry";

    /**
     * Method names passed to ContentResolver.call on the provider; the provider dispatches on
     * these exact strings, so renaming one breaks the call.
     */
    public static final String isReady = "isReady";
    public static final String tryAcquire = "tryAcquire";
    public static final String onPassphraseUpdated = "onPassphraseUpdated";

    public static final String encryptSpecifics = "encryptSpecifics";
    public static final String encryptSpecificsArg = "specifics";

    /**
     * acquire and release bracket each blocking commit: writes proceed only when call(acquire)
     * returns a non-null Bundle, and release is always called from the finally block once the
     * client has been released.
     */
    public static final String acquire = "acquire";
    public static final String release = "release";

    /**
     * Datatype codes used as the datatype column value, as query selection arguments (via
     * Integer.toString) and as keys of mapType, serverTagMap and controlTypes; changing one would
     * orphan rows already stored with the old value.
     */
    public static final int BookmarkFieldNumber = 32904;
    public static final int PasswordFieldNumber = 45873;
    public static final int PreferenceFieldNumber = 37702;
    public static final int AutofillFieldNumber = 31729;
    public static final int AutofillProfileFieldNumber = 63951;
    public static final int ThemeFieldNumber = 41210;
    public static final int TypedUrlFieldNumber = 40781;
    public static final int NigoriFieldNumber = 47745;
    public static final int ExtensionFieldNumber = 48119;
    public static final int AppFieldNumber = 48364;
    public static final int AppListFieldNumber = 229170;
    public static final int SearchEngineFieldNumber = 88610;
    public static final int SessionFieldNumber = 50119;
    public static final int AppSettingFieldNumber = 103656;
    public static final int ExtensionSettingFieldNumber = 96159;
    public static final int AppNotificationFieldNumber = 45184;
    public static final int HistoryDeleteDirectiveFieldNumber = 150251;
    public static final int SyncedNotificationFieldNumber = 153108;
    public static final int SyncedNotificationAppInfoFieldNumber = 235816;
    public static final int DeviceInfoFieldNumber = 154522;
    public static final int ExperimentsFieldNumber = 161496;
    public static final int PriorityPreferenceFieldNumber = 163425;
    public static final int DictionaryFieldNumber = 170540;
    public static final int FaviconImageFieldNumber = 182019;
    public static final int FaviconTrackingFieldNumber = 181534;
    public static final int ManagedUserSettingFieldNumber = 186662;
    public static final int ManagedUserFieldNumber = 194582;
    public static final int ManagedUserSharedSettingFieldNumber = 202026;
    public static final int ArticleFieldNumber = 223759;

    /**
     * Equals the number of entries in typeMap and mapType, whose dense indices run from 0 to 28.
     */
    public static final int DATATYPE_COUNT = 29;
    /**
     * Maps a dense index 0..28 to a datatype code; mapType is its exact inverse, e.g.
     * typeMap.get(6) is PasswordFieldNumber and mapType.get(PasswordFieldNumber) is 6, so both
     * maps and DATATYPE_COUNT must be edited together.
     */
    public static HashMap<Integer, Integer> typeMap = new HashMap<Integer, Integer>() {{
        put(0, AutofillFieldNumber);
        put(1, BookmarkFieldNumber);
        put(2, PreferenceFieldNumber);
        put(3, TypedUrlFieldNumber);
        put(4, ThemeFieldNumber);
        put(5, AppNotificationFieldNumber);
        put(6, PasswordFieldNumber);
        put(7, NigoriFieldNumber);
        put(8, ExtensionFieldNumber);
        put(9, AppFieldNumber);
        put(10, SessionFieldNumber);
        put(11, AutofillProfileFieldNumber);
        put(12, SearchEngineFieldNumber);
        put(13, ExtensionSettingFieldNumber);
        put(14, AppSettingFieldNumber);
        put(15, HistoryDeleteDirectiveFieldNumber);
        put(16, SyncedNotificationFieldNumber);
        put(17, SyncedNotificationAppInfoFieldNumber);
        put(18, DeviceInfoFieldNumber);
        put(19, ExperimentsFieldNumber);
        put(20, PriorityPreferenceFieldNumber);
        put(21, DictionaryFieldNumber);
        put(22, FaviconTrackingFieldNumber);
        put(23, FaviconImageFieldNumber);
        put(24, ManagedUserSettingFieldNumber);
        put(25, ManagedUserFieldNumber);
        put(26, ManagedUserSharedSettingFieldNumber);
        put(27, ArticleFieldNumber);
        put(28, AppListFieldNumber);
    }};

    /**
     * Inverse of typeMap; a code not listed here, such as the 0 that typeFromEntry returns for
     * unknown specifics, yields null from get, so callers unboxing the result must handle that.
     */
    public static HashMap<Integer, Integer> mapType = new HashMap<Integer, Integer>() {{
        put(AutofillFieldNumber, 0);
        put(BookmarkFieldNumber, 1);
        put(PreferenceFieldNumber, 2);
        put(TypedUrlFieldNumber, 3);
        put(ThemeFieldNumber, 4);
        put(AppNotificationFieldNumber, 5);
        put(PasswordFieldNumber, 6);
        put(NigoriFieldNumber, 7);
        put(ExtensionFieldNumber, 8);
        put(AppFieldNumber, 9);
        put(SessionFieldNumber, 10);
        put(AutofillProfileFieldNumber, 11);
        put(SearchEngineFieldNumber, 12);
        put(ExtensionSettingFieldNumber, 13);
        put(AppSettingFieldNumber, 14);
        put(HistoryDeleteDirectiveFieldNumber, 15);
        put(SyncedNotificationFieldNumber, 16);
        put(SyncedNotificationAppInfoFieldNumber, 17);
        put(DeviceInfoFieldNumber, 18);
        put(ExperimentsFieldNumber, 19);
        put(PriorityPreferenceFieldNumber, 20);
        put(DictionaryFieldNumber, 21);
        put(FaviconTrackingFieldNumber, 22);
        put(FaviconImageFieldNumber, 23);
        put(ManagedUserSettingFieldNumber, 24);
        put(ManagedUserFieldNumber, 25);
        put(ManagedUserSharedSettingFieldNumber, 26);
        put(ArticleFieldNumber, 27);
        put(AppListFieldNumber, 28);
    }};

    /**
     * Maps each datatype code to the server-defined unique tag of its top-level node;
     * blockingCommitPasswords looks up the password node by the same tag written as a literal in
     * its selection.
     */
    public static HashMap<Integer, String> serverTagMap = new HashMap<Integer, String>() {{

        put(AutofillFieldNumber, "google_chrome_autofill");
        put(BookmarkFieldNumber, "google_chrome_bookmarks");
        put(PreferenceFieldNumber, "google_chrome_preferences");
        put(TypedUrlFieldNumber, "google_chrome_typed_urls");
        put(ThemeFieldNumber, "google_chrome_themes");
        put(AppNotificationFieldNumber, "google_chrome_app_notifications");
        put(PasswordFieldNumber, "google_chrome_passwords");
        put(NigoriFieldNumber, "google_chrome_nigori");
        put(ExtensionFieldNumber, "google_chrome_extensions");
        put(AppFieldNumber, "google_chrome_apps");

        put(SessionFieldNumber, "google_chrome_sessions");
        put(AutofillProfileFieldNumber, "google_chrome_autofill_profiles");
        put(SearchEngineFieldNumber, "google_chrome_search_engines");
        put(ExtensionSettingFieldNumber, "google_chrome_extension_settings");
        put(AppSettingFieldNumber, "google_chrome_app_settings");
        put(HistoryDeleteDirectiveFieldNumber, "google_chrome_history_delete_directives");
        put(SyncedNotificationFieldNumber, "google_chrome_synced_notifications");
        put(SyncedNotificationAppInfoFieldNumber, "google_chrome_synced_notification_app_info");
        put(DeviceInfoFieldNumber, "google_chrome_device_info");
        put(ExperimentsFieldNumber, "google_chrome_experiments");
        put(PriorityPreferenceFieldNumber, "google_chrome_priority_preferences");
        put(DictionaryFieldNumber, "google_chrome_dictionary");
        put(FaviconTrackingFieldNumber, "google_chrome_favicon_tracking");
        put(FaviconImageFieldNumber, "google_chrome_favicon_images");
        put(ManagedUserSettingFieldNumber, "google_chrome_managed_user_settings");
        put(ManagedUserFieldNumber, "google_chrome_managed_users");
        put(ManagedUserSharedSettingFieldNumber, "google_chrome_managed_user_shared_settings");
        put(ArticleFieldNumber, "google_chrome_articles");
        put(AppListFieldNumber, "google_chrome_app_list");

    }};

    /**
     * Subset of 11 datatype codes, listed in the same relative order as typeMap.
     */
    public static Integer[] androidTypes = new Integer[]{
            AutofillFieldNumber,
            BookmarkFieldNumber,
            PreferenceFieldNumber,
            TypedUrlFieldNumber,
            ThemeFieldNumber,
            PasswordFieldNumber,
            NigoriFieldNumber,
            SessionFieldNumber,
            SearchEngineFieldNumber,
            HistoryDeleteDirectiveFieldNumber,
            DeviceInfoFieldNumber};

    /**
     * Nigori and Experiments codes, kept apart from the data types listed above.
     */
    public static HashSet<Integer> controlTypes = new HashSet<Integer>() {{
        add(NigoriFieldNumber);
        add(ExperimentsFieldNumber);
    }};

    /**
     * Static holder only; the private constructor prevents instances.
     */
    private SyncDataContract() {

    }

    /**
     * Returns 0 for a null entry or an entry without specifics; 0 matches none of the datatype
     * codes, so such rows match no datatype filter used in this class.
     */
    public static int typeFromEntry(SyncEntity entry) {
        return entry == null || entry.specifics == null ? 0 : typeFromEntrySpecifics(entry.specifics);
    }

    /**
     * Checks fields in a fixed order and returns the code of the first non-null one, so if several
     * are set the earlier check wins, e.g. bookmark and password both set gives
     * BookmarkFieldNumber. Specifics carrying only the encrypted field match nothing here and also
     * yield 0.
     */
    public static int typeFromEntrySpecifics(EntitySpecifics specifics) {
        if(specifics != null) {
            if (specifics.bookmark != null)
                return BookmarkFieldNumber;
            else if (specifics.password != null)
                return PasswordFieldNumber;
            else if (specifics.preference != null)
                return PreferenceFieldNumber;
            else if (specifics.autofill != null)
                return AutofillFieldNumber;
            else if (specifics.autofillProfile != null)
                return AutofillProfileFieldNumber;
            else if (specifics.theme != null)
                return ThemeFieldNumber;
            else if (specifics.typedUrl != null)
                return TypedUrlFieldNumber;
            else if (specifics.extension != null)
                return ExtensionFieldNumber;
            else if (specifics.nigori != null)
                return NigoriFieldNumber;
            else if (specifics.app != null)
                return AppFieldNumber;
            else if (specifics.appList != null)
                return AppListFieldNumber;
            else if (specifics.searchEngine != null)
                return SearchEngineFieldNumber;
            else if (specifics.session != null)
                return SessionFieldNumber;
            else if (specifics.appSetting != null)
                return AppSettingFieldNumber;
            else if (specifics.extensionSetting != null)
                return ExtensionSettingFieldNumber;
            else if (specifics.appNotification != null)
                return AppNotificationFieldNumber;
            else if (specifics.historyDeleteDirective != null)
                return HistoryDeleteDirectiveFieldNumber;
            else if (specifics.syncedNotification != null)
                return SyncedNotificationFieldNumber;
            else if (specifics.syncedNotificationAppInfo != null)
                return SyncedNotificationAppInfoFieldNumber;
            else if (specifics.deviceInfo != null)
                return DeviceInfoFieldNumber;
            else if (specifics.experiments != null)
                return ExperimentsFieldNumber;
            else if (specifics.priorityPreference != null)
                return PriorityPreferenceFieldNumber;
            else if (specifics.dictionary != null)
                return DictionaryFieldNumber;
            else if (specifics.faviconImage != null)
                return FaviconImageFieldNumber;
            else if (specifics.faviconTracking != null)
                return FaviconTrackingFieldNumber;
            else if (specifics.managedUserSetting != null)
                return ManagedUserSettingFieldNumber;
            else if (specifics.managedUser != null)
                return ManagedUserFieldNumber;
            else if (specifics.managedUserSharedSetting != null)
                return ManagedUserSharedSettingFieldNumber;
            else if (specifics.article != null)
                return ArticleFieldNumber;
        }
        // Reached when specifics is null or none of the checked fields is set.
        return 0;
    }

    /**
     * Builds specifics whose only set field is an empty message of the requested type, so for each
     * code handled below typeFromEntrySpecifics(makeTombstone(code)) returns that same code.
     */
    public static EntitySpecifics makeTombstone(int dataType) {
        EntitySpecifics emptySpecifics = new EntitySpecifics();
        switch (dataType) {
            case BookmarkFieldNumber:
                emptySpecifics.bookmark = new BookmarkSpecifics();
                break;
            case PasswordFieldNumber:
                emptySpecifics.password = new PasswordSpecifics();
                break;
            case PreferenceFieldNumber:
                emptySpecifics.preference = new PreferenceSpecifics();
                break;
            case AutofillFieldNumber:
                emptySpecifics.autofill = new AutofillSpecifics();
                break;
            case AutofillProfileFieldNumber:
                emptySpecifics.autofillProfile = new AutofillProfileSpecifics();
                break;
            case ThemeFieldNumber:
                emptySpecifics.theme = new ThemeSpecifics();
                break;
            case TypedUrlFieldNumber:
                emptySpecifics.typedUrl = new TypedUrlSpecifics();
                break;
            case ExtensionFieldNumber:
                emptySpecifics.extension = new ExtensionSpecifics();
                break;
            case NigoriFieldNumber:
                emptySpecifics.nigori = new NigoriSpecifics();
                break;
            case AppFieldNumber:
                emptySpecifics.app = new AppSpecifics();
                break;
            case AppListFieldNumber:
                emptySpecifics.appList = new AppListSpecifics();
                break;
            case SearchEngineFieldNumber:
                emptySpecifics.searchEngine = new SearchEngineSpecifics();
                break;
            case SessionFieldNumber:
                emptySpecifics.session = new SessionSpecifics();
                break;
            case AppSettingFieldNumber:
                emptySpecifics.appSetting = new AppSettingSpecifics();
                break;
            case ExtensionSettingFieldNumber:
                emptySpecifics.extensionSetting = new ExtensionSettingSpecifics();
                break;
            case AppNotificationFieldNumber:
                emptySpecifics.appNotification = new AppNotification();
                break;
            case HistoryDeleteDirectiveFieldNumber:
                emptySpecifics.historyDeleteDirective = new HistoryDeleteDirectiveSpecifics();
                break;
            case SyncedNotificationFieldNumber:
                emptySpecifics.syncedNotification = new SyncedNotificationSpecifics();
                break;
            case SyncedNotificationAppInfoFieldNumber:
                emptySpecifics.syncedNotificationAppInfo = new SyncedNotificationAppInfoSpecifics();
                break;
            case DeviceInfoFieldNumber:
                emptySpecifics.deviceInfo = new DeviceInfoSpecifics();
                break;
            case ExperimentsFieldNumber:
                emptySpecifics.experiments = new ExperimentsSpecifics();
                break;
            case PriorityPreferenceFieldNumber:
                emptySpecifics.priorityPreference = new PriorityPreferenceSpecifics();
                break;
            case DictionaryFieldNumber:
                emptySpecifics.dictionary = new DictionarySpecifics();
                break;
            case FaviconImageFieldNumber:
                emptySpecifics.faviconImage = new FaviconImageSpecifics();
                break;
            case FaviconTrackingFieldNumber:
                emptySpecifics.faviconTracking = new FaviconTrackingSpecifics();
                break;
            case ManagedUserSettingFieldNumber:
                emptySpecifics.managedUserSetting = new ManagedUserSettingSpecifics();
                break;
            case ManagedUserFieldNumber:
                emptySpecifics.managedUser = new ManagedUserSpecifics();
                break;
            case ManagedUserSharedSettingFieldNumber:
                emptySpecifics.managedUserSharedSetting = new ManagedUserSharedSettingSpecifics();
                break;
            case ArticleFieldNumber:
                emptySpecifics.article = new ArticleSpecifics();
                break;
        }
        // An unmatched dataType falls through the switch and yields specifics with no field set,
        // which typeFromEntrySpecifics maps to 0.
        return emptySpecifics;
    }

    /**
     * Converts an entity to a provider row; idString and parentIdString must be decimal strings
     * because Long.valueOf throws NumberFormatException otherwise, and a null one simply leaves
     * its column out.
     */
    public static ContentValues syncToSql(SyncEntity entry) {
        ContentValues out = new ContentValues();

        if (entry.idString != null)
            out.put(Entry._ID, Long.valueOf(entry.idString));

        if (entry.parentIdString != null)
            out.put(Entry.PARENT_ID, Long.valueOf(entry.parentIdString));

        // version, mtime, ctime and name are always put, so the row carries these keys even when
        // the entity leaves them unset.
        out.put("version", entry.version);
        out.put(Entry.MTIME, entry.mtime);
        out.put("ctime", entry.ctime);
        out.put(Entry.NAME, entry.name);
        if (entry.serverDefinedUniqueTag != null)
            out.put(Entry.SERVER_DEFINED_UNIQUE_TAG, entry.serverDefinedUniqueTag);

        if (entry.positionInParent != null)
            out.put("position_in_parent", entry.positionInParent);

        // The nullable Boolean deleted flag is stored as 1 only when it is present and true; null
        // and false both become 0.
        if (entry.deleted != null && entry.deleted)
            out.put(Entry.DELETED, 1);
        else
            out.put(Entry.DELETED, 0);

        if (entry.originatorCacheGuid != null)
            out.put("originator_cache_guid", entry.originatorCacheGuid);

        if (entry.originatorClientItemId != null)
            out.put("originator_client_item_id", entry.originatorClientItemId);

        // Specifics are stored as their serialized bytes; sqlToSync parses them back with
        // EntitySpecifics.parseFrom.
        if (entry.specifics != null)
            out.put(Entry.SPECIFICS, EntitySpecifics.toByteArray(entry.specifics));

        // Same nullable-flag rule as deleted: only a present true becomes 1.
        if (entry.folder != null && entry.folder)
            out.put(Entry.FOLDER, 1);
        else
            out.put(Entry.FOLDER, 0);

        if (entry.clientDefinedUniqueTag != null)
            out.put(Entry.CLIENT_DEFINED_UNIQUE_TAG, entry.clientDefinedUniqueTag);

        if (entry.uniquePosition != null)
            out.put("unique_position", UniquePosition.toByteArray(entry.uniquePosition));

        // The datatype column is derived from specifics, not taken from the entity, and DIRTY is
        // reset to 0; the update paths in this class overwrite DIRTY with 1 after calling this
        // method.
        out.put(Entry.DATATYPE, typeFromEntry(entry));
        out.put(Entry.DIRTY, 0);

        // Records whether the specifics are encrypted as 0 or 1 using isEncrypted, so null
        // specifics give 0.
        if(isEncrypted(entry.specifics))
            out.put("encrypted", 1);
        else
            out.put("encrypted", 0);

        return out;
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned it; every named column
     * must exist in the projection, which is why callers query with PROJECTION_ALL.
     */
    public static SyncEntity sqlToSync(Cursor query) {
        SyncEntity entry = new SyncEntity();
        try {
            entry.idString = query.getString(query.getColumnIndex(Entry._ID));
            entry.parentIdString = query.getString(query.getColumnIndex(Entry.PARENT_ID));
            entry.version = query.getLong(query.getColumnIndex("version"));
            entry.mtime = query.getLong(query.getColumnIndex(Entry.MTIME));
            entry.ctime = query.getLong(query.getColumnIndex("ctime"));
            entry.name = query.getString(query.getColumnIndex(Entry.NAME));
            // name fills both name and nonUniqueName, and version is also copied into
            // syncTimestamp, mirroring syncToSql, which stores only name and version.
            entry.nonUniqueName = query.getString(query.getColumnIndex(Entry.NAME));
            entry.syncTimestamp = query.getLong(query.getColumnIndex("version"));
            entry.serverDefinedUniqueTag = query.getString(query.getColumnIndex(Entry.SERVER_DEFINED_UNIQUE_TAG));
            entry.positionInParent = query.getLong(query.getColumnIndex("position_in_parent"));
            // A NULL deleted column and a 0 both give false; any other integer gives true.
            if (!query.isNull(query.getColumnIndex(Entry.DELETED)))
                if (query.getInt(query.getColumnIndex(Entry.DELETED)) != 0)
                    entry.deleted = true;
                else
                    entry.deleted = false;
            else
                entry.deleted = false;
            entry.originatorCacheGuid = query.getString(query.getColumnIndex("originator_cache_guid"));
            entry.originatorClientItemId = query.getString(query.getColumnIndex("originator_client_item_id"));
            // A NULL specifics blob leaves entry.specifics null, which callers that dereference
            // entry.specifics do not guard against.
            byte[] specifics = query.getBlob(query.getColumnIndex(Entry.SPECIFICS));
            if (specifics != null)
                entry.specifics = EntitySpecifics.parseFrom(specifics);
            if (!query.isNull(query.getColumnIndex(Entry.FOLDER)))
                if (query.getShort(query.getColumnIndex(Entry.FOLDER)) != 0)
                    entry.folder = true;
                else
                    entry.folder = false;
            else
                entry.folder = false;
            entry.clientDefinedUniqueTag = query.getString(query.getColumnIndex(Entry.CLIENT_DEFINED_UNIQUE_TAG));
            byte[] uniquePosition = query.getBlob(query.getColumnIndex("unique_position"));
            if (uniquePosition != null)
                entry.uniquePosition = UniquePosition.parseFrom(uniquePosition);
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Same mapping as the Cursor overload but from ContentValues; a missing key gives null from
     * the getAs* accessors instead of a column lookup.
     */
    public static SyncEntity sqlToSync(ContentValues values) {
        SyncEntity entry = new SyncEntity();
        try {
            entry.idString = values.getAsString(Entry._ID);
            entry.parentIdString = values.getAsString(Entry.PARENT_ID);
            entry.version = values.getAsLong("version");
            entry.mtime = values.getAsLong(Entry.MTIME);
            entry.ctime = values.getAsLong("ctime");
            entry.name = values.getAsString(Entry.NAME);
            entry.nonUniqueName = values.getAsString(Entry.NAME);
            entry.syncTimestamp = values.getAsLong("version");
            entry.serverDefinedUniqueTag = values.getAsString(Entry.SERVER_DEFINED_UNIQUE_TAG);
            entry.positionInParent = values.getAsLong("position_in_parent");
            // Presence is checked with get first, so an absent or null deleted value gives false,
            // and any stored non-zero value gives true.
            if (values.get(Entry.DELETED) != null)
                if (values.getAsInteger(Entry.DELETED) != 0)
                    entry.deleted = true;
                else
                    entry.deleted = false;
            else
                entry.deleted = false;
            entry.originatorCacheGuid = values.getAsString("originator_cache_guid");
            entry.originatorClientItemId = values.getAsString("originator_client_item_id");
            // Bytes are read with getAsByteArray, so the value must have been put as a byte array,
            // as syncToSql does.
            byte[] specifics = values.getAsByteArray(Entry.SPECIFICS);
            if (specifics != null)
                entry.specifics = EntitySpecifics.parseFrom(specifics);
            // Same presence rule as deleted, read through getAsShort.
            if (values.get(Entry.FOLDER) != null)
                if (values.getAsShort(Entry.FOLDER) != 0)
                    entry.folder = true;
                else
                    entry.folder = false;
            else
                entry.folder = false;
            entry.clientDefinedUniqueTag = values.getAsString(Entry.CLIENT_DEFINED_UNIQUE_TAG);
            byte[] uniquePosition = values.getAsByteArray("unique_position");
            if (uniquePosition != null)
                entry.uniquePosition = UniquePosition.parseFrom(uniquePosition);
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * True when the top-level encrypted field is set, or when password specifics carry their own
     * encrypted field; e.g. password specifics with password.encrypted set and specifics.encrypted
     * null still return true.
     */
    public static boolean isEncrypted(EntitySpecifics specifics){
        if(specifics == null)
            return false;
        if(specifics.encrypted != null)
            return true;
        return specifics.password != null && specifics.password.encrypted != null;
    }

    /**
     * Collects the datatype codes the Nigori flags mark for encryption; each null flag counts as
     * false, and a true encryptEverything adds all 18 codes checked below regardless of the
     * individual flags. The nigori argument must not be null, since its fields are read directly.
     */
    public static HashSet<Integer> getEncryptedTypesFromNigori(NigoriSpecifics nigori){
        boolean encryptEverything
                = (nigori.encryptEverything != null) ? nigori.encryptEverything : false;
        // Password, Nigori and the other codes without a flag below are never added to this set.
        HashSet<Integer> encrypted_types = new HashSet<>();
        if(encryptEverything || (nigori.encryptBookmarks != null && nigori.encryptBookmarks))
            encrypted_types.add(BookmarkFieldNumber);

        if(encryptEverything || (nigori.encryptPreferences != null && nigori.encryptPreferences))
            encrypted_types.add(PreferenceFieldNumber);

        if(encryptEverything || (nigori.encryptAutofillProfile != null && nigori.encryptAutofillProfile))
            encrypted_types.add(AutofillProfileFieldNumber);

        if(encryptEverything || (nigori.encryptAutofill != null && nigori.encryptAutofill))
            encrypted_types.add(AutofillFieldNumber);

        if(encryptEverything || (nigori.encryptThemes != null && nigori.encryptThemes))
            encrypted_types.add(ThemeFieldNumber);

        if(encryptEverything || (nigori.encryptTypedUrls != null && nigori.encryptTypedUrls))
            encrypted_types.add(TypedUrlFieldNumber);

        if(encryptEverything || (nigori.encryptExtensionSettings != null && nigori.encryptExtensionSettings))
            encrypted_types.add(ExtensionSettingFieldNumber);

        if(encryptEverything || (nigori.encryptExtensions != null && nigori.encryptExtensions))
            encrypted_types.add(ExtensionFieldNumber);

        if(encryptEverything || (nigori.encryptSearchEngines != null && nigori.encryptSearchEngines))
            encrypted_types.add(SearchEngineFieldNumber);

        if(encryptEverything || (nigori.encryptSessions != null && nigori.encryptSessions))
            encrypted_types.add(SessionFieldNumber);

        if(encryptEverything || (nigori.encryptAppSettings != null && nigori.encryptAppSettings))
            encrypted_types.add(AppSettingFieldNumber);

        if(encryptEverything || (nigori.encryptApps != null && nigori.encryptApps))
            encrypted_types.add(AppFieldNumber);

        if(encryptEverything || (nigori.encryptAppNotifications != null && nigori.encryptAppNotifications))
            encrypted_types.add(AppNotificationFieldNumber);

        if(encryptEverything || (nigori.encryptDictionary != null && nigori.encryptDictionary))
            encrypted_types.add(DictionaryFieldNumber);

        if(encryptEverything || (nigori.encryptFaviconImages != null && nigori.encryptFaviconImages))
            encrypted_types.add(FaviconImageFieldNumber);

        if(encryptEverything || (nigori.encryptFaviconTracking != null && nigori.encryptFaviconTracking))
            encrypted_types.add(FaviconTrackingFieldNumber);

        if(encryptEverything || (nigori.encryptArticles != null && nigori.encryptArticles))
            encrypted_types.add(ArticleFieldNumber);

        if(encryptEverything || (nigori.encryptAppList != null && nigori.encryptAppList))
            encrypted_types.add(AppListFieldNumber);

        return encrypted_types;
    }

    /**
     * Returns the bookmark rows whose parent_id equals parentId, deleted rows included because the
     * selection filters only on datatype and parent.
     */
    public static ArrayList<SyncEntity> getBookmarksForParent(Context context, String parentId){
        Log.d(TAG, " --> getBookmarksForParent");
        ArrayList<SyncEntity> result = new ArrayList<>();
        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        Cursor query = null;
        try {
            query = provider.query(
                    Entry.CONTENT_URI,
                    Entry.PROJECTION_ALL,
                    Entry.DATATYPE + " = ? " +
                    " AND " + Entry.PARENT_ID + " = ?",
                    new String[] {
                            Integer.toString(BookmarkFieldNumber),
                            parentId
                    }, null);
            // A new cursor sits before the first row, so this first move lands on row 0; the loop
            // then reads getCount rows, advancing after each one.
            query.moveToNext();

            for(int i = 0; i < query.getCount(); i++){
                result.add(SyncDataContract.sqlToSync(query));
                query.moveToNext();
            }
        }
        catch (RemoteException e) {
            // A remote failure is logged and whatever rows were already collected are returned.
            e.printStackTrace();
        }
        finally {
            // Cursor and client are closed in finally so they are released on every exit path,
            // including a RemoteException.
            if (query != null)
                query.close();
            if (provider != null)
                provider.release();
        }
        Log.d(TAG, " <-- getBookmarksForParent");
        return result;
    }

    /**
     * Returns the id of the first row whose server-defined tag is synced_bookmarks, or null when
     * there is no such row or the query fails; blockingCommitBookmarks without a parent argument
     * uses it as the parent.
     */
    public static String getSyncedBookmarksId(Context context){
        String id = null;
        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        Cursor query = null;
        try {
            query = provider.query(Entry.CONTENT_URI, Entry.PROJECTION_ALL,
                    Entry.SERVER_DEFINED_UNIQUE_TAG + " = ?", new String[]{"synced_bookmarks"}, null);
            if(query.moveToNext()) {
                SyncEntity entry = SyncDataContract.sqlToSync(query);
                id = entry.idString;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            if (query != null)
                query.close();
            if (provider != null)
                provider.release();
        }
        return id;
    }

    /**
     * Resolves the default parent first; if it is not found, parentId is null and every committed
     * bookmark gets a null parent.
     */
    public static ArrayList<SyncEntity> blockingCommitBookmarks(Context context, ArrayList<SyncEntity> entries){
        String parentId = getSyncedBookmarksId(context);
        return blockingCommitBookmarks(context, entries, parentId);
    }
    /**
     * Writes each bookmark under the provider's acquire/release pair: entries with an id are
     * updated with DIRTY 1, entries without one are inserted and receive the new id. Entries are
     * changed in place and the same list is returned; each entry must have non-null specifics, and
     * one without bookmark specifics or a title is skipped.
     */
    public static ArrayList<SyncEntity> blockingCommitBookmarks(Context context, ArrayList<SyncEntity> entries, String parentId){
        Log.d(TAG, " --> blockingCommitBookmarks");
        Uri contentUri = SyncDataContract.CONTENT_URI;

        ContentResolver syncResolver = context.getContentResolver();
        Bundle request = syncResolver.call(contentUri, SyncDataContract.acquire, null, null);
        // When acquire returns null, nothing is written, release is not called, and the list comes
        // back untouched.
        if(request == null)
            return entries;

        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);

        try {
            for(SyncEntity entry : entries){
                // Updating an existing entry also moves it under parentId and copies the bookmark
                // title into both name fields.
                if(entry.idString != null){
                    if(entry.specifics.bookmark != null && entry.specifics.bookmark.title != null){
                        entry.parentIdString = parentId;
                        entry.name = entry.specifics.bookmark.title;
                        entry.nonUniqueName = entry.specifics.bookmark.title;
                        ContentValues value = SyncDataContract.syncToSql(entry);
                        value.put(SyncDataContract.Entry.DIRTY, 1);
                        // Existing rows are updated through LOCAL_CONTENT_URI with the id appended
                        // as the last path segment.
                        provider.update(Uri.withAppendedPath(SyncDataContract.Entry.LOCAL_CONTENT_URI, entry.idString), value, null, null);
                    }
                }else{
                    if(entry.specifics.bookmark != null && entry.specifics.bookmark.title != null){
                        entry.parentIdString = parentId;
                        entry.name = entry.specifics.bookmark.title;
                        entry.nonUniqueName = entry.specifics.bookmark.title;
                        // A new row starts at version 0 with all timestamps 0.
                        entry.version = 0L;
                        entry.ctime = 0L;
                        entry.mtime = 0L;
                        entry.syncTimestamp = 0L;
                        ContentValues value = SyncDataContract.syncToSql(entry);
                        // Inserts go to CONTENT_NEW_URI; the returned URI's last path segment is
                        // the new row id, which is decoded and stored back into the entry so
                        // callers see it.
                        Uri uri = provider.insert(SyncDataContract.Entry.CONTENT_NEW_URI, value);
                        Log.d(TAG, uri.toString());
                        entry.idString = Uri.decode(uri.getLastPathSegment());
                    }
                }
            }
            // A sync is requested only when every write succeeded; a RemoteException skips it and
            // leaves any earlier writes in place.
            AccountGeneral.startSync(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finally {
            // The client is released before release is called on the provider, and both run
            // whether or not the loop threw.
            if (provider != null)
                provider.release();
            syncResolver.call(SyncDataContract.CONTENT_URI, SyncDataContract.release, null, null);
        }

        Log.d(TAG, " <-- blockingCommitBookmarks");
        return entries;
    }

    /**
     * Returns non-deleted session rows, newest mtime first and capped at 1000 by the LIMIT
     * appended to the sort order, keeping only tabs whose current navigation index points inside
     * the navigation array.
     */
    public static ArrayList<SyncEntity> getSessionTabs(Context context){
        ArrayList<SyncEntity> result = new ArrayList<>();
        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        Cursor query = null;
        try {
            query = provider.query(
                    Entry.CONTENT_URI,
                    Entry.PROJECTION_ALL,
                    Entry.DATATYPE + " = ?  " +
                            " AND " + Entry.DELETED + " = ?",
                    new String[] {
                            Integer.toString(SessionFieldNumber),
                            "0"
                    },
                    Entry.MTIME + " DESC LIMIT 1000");
            while (query.moveToNext()) {
                SyncEntity entry = sqlToSync(query);
                // Each session row must have specifics; header rows have no tab and are filtered
                // out by the next check.
                SessionSpecifics session = entry.specifics.session;
                // Keeps an index from 0 up to navigation length minus 1: with 3 navigations an
                // index of 2 is kept and 3 is dropped. The kept object is a second sqlToSync of
                // the same cursor row.
                if(session != null && session.tab != null && session.tab.currentNavigationIndex != null && session.tab.currentNavigationIndex >= 0 && session.tab.navigation.length > session.tab.currentNavigationIndex)
                    result.add(SyncDataContract.sqlToSync(query));
            }

        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        finally {
            if (query != null)
                query.close();
            if (provider != null)
                provider.release();
        }

        return result;
    }

    /**
     * Looks up the session header row whose client-defined tag equals the session cache GUID and
     * returns the first match, or null when none exists or the query fails.
     */
    public static SyncEntity getSessionHeader(Context context){
        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        Cursor query = null;
        try {
            String sessionCacheGuid = AccountGeneral.getSessionCacheGuid(context);
            query = provider.query(Entry.CONTENT_URI, Entry.PROJECTION_ALL,
                    Entry.CLIENT_DEFINED_UNIQUE_TAG + " = ?", new String[]{ sessionCacheGuid }, null);
            if(query.moveToNext()) {
                // Returning from inside try still runs finally, so the cursor and client are
                // released before the entity is returned.
                return SyncDataContract.sqlToSync(query);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            if (query != null)
                query.close();
            if (provider != null)
                provider.release();
        }
        return null;
    }

    /**
     * Replaces the tab list of the header's first window with one new tab per (title, url) pair,
     * writes the header back with DIRTY 1, inserts one session row per tab and requests a sync.
     * The pair list itself is returned unchanged.
     */
    public static ArrayList<Pair<String, String>> blockingCommitSessionTabs(Context context, ArrayList<Pair<String, String>> entries){
        Uri contentUri = SyncDataContract.CONTENT_URI;

        ContentResolver syncResolver = context.getContentResolver();
        Bundle request = syncResolver.call(contentUri, SyncDataContract.acquire, null, null);
        if(request == null)
            return entries;

        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        try {
            SyncEntity header = getSessionHeader(context);
            // Without a header that has at least one window, nothing is written; the early return
            // still passes through finally, which releases the client and calls release on the
            // provider.
            if(header == null || header.specifics.session == null || header.specifics.session.header == null || header.specifics.session.header.window == null || header.specifics.session.header.window.length <= 0) {
                return entries;
            }

            SessionHeader sessionHeader = header.specifics.session.header;

            // Every new tab is placed in window 1.
            int hwindow_id = 1;
            int max_tab_id = 0;
            // New tab ids start above the largest id in window 0: with tabs {3, 7, 5} and two
            // pairs, the new ids are 8 and 9. An empty tab list gives a maximum of 0, so the first
            // id is 1.
            for (int id : sessionHeader.window[0].tab) {
                if(id > max_tab_id)
                    max_tab_id = id;
            }
            int new_tab_id = max_tab_id + 1;

            ArrayList<SyncEntity> tabs_updates = new ArrayList<>(entries.size());
            // The old array is discarded, so after this the header lists only the new tabs, in the
            // order of the pairs.
            sessionHeader.window[0].tab = new int[entries.size()];
            int tab_counter = 0;
            String sessionCacheGuid = AccountGeneral.getSessionCacheGuid(context);

            for(Pair<String, String> entry : entries){
                String title = entry.first;
                String url = entry.second;

                SessionTab sessionTab = new SessionTab();
                sessionTab.tabId = new_tab_id;
                // Each tab has exactly one navigation at index 0, which satisfies the index check
                // getSessionTabs applies when reading tabs back.
                sessionTab.currentNavigationIndex = 0;
                sessionTab.windowId = hwindow_id;
                sessionTab.navigation = new TabNavigation[1];
                sessionTab.navigation[0] = new TabNavigation();
                sessionTab.navigation[0].virtualUrl = url;
                sessionTab.navigation[0].title = title;
                // Each navigation gets fixed values: an allowed blocked state, status 200, not
                // restored, and a globalId equal to the tab id.
                sessionTab.navigation[0].blockedState = TabNavigation.STATE_ALLOWED;
                sessionTab.navigation[0].faviconUrl = "http://static.rutracker.org/favicon.ico";
                sessionTab.navigation[0].globalId = (long) new_tab_id;
                sessionTab.navigation[0].httpStatusCode = 200;
                sessionTab.navigation[0].isRestored = false;

                sessionHeader.window[0].tab[tab_counter] = new_tab_id;


                SessionSpecifics specifics = new SessionSpecifics();
                // tabNodeId reuses the tab id, and sessionTag is the same GUID used to find the
                // header, linking each tab row to this client's header.
                specifics.tabNodeId = new_tab_id;

                specifics.tab = sessionTab;

                specifics.sessionTag = sessionCacheGuid;
                SyncEntity tabsEntry = new SyncEntity();
                tabsEntry.specifics = new EntitySpecifics();
                tabsEntry.specifics.session = specifics;
                tabs_updates.add(tabsEntry);
                new_tab_id++;
                tab_counter++;

            }
            // The header now carries the rewritten window tab list; DIRTY is set to 1 after
            // syncToSql resets it to 0.
            ContentValues headerValue = SyncDataContract.syncToSql(header);

            headerValue.put(SyncDataContract.Entry.DIRTY, 1);
            provider.update(Uri.withAppendedPath(SyncDataContract.Entry.CONTENT_URI, header.idString), headerValue, null, null);

            for(SyncEntity entry : tabs_updates){

                // Each tab entity is created fresh above with a null idString, so every one takes
                // the insert branch below.
                if(entry.idString != null){
                    ContentValues value = SyncDataContract.syncToSql(entry);
                    value.put(SyncDataContract.Entry.DIRTY, 1);
                    provider.update(Uri.withAppendedPath(SyncDataContract.Entry.LOCAL_CONTENT_URI, entry.idString), value, null, null);
                }
                else {
                    // New tab rows share the header's parent, take the header's client name as
                    // their name, and start at version 0 with zero timestamps and folder false.
                    entry.parentIdString = header.parentIdString;
                    entry.version = 0L;
                    entry.name = sessionHeader.clientName;
                    entry.nonUniqueName = sessionHeader.clientName;
                    entry.ctime = 0L;
                    entry.mtime = 0L;
                    entry.folder = false;
                    entry.syncTimestamp = 0L;

                    ContentValues value = SyncDataContract.syncToSql(entry);
                    Uri uri = provider.insert(SyncDataContract.Entry.CONTENT_NEW_URI, value);
                    Log.d(TAG, uri.toString());
                    // The generated id is written back into the tab entity, which is not part of
                    // the returned list.
                    entry.idString = Uri.decode(uri.getLastPathSegment());
                }
            }
            AccountGeneral.startSync(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finally {
            if (provider != null)
                provider.release();
            syncResolver.call(SyncDataContract.CONTENT_URI, SyncDataContract.release, null, null);
        }

        return entries;
    }

    /**
     * Returns non-deleted password rows as stored, newest mtime first; their specifics are parsed
     * but nothing is decrypted here.
     */
    public static ArrayList<SyncEntity> getPasswords(Context context){
        ArrayList<SyncEntity> result = new ArrayList<>();
        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        Cursor query = null;
        try {
            query = provider.query(
                    Entry.CONTENT_URI,
                    Entry.PROJECTION_ALL,
                    Entry.DATATYPE + " = ?  " +
                            " AND " + Entry.DELETED + " = ?",
                    new String[] {
                            Integer.toString(PasswordFieldNumber),
                            "0"
                    },
                    Entry.MTIME + " DESC");
            while (query.moveToNext())
                result.add(SyncDataContract.sqlToSync(query));
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        finally {
            if (query != null)
                query.close();
            if (provider != null)
                provider.release();
        }

        return result;
    }

    /**
     * Commits password entries under acquire/release: entries with an id are updated with DIRTY 1,
     * new ones are inserted under the password top-level node and receive their generated id.
     * Entries are changed in place and the same list is returned.
     */
    public static ArrayList<SyncEntity> blockingCommitPasswords(Context context, ArrayList<SyncEntity> entries){
        Uri contentUri = SyncDataContract.CONTENT_URI;

        ContentResolver syncResolver = context.getContentResolver();
        Bundle request = syncResolver.call(contentUri, SyncDataContract.acquire, null, null);
        if(request == null)
            return entries;

        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);

        ContentValues value;
        SyncEntity passwordFolder;
        Cursor query = null;
        Uri uri;
        try {
            // Finds the top-level password node by its server-defined tag; the tag is inlined into
            // the selection, so selectionArgs is null.
            query = provider.query(Entry.CONTENT_URI, Entry.PROJECTION_ALL,
                    Entry.SERVER_DEFINED_UNIQUE_TAG + " = 'google_chrome_passwords'", null, null);
            if (query.moveToNext())
                passwordFolder = SyncDataContract.sqlToSync(query);
            else
                passwordFolder = new SyncEntity();

            for (SyncEntity entry : entries) {

                if(entry.idString != null){
                    value = SyncDataContract.syncToSql(entry);
                    value.put(SyncDataContract.Entry.DIRTY, 1);
                    provider.update(Uri.withAppendedPath(SyncDataContract.Entry.LOCAL_CONTENT_URI, entry.idString), value, null, null);
                }else{
                    entry.parentIdString = passwordFolder.idString;
                    entry.version = 0L;
                    // New password rows carry the fixed name encrypted in both name fields and
                    // start at version 0 with zero timestamps.
                    entry.name = "encrypted";
                    entry.ctime = 0L;
                    entry.mtime = 0L;
                    entry.folder = false;
                    entry.nonUniqueName = "encrypted";
                    entry.syncTimestamp = 0L;

                    value = SyncDataContract.syncToSql(entry);
                    uri = provider.insert(SyncDataContract.Entry.CONTENT_NEW_URI, value);
                    Log.d(TAG, uri.toString());
                    // The generated id taken from the insert URI's last path segment is stored
                    // back into the caller's entry.
                    entry.idString = Uri.decode(uri.getLastPathSegment());
                }
            }
            // The sync request is skipped when any provider call threw.
            AccountGeneral.startSync(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finally {
            // The folder-lookup cursor, the client and the provider's acquire are all released
            // here on every path.
            if (query != null)
                query.close();
            if (provider != null)
                provider.release();
            syncResolver.call(SyncDataContract.CONTENT_URI, SyncDataContract.release, null, null);
        }

        return entries;
    }

    /**
     * Builds a preference name to value map from non-deleted preference rows; every row must carry
     * preference specifics.
     */
    public static HashMap<String, String> getPreferences(Context context){
        HashMap<String, String> result = new HashMap<>();
        ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        Cursor query = null;
        try {
            query = provider.query(
                    Entry.CONTENT_URI,
                    Entry.PROJECTION_ALL,
                    Entry.DATATYPE + " = ?  " +
                            " AND " + Entry.DELETED + " = ?",
                    new String[] {
                            Integer.toString(PreferenceFieldNumber),
                            "0"
                    },
                    Entry.MTIME + " DESC");
            while (query.moveToNext()) {
                SyncEntity entry = SyncDataContract.sqlToSync(query);
                // Rows arrive newest first and put overwrites, so for a duplicated name the oldest
                // row's value remains: rows for x with mtime 200 value a and mtime 100 value b
                // leave x mapped to b.
                result.put(entry.specifics.preference.name, entry.specifics.preference.value);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        finally {
            if (query != null)
                query.close();
            if (provider != null)
                provider.release();
        }

        return result;
    }

    /**
     * Names the entries table's URIs and columns. Inserts in this class go to CONTENT_NEW_URI,
     * most updates go to LOCAL_CONTENT_URI with the row id appended, and queries use CONTENT_URI.
     */
    public final static class Entry implements BaseColumns {
        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.brimevo.sync.entries";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.brimevo.sync.entries";
        // URI
        public final static Uri CONTENT_URI
                = Uri.withAppendedPath(SyncDataContract.CONTENT_URI, "entries");
        public final static Uri CONTENT_BY_PARENT_URI
                = Uri.withAppendedPath(CONTENT_URI, "byparent");
        public final static Uri CONTENT_NEW_URI
                = Uri.withAppendedPath(SyncDataContract.CONTENT_URI, "new_entry");
        public final static Uri LOCAL_CONTENT_URI
                = Uri.withAppendedPath(SyncDataContract.CONTENT_URI, "local_entries");
        /**
         * Row id column; syncToSql fills it from idString parsed as a long.
         */
        public final static String _ID = BaseColumns._ID;

        // Table columns
        public final static String PARENT_ID = "parent_id";
        public final static String MTIME = "mtime";
        public final static String NAME = "name";
        public final static String SERVER_DEFINED_UNIQUE_TAG = "server_defined_unique_tag";
        /**
         * Stored as 0 or 1; the read helpers select live rows with deleted = 0.
         */
        public final static String DELETED = "deleted";
        public final static String SPECIFICS = "specifics";
        public final static String FOLDER = "folder";
        public final static String CLIENT_DEFINED_UNIQUE_TAG = "client_defined_unique_tag";
        public final static String DATATYPE = "datatype";
        /**
         * Set to 1 on rows changed through the blockingCommit* update paths; syncToSql itself
         * always writes 0.
         */
        public final static String DIRTY = "dirty";

        /**
         * Selects every column, which sqlToSync needs because it also reads columns without
         * constants here, such as version, ctime, position_in_parent and unique_position.
         */
        public final static String[] PROJECTION_ALL = {"*"};
        public final static String[] PROJECTION_ID = {_ID};
    }

    /**
     * Names the table of get-update tokens exposed under the gu_tokens path.
     */
    public final static class GetUpdateToken implements BaseColumns {
        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.brimevo.sync.gu_tokens";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.brimevo.sync.gu_tokens";
        public final static Uri CONTENT_URI
                = Uri.withAppendedPath(SyncDataContract.CONTENT_URI, "gu_tokens");
        public final static String _ID = BaseColumns._ID;
        public final static String TOKEN = "token";
        /**
         * The datatype column is the _id column itself, so token rows are keyed by their datatype
         * code.
         */
        public final static String DATATYPE = _ID;
    }
}
