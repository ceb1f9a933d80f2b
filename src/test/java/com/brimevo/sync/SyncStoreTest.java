/*
 * Exercises the sync content provider as favorites and saved passwords reach it, with the test
 * standing in for the server. setUp adds the account, then sends a first get-updates answer
 * through getUpdates. That method serializes the answer, parses it back, hands each key to the
 * provider and stores each entity with SyncAdapter.insertOrUpdateNode in one batch under the
 * provider's acquire/release lock. Once the provider's own threads have written their rows the
 * account reports ready, and every test starts from that state.
 */
package com.brimevo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.Launcher;
import com.brimevo.browser.activity.NewFavoriteActivity;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.model.KeyStoreModel;
import com.calvotor.common_lib.database.Model;
import com.google.protobuf.nano.MessageNano;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import beltedor.BookmarkSpecifics;
import beltedor.ChipBag;
import beltedor.ClientToServerResponse;
import beltedor.DeviceInfoSpecifics;
import beltedor.EncryptedData;
import beltedor.EntitySpecifics;
import beltedor.GetUpdatesResponse;
import beltedor.NigoriKeyBag;
import beltedor.PasswordSpecificsData;
import beltedor.PreferenceSpecifics;
import beltedor.SyncEntity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync store as favorites and saved passwords use it once an account exists. Sync stays off, so
 * the test adds the account itself and plays the server's part: its answers are parsed and stored
 * by SyncAdapter's own code, as a get-updates round does after the transport.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncStoreTest {
    /**
     * Stored as the account's cache_guid and passed to every insertOrUpdateNode call; the password
     * echo carries it as originator, so it is matched to the local row, which the one-row
     * assertion after the echo depends on.
     */
    private static final String CACHE_GUID = "cache-guid-1";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launcher.installProviders();
        Account account = new Account("reader@mail.example", "com.brimevo.sync.ACCOUNT");
        AccountManager.get(app).addAccountExplicitly(account, "XXXX", null);
        AccountManager.get(app).setUserData(account, "cache_guid", CACHE_GUID);
        // Having the account is not enough: it reports ready only after the first update below has
        // been stored.
        assertFalse(AccountGeneral.isAccountExistAndReady(app));

        // the first get-updates: the keystore key, the nigori root, one root per type, the bookmark folders
        ArrayList<SyncEntity> roots = new ArrayList<>();
        // Type roots take ids from 100 upward in the order of androidTypes, all with parent "0";
        // the three bookmark folders take the next ids after them.
        int id = 100;
        for (int type : SyncDataContract.androidTypes) {
            roots.add(serverEntity(Integer.toString(id++), "0", SyncDataContract.serverTagMap.get(type),
                    SyncDataContract.makeTombstone(type)));
        }
        String bookmarksRoot = "101";  // google_chrome_bookmarks, the second of androidTypes
        for (String tag : new String[]{"bookmark_bar", "other_bookmarks", "synced_bookmarks"}) {
            roots.add(serverEntity(Integer.toString(id++), bookmarksRoot, tag,
                    SyncDataContract.makeTombstone(SyncDataContract.BookmarkFieldNumber)));
        }
        // A single keystore key comes with this update; the provider receives it through
        // onPassphraseUpdated before any entity is stored.
        getUpdates(new byte[][]{"keystore-key-1".getBytes(StandardCharsets.UTF_8)}, roots);
        // the device-info and session rows are made by the provider's own threads
        for (int i = 0; i < 200 && count("_id < 0") < 2; i++) Thread.sleep(50);
        assertEquals(2, count("_id < 0"));
        // Waits out any provider work still running before the readiness check.
        waitForProvider();
        assertTrue(AccountGeneral.isAccountExistAndReady(app));
    }

    @Test
    public void favoritesCommittedAndReadBackByParent() throws Exception {
        // a favorite in the local table (saved while there was no account) moves to the sync store
        FavoriteModel local = new FavoriteModel();
        local.setParent(0);
        local.setTitle("Local");
        local.setUrl("https://local.example/");
        Model.insertModelInDb(local, app);
        // After the copy the local favorites table must be empty, so the row now exists only in
        // the sync store.
        FavoriteModel.copy2BrimevoSyncLib(app);
        assertEquals(0, Model.getModelsCount(app, FavoriteModel.class));

        // The mobile root is the folder tagged synced_bookmarks, and new favorites are placed
        // under it.
        int parent = FavoriteModel.getMobileRootParentId(app);
        assertEquals("synced_bookmarks", BrimevoSyncLib.getFavoriteById(app, parent).serverDefinedUniqueTag);
        FavoriteModel added = new FavoriteModel();
        added.setParent(parent);
        added.setTitle("Example");
        added.setUrl("https://example.com/");
        added.syncTree(app);

        // read back as the favorites tab does: local (negative) ids until the server takes them
        HashMap<String, String> read = new HashMap<>();
        // Both the copied and the newly added favorite come back under the same parent id; the map
        // comparison ignores their order.
        for (SyncEntity child : SyncDataContract.getBookmarksForParent(app, Integer.toString(parent))) {
            FavoriteModel favorite = new FavoriteModel(child);
            assertEquals(parent, favorite.getParent());
            assertTrue(favorite.getId() < 0);
            read.put(favorite.getTitle(), favorite.getUrl());
        }
        HashMap<String, String> expected = new HashMap<>();
        expected.put("Local", "https://local.example/");
        expected.put("Example", "https://example.com/");
        assertEquals(expected, read);
    }

    @Test
    public void anEditedFavoriteMovesToTheFolderChosen() throws Exception {
        int parent = FavoriteModel.getMobileRootParentId(app);
        FavoriteModel added = new FavoriteModel();
        added.setParent(parent);
        added.setTitle("Example");
        added.setUrl("https://example.com/");
        added.syncTree(app);
        // The only child of the mobile root is the favorite just added, so index 0 gives its id.
        int id = Integer.parseInt(SyncDataContract.getBookmarksForParent(app, Integer.toString(parent)).get(0).idString);
        int other = 0;
        // Finds the id of the other_bookmarks folder to move the favorite into; it stays 0 if no
        // folder carries that tag.
        for (SyncEntity folder : BrimevoSyncLib.getFavoritesFolder(app)) {
            if ("other_bookmarks".equals(folder.serverDefinedUniqueTag)) other = Integer.parseInt(folder.idString);
        }

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // edit starts NewFavoriteActivity for a result from a plain activity; the editor is then
        // built from the intent the shadow recorded.
        NewFavoriteActivity.edit(main, id);
        NewFavoriteActivity editor = Robolectric.buildActivity(NewFavoriteActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        EditText title = editor.findViewById(com.brimevo.browser.R.id.edit_text);
        EditText folder = editor.findViewById(com.brimevo.browser.R.id.edit_text2);
        // The fields fill in asynchronously, so the test waits for the stored title before reading
        // the folder text.
        waitFor(() -> "Example".equals(title.getText().toString()));
        String shown = folder.getText().toString();
        folder.performClick();
        // Clicking the folder field starts a picker for a result; the chosen folder id is handed
        // back as the result code, with no data.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, other, null);
        // The folder text changing from what was shown confirms the editor took the new folder
        // before saving.
        waitFor(() -> !shown.equals(folder.getText().toString()));
        shadowOf(editor).clickMenuItem(com.brimevo.browser.R.id.save_menu_item);
        waitFor(editor::isFinishing);
        assertEquals(Integer.toString(other), BrimevoSyncLib.getFavoriteById(app, id).parentIdString);
    }

    @Test
    public void passwordStoredEncryptedAndReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The main looper must run and the latest alert dialog be accepted before the login is
        // stored.
        KeyStoreModel.setLoginPass(activity, "https://site.example/login", "me", "s3cret-pass",
                "https://site.example/post", "user", "pass");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<SyncEntity> stored = savedPasswords();
        assertEquals(1, stored.size());
        SyncEntity local = stored.get(0);

        // the commit encrypts it for the server: no plain text leaves the device
        Bundle request = new Bundle();
        // The stored entity goes to the provider's encryptSpecifics call as bytes and comes back
        // as bytes, the form a commit sends.
        request.putByteArray("specifics", SyncEntity.toByteArray(local));
        byte[] sent = app.getContentResolver().call(SyncDataContract.CONTENT_URI, "encryptSpecifics", null, request)
                .getByteArray("specifics");
        // ISO-8859-1 maps each byte to one char, so this is a plain byte search for the password
        // in the serialized result.
        assertFalse(new String(sent, StandardCharsets.ISO_8859_1).contains("s3cret-pass"));
        SyncEntity committed = SyncEntity.parseFrom(sent);
        // The encrypted form keeps no client-only data and carries the password inside
        // encrypted.blob.
        assertNull(committed.specifics.password.clientOnlyEncryptedData);
        assertNotNull(committed.specifics.password.encrypted.blob);

        // after a restart the keys come back from the account, and the server's copy of the
        // encrypted password replaces the local one and reads back decrypted
        Robolectric.setupContentProvider(SyncDataProvider.class, SyncDataContract.AUTHORITY);
        for (int i = 0; i < 200 && !AccountGeneral.isAccountExistAndReady(app); i++) Thread.sleep(50);
        waitForProvider();
        // Makes the committed entity look like the server's echo: originator is this client with
        // its local id, the server id becomes 300 and the version 1.
        committed.originatorCacheGuid = CACHE_GUID;
        committed.originatorClientItemId = committed.idString;
        committed.idString = "300";
        committed.version = 1L;
        ArrayList<SyncEntity> echo = new ArrayList<>();
        echo.add(committed);
        getUpdates(null, echo);

        // Still one row, now with the server id, so the echo replaced the local entry instead of
        // adding a second.
        stored = savedPasswords();
        assertEquals(1, stored.size());
        assertEquals("300", stored.get(0).idString);
        // Reading through KeyStoreModel decrypts the server's copy with the keys the new provider
        // holds.
        KeyStoreModel read = KeyStoreModel.getLoginPass(app, "https://site.example/login");
        assertEquals("me", read.getLogin());
        assertEquals("s3cret-pass", read.getPass());
    }

    @Test
    public void messageBytesParseBackToTheSameFields() throws Exception {
        // written as the server writes them, field by field; each parses and writes back unchanged
        BookmarkSpecifics bookmark = roundTrip(new BookmarkSpecifics(),
                0x0a, 1, 'u', 0x12, 2, 0x00, 0xff, 0x1a, 1, 't');
        assertEquals("u", bookmark.url);
        assertArrayEquals(bytes(0x00, 0xff), bookmark.favicon);
        assertEquals("t", bookmark.title);

        // These fields run from field 3, tag 0x1a, to field 8, tag 0x42, in ascending order as
        // serialization writes them, so the write-back can match byte for byte.
        PasswordSpecificsData password = roundTrip(new PasswordSpecificsData(),
                0x1a, 1, 'o', 0x22, 1, 'a', 0x2a, 1, 'e', 0x32, 1, 'u', 0x3a, 1, 'f', 0x42, 1, 'p');
        assertEquals("o", password.origin);
        assertEquals("a", password.action);
        assertEquals("e", password.usernameElement);
        assertEquals("u", password.usernameValue);
        assertEquals("f", password.passwordElement);
        assertEquals("p", password.passwordValue);

        EncryptedData encrypted = roundTrip(new EncryptedData(), 0x0a, 1, 'k', 0x12, 1, 'b');
        assertEquals("k", encrypted.keyName);
        assertEquals("b", encrypted.blob);

        // Field 2 holds one nested key of 12 bytes: four fields of 3 bytes each (tag, length 1,
        // one byte) for name, user key, encryption key and MAC key.
        NigoriKeyBag bag = roundTrip(new NigoriKeyBag(),
                0x12, 12, 0x0a, 1, 'n', 0x12, 1, 1, 0x1a, 1, 2, 0x22, 1, 3);
        assertEquals("n", bag.key[0].name);
        assertArrayEquals(bytes(1), bag.key[0].userKey);
        assertArrayEquals(bytes(2), bag.key[0].encryptionKey);
        assertArrayEquals(bytes(3), bag.key[0].macKey);

        DeviceInfoSpecifics device = roundTrip(new DeviceInfoSpecifics(),
                0x0a, 1, 'g', 0x12, 1, 'c', 0x18, 7, 0x22, 1, 'a', 0x2a, 1, 'v', 0x30, 0x80, 0x01, 0x3a, 1, 's');
        assertEquals("g", device.cacheGuid);
        assertEquals("c", device.clientName);
        assertEquals(7, (int) device.deviceType);
        assertEquals("a", device.syncUserAgent);
        assertEquals("v", device.chromeVersion);
        assertEquals(128L, (long) device.backupTimestamp);
        assertEquals("s", device.signinScopedDeviceId);

        PreferenceSpecifics preference = roundTrip(new PreferenceSpecifics(), 0x0a, 1, 'n', 0x12, 1, 'v');
        assertEquals("n", preference.name);
        assertEquals("v", preference.value);

        // the server's chips are opaque bytes, not text
        roundTrip(new ChipBag(), 0x0a, 4, 0x00, 0xff, 0xfe, 0x80);
    }

    @Test
    public void nigoriLookupClosesItsCursor() throws Exception {
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        SyncDataProvider provider = (SyncDataProvider) client.getLocalContentProvider();
        // Robolectric records each open CloseGuard in this static set; a size unchanged after the
        // lookup shows the cursor it opened was closed again.
        java.lang.reflect.Field open = ShadowCloseGuard.class.getDeclaredField("openCloseGuards");
        open.setAccessible(true);
        int before = ((Set<?>) open.get(null)).size();
        // Called on the local provider object directly, not through the resolver.
        SyncEntity nigori = provider.getNodeByServerTag("google_chrome_nigori");
        assertEquals(before, ((Set<?>) open.get(null)).size());
        client.release();
        // the lookup found the nigori root that the first update brought and the client set up
        assertEquals(2, (int) nigori.specifics.nigori.passphraseType);
        assertNotNull(nigori.specifics.nigori.encryptionKeybag);
    }

    /**
     * Builds an entity as the server would send it: always a folder, version 1, with the tag as
     * both name and server-defined tag.
     */
    private static SyncEntity serverEntity(String id, String parent, String tag, EntitySpecifics specifics) {
        SyncEntity entity = new SyncEntity();
        entity.idString = id;
        entity.parentIdString = parent;
        entity.version = 1L;
        entity.name = tag;
        entity.serverDefinedUniqueTag = tag;
        entity.folder = true;
        entity.specifics = specifics;
        return entity;
    }

    /** The server's answer as bytes, then what SyncAdapter.getUpdates does with them. */
    private void getUpdates(byte[][] keys, ArrayList<SyncEntity> entries) throws Exception {
        ClientToServerResponse answer = new ClientToServerResponse();
        answer.errorCode = 0;
        answer.getUpdates = new GetUpdatesResponse();
        if (keys != null) answer.getUpdates.encryptionKeys = keys;
        answer.getUpdates.entries = entries.toArray(new SyncEntity[0]);
        // Serializing and parsing again puts the entities through the wire format, so what is
        // stored comes from parsed bytes, not from the objects built here.
        ClientToServerResponse response = ClientToServerResponse.parseFrom(ClientToServerResponse.toByteArray(answer));

        for (byte[] key : response.getUpdates.encryptionKeys) {
            // Each key reaches the provider as Base64 without line breaks, in the string argument
            // of the call.
            app.getContentResolver().call(SyncDataContract.CONTENT_URI, "onPassphraseUpdated",
                    Base64.encodeToString(key, Base64.NO_WRAP), null);
        }
        // acquire must answer non-null; it takes the provider's lock, which the finally block
        // releases even when storing fails.
        assertNotNull(app.getContentResolver().call(SyncDataContract.CONTENT_URI, "acquire", null, null));
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(SyncDataContract.CONTENT_URI);
        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            SyncAdapter adapter = new SyncAdapter(app, false);
            for (SyncEntity e : response.getUpdates.entries) {
                // Each entity adds its operations to batch, applied below in one applyBatch call.
                adapter.insertOrUpdateNode(e, client, batch, CACHE_GUID);
            }
            client.applyBatch(batch);
        } finally {
            client.release();
            app.getContentResolver().call(SyncDataContract.CONTENT_URI, "release", null, null);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times 10 ms, about 5 s, idling the main looper each pass so posted work
        // runs; the final assert fails if the condition never holds.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The provider's threads hold its lock while they work: taking it waits for them. */
    private void waitForProvider() {
        assertNotNull(app.getContentResolver().call(SyncDataContract.CONTENT_URI, "acquire", null, null));
        app.getContentResolver().call(SyncDataContract.CONTENT_URI, "release", null, null);
    }

    /** The password rows, without the type's root folder. */
    private ArrayList<SyncEntity> savedPasswords() {
        ArrayList<SyncEntity> out = new ArrayList<>();
        for (SyncEntity e : SyncDataContract.getPasswords(app)) {
            if (!e.folder) out.add(e);
        }
        return out;
    }

    private int count(String selection) {
        // The selection string goes straight into the entry table's query; the cursor is closed
        // before the count is returned.
        Cursor cursor = app.getContentResolver().query(SyncDataContract.Entry.CONTENT_URI,
                SyncDataContract.Entry.PROJECTION_ALL, selection, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        // Values above 127 wrap in the cast, so 0xff becomes the byte -1, as wire bytes need.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    private static <T extends MessageNano> T roundTrip(T message, int... wire) throws Exception {
        // Merges the bytes into the given message, then requires serialization to give back
        // exactly the same bytes, so field order, lengths and values must all survive.
        MessageNano.mergeFrom(message, bytes(wire));
        assertArrayEquals(bytes(wire), MessageNano.toByteArray(message));
        return message;
    }
}
