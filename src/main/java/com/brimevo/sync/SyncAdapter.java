/*
 * Runs a two-phase sync for one account against a remote command endpoint. It first pulls server
 * changes in repeated GetUpdates rounds, then pushes locally changed rows in repeated commit
 * rounds, each sent as a serialized ClientToServerMessage over HTTPS. State that must survive
 * between runs (cache GUID, store birthday, chip bag, commit batch size, key list) is kept in
 * AccountManager user data. Entries and per-type progress tokens are kept in the content provider
 * behind SyncDataContract URIs. Each round asks the provider to acquire its lock before applying
 * server data or reading dirty rows, and releases it in a finally block; the cancel callbacks also
 * release that lock.
 */
package com.brimevo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import beltedor.ChipBag;
import beltedor.ChromiumExtensionsActivity;
import beltedor.ClientCommand;
import beltedor.ClientStatus;
import beltedor.ClientToServerMessage;
import beltedor.ClientToServerResponse;
import beltedor.CommitMessage;
import beltedor.CommitResponse;
import beltedor.DataTypeContext;
import beltedor.DataTypeProgressMarker;
import beltedor.GetUpdatesCallerInfo;
import beltedor.GetUpdatesMessage;
import beltedor.SyncEntity;
import beltedor.SyncEnums;

/**
 * The framework calls onPerformSync on a worker thread, and the lock calls made there share the
 * acquired flag with the cancel callbacks.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
	private static String TAG = "SyncAdapter";
	
	/**
	 * Set to true only after the provider's acquire call returns a non-null bundle, and back to
	 * false after release. It is also used as the monitor for those lock sections.
	 */
	private Boolean acquired = false;
	private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;  // 15 seconds
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	public SyncAdapter(Context context, boolean autoInitialize, boolean allowSequentialSync) {
		super(context, autoInitialize, allowSequentialSync);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras,
			String authority, ContentProviderClient provider,
			SyncResult syncResult) {

		// Cleared at the start of every run so a flag left over from an earlier run is not carried
		// into this one.
		acquired = false;

		try {
			AccountManager accountManager = AccountManager.get(this.getContext());
			// With notifyAuthFailure set to true, this returns null when the user must act first,
			// and in that case no sync round runs.
			final String token = accountManager.blockingGetAuthToken(account,
					"https://www.googleapis.com/auth/chromesync", true);
	
			if (token != null) {
				// getUpdates returns true only when a response produced a non-empty batch that was
				// applied. Pages of up to 20 entries are therefore fetched until a round yields
				// nothing to apply or fails.
				while (getUpdates(account, token, provider)) {
					Log.d(TAG, "Get Updates succesfully");
				}
				// commit returns how many entry responses it applied. The loop stops at 0, which
				// covers nothing dirty, a conflict, a refused lock or an error.
				while (commit(account, token, provider) > 0) {
					Log.d(TAG, "Commit succesfully");
				}
			}
		} catch (OperationCanceledException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (AuthenticatorException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends one GetUpdates request carrying each type's stored progress token, saves the
	 * server-provided account state, then turns the response into one provider batch while holding
	 * the lock. Returns true only when that batch was non-empty and applied. Returns false on a
	 * non-200 reply, a refused lock or any caught exception.
	 */
	public boolean getUpdates(final Account account, final String authToken, final ContentProviderClient provider) {
		try {
			AccountManager accountManager = AccountManager.get(this.getContext());
			// The cache GUID identifies this client. It is created once and stored so that later
			// runs, commit and the local-row check in insertOrUpdateNode all compare against the
			// same value.
			String cacheguid = accountManager.getUserData(account, "cache_guid");
			if (cacheguid == null) {
				cacheguid = new DeviceUuidFactory(this.getContext()).getDeviceUuid().toString();
				accountManager.setUserData(account, "cache_guid", cacheguid);
			}

			HttpsURLConnection conn = (HttpsURLConnection) new URL("https://sync.example/chromiumsync/command/")
					.openConnection();
			SSLContext sc = SSLContext.getInstance("TLS");
			// Passing null key and trust managers makes the TLS context use the platform defaults.
			sc.init(null, null, new SecureRandom());
			conn.setSSLSocketFactory(sc.getSocketFactory());
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Authorization", "Bearer " + authToken);

			ClientToServerMessage msg = new ClientToServerMessage();
			msg.share = account.name;
			msg.messageContents = ClientToServerMessage.GET_UPDATES;
			msg.clientStatus = new ClientStatus();
			String storeBirthday = accountManager.getUserData(account, "store_birthday");
			// The store birthday is echoed back only after the server has sent one.
			if (storeBirthday != null) msg.storeBirthday = storeBirthday;

			String chipBag = accountManager.getUserData(account, "chip_bag");
			try {
				// The chip bag is stored as NO_WRAP Base64 of its protobuf bytes. If parsing
				// fails, the exception is logged and the field stays as the new message set it.
				if (chipBag != null) msg.bagOfChips = ChipBag.parseFrom(Base64.decode(chipBag, Base64.NO_WRAP));
				else msg.bagOfChips = new ChipBag();
			} catch (InvalidProtocolBufferNanoException ex) {
				ex.printStackTrace();
			}
			msg.invalidatorClientId = "XXXXX";

			msg.getUpdates = new GetUpdatesMessage();
			msg.getUpdates.callerInfo = new GetUpdatesCallerInfo();
			msg.getUpdates.callerInfo.notificationsEnabled = true;
			msg.getUpdates.callerInfo.source = GetUpdatesCallerInfo.PERIODIC;
			msg.getUpdates.batchSize = 20;
			msg.getUpdates.fetchFolders = true;
			// There is one progress marker per entry of androidTypes, in the same order.
			msg.getUpdates.fromProgressMarker = new DataTypeProgressMarker[SyncDataContract.androidTypes.length];
			String oldKeyString = accountManager.getUserData(account, "keystore");
			// The encryption key is requested only while no key list has been saved. The list is
			// saved below once a response carries encryptionKeys.
			if (oldKeyString == null || TextUtils.isEmpty(oldKeyString)) {
				msg.getUpdates.needEncryptionKey = true;
			}
			
			// Records which types already have a token row, so the new marker for that type
			// becomes an update rather than an insert.
			HashSet<Integer> typesWithToken = new HashSet<Integer>();
			for (int i = 0; i < msg.getUpdates.fromProgressMarker.length; i++) {
				msg.getUpdates.fromProgressMarker[i] = new DataTypeProgressMarker();
				msg.getUpdates.fromProgressMarker[i].dataTypeId = SyncDataContract.androidTypes[i];
				Cursor cur = null;
				try {
					// Each type's token row is looked up by type id appended to the URI. When no
					// row exists, an empty byte array is sent as that type's token.
					cur = provider.query(
							Uri.withAppendedPath(SyncDataContract.GetUpdateToken.CONTENT_URI, 
									SyncDataContract.androidTypes[i].toString()), 
									new String[] { "token" },
									null,
									null,
									null);
					if (cur.moveToFirst()) {
						msg.getUpdates.fromProgressMarker[i].token = cur.getBlob(cur.getColumnIndex("token"));
						typesWithToken.add(SyncDataContract.androidTypes[i]);
					} else {
						msg.getUpdates.fromProgressMarker[i].token = new byte[] {};
					}
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}

			byte[] data = ClientToServerMessage.toByteArray(msg);
			// Fixed-length streaming sends the body without buffering it, and the length must
			// match data exactly.
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Length", "" + Integer.toString(data.length));
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
				out.flush();
			}
			conn.connect();

			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// The whole body is collected before parsing because parseFrom takes a complete
				// byte array. A read of 0 bytes is skipped, and only -1 ends the loop.
				while(true) {
					int length = in.read(buf);
					if(length == -1) {
						break;
					}
					if(length > 0) {
						os.write(buf, 0, length);
					}
				}
				ClientToServerResponse response = ClientToServerResponse.parseFrom(os.toByteArray());
				// These values are saved before the lock is requested, so they persist even if the
				// round ends at the acquire step.
				if (response.newBagOfChips != null) {
					accountManager.setUserData(account, "chip_bag", Base64.encodeToString(ChipBag.toByteArray(response.newBagOfChips), Base64.NO_WRAP));
				}
				if (response.storeBirthday != null) {
					accountManager.setUserData(account, "store_birthday", response.storeBirthday);
				}
				if (response.clientCommand != null) {
					ClientCommand cmd = response.clientCommand;
					if (cmd.maxCommitBatchSize != null) {
						// The value is stored as a decimal string under commit_batch_size.
						accountManager.setUserData(account, "commit_batch_size", Integer.toString(cmd.maxCommitBatchSize));
					}
				}
				// Block sync
				synchronized (acquired) {
					// A null bundle from acquire means the lock was not granted. The round then
					// returns false and saves no tokens, so the same page is requested again on
					// the next sync.
					if (this.getContext().getContentResolver().call(SyncDataContract.CONTENT_URI,
							SyncDataContract.acquire, null, null) == null) return false;
					acquired = true;
				}
				Log.d(TAG, "GetUpdates blocked");

				try {
					ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
					// On MIGRATION_DONE, each migrated type loses all its entries and its token
					// row, which is keyed by _id equal to the type. For example, type 5 deletes
					// entries where datatype = 5 and the token row with _id = 5. The batch is then
					// non-empty, so the caller runs another round.
					if (response.errorCode == SyncEnums.MIGRATION_DONE) {
						if (response.migratedDataTypeId != null) {
							for (int type: response.migratedDataTypeId) {
								batch.add(ContentProviderOperation.newDelete(
											SyncDataContract.Entry.CONTENT_URI)
											.withSelection("datatype = ?", 
													new String[] { Integer.toString(type) })
											.build());
								batch.add(ContentProviderOperation.newDelete(
										SyncDataContract.GetUpdateToken.CONTENT_URI)
										.withSelection("_id = ?", 
												new String[] { Integer.toString(type) })
										.build());
							}
						}
					} else if (response.errorCode == SyncEnums.SUCCESS && response.getUpdates != null) {
						// Each key is passed to onPassphraseUpdated as Base64. The full list is
						// joined with commas and the last key is stored separately; keys A, B, C
						// give keystore "A,B,C" and keystore_key "C".
						byte[][] encryptionKeys = response.getUpdates.encryptionKeys;
						if (encryptionKeys != null && encryptionKeys.length > 0) {
							ArrayList<String> keyString = new ArrayList<String>(encryptionKeys.length);
							for (byte[] key: encryptionKeys) {
								this.getContext().getContentResolver().call(SyncDataContract.CONTENT_URI,
										SyncDataContract.onPassphraseUpdated, 
										Base64.encodeToString(key, Base64.NO_WRAP), null);
								keyString.add(Base64.encodeToString(key, Base64.NO_WRAP));
							}
							String lastKey = keyString.get(keyString.size() - 1);
							accountManager.setUserData(account, "keystore", TextUtils.join(",", keyString));
							accountManager.setUserData(account, "keystore_key", lastKey);
						}

						for (SyncEntity e : response.getUpdates.entries) {
							// insertOrUpdateNode only appends operations to the shared batch;
							// nothing is written until applyBatch runs.
							insertOrUpdateNode(e, provider, batch, cacheguid);
						}
						// Tokens are written only when entries arrived. An empty page therefore
						// leaves the tokens unchanged and yields an empty batch, which ends the
						// caller's loop.
						if (response.getUpdates.entries.length > 0) {
							for (DataTypeProgressMarker marker : response.getUpdates.newProgressMarker) {
								ContentValues cv = new ContentValues();
								// The token row uses the type id as its _id, matching the per-type
								// URI used in the query above.
								cv.put("_id", marker.dataTypeId);
								cv.put("token", marker.token);
								if (typesWithToken.contains(marker.dataTypeId)) {
									batch.add(ContentProviderOperation.newUpdate(
											Uri.withAppendedPath(SyncDataContract.GetUpdateToken.CONTENT_URI, 
													marker.dataTypeId.toString())
											).withValues(cv).build());
								} else {
									batch.add(ContentProviderOperation.newInsert(
											SyncDataContract.GetUpdateToken.CONTENT_URI)
											.withValues(cv).build());
								}
							}
						}
					}
					// All entry, local-row and token operations for this page are applied in one
					// call, with any Nigori operations at the front of the list.
					provider.applyBatch(batch);
					return !batch.isEmpty();
				} finally {
					// Runs even when applyBatch throws, so the provider's lock is returned on
					// every path after a successful acquire.
					synchronized (acquired) {
						this.getContext().getContentResolver().call(
								SyncDataContract.CONTENT_URI, 
								SyncDataContract.release, null, null);
						acquired = false;
					}
					Log.d(TAG, "GetUpdates unblocked");
				}

			} else if (conn.getResponseCode() >= 400 && conn.getResponseCode() < 500) {
				// A 4xx reply invalidates the cached token for this account type, so the next
				// blockingGetAuthToken call fetches a new one. The method then returns false.
				accountManager.invalidateAuthToken("com.brimevo.sync.ACCOUNT", authToken);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (OperationApplicationException ex) {
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (KeyManagementException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Adds an update when a row with the entity's id already exists, and an insert otherwise.
	 * Nigori-type operations are placed at index 0 so they run before the rest of the batch. For a
	 * newly inserted entry that this client originated with a negative item id, the local
	 * placeholder row is also deleted. When the GUID matches, originatorClientItemId must parse as
	 * an integer.
	 */
	public void insertOrUpdateNode(final SyncEntity entity, final ContentProviderClient provider, 
			final ArrayList<ContentProviderOperation> batch, String cacheguid) {
		Cursor cr = null;
		try {
			cr = provider.query(
					Uri.withAppendedPath(SyncDataContract.Entry.CONTENT_URI, entity.idString), 
					SyncDataContract.Entry.PROJECTION_ID, 
					null,
					null,
					null);
			// Any returned row means the entry is already stored under that server id.
			if (cr.moveToNext()) {
				ContentValues cv = SyncDataContract.syncToSql(entity);
				// Nigori entries go first in the batch
				if (SyncDataContract.typeFromEntry(entity) == SyncDataContract.NigoriFieldNumber)
					batch.add(0, ContentProviderOperation.newUpdate(
						Uri.withAppendedPath(SyncDataContract.Entry.CONTENT_URI, entity.idString))
						.withValues(cv).build());
				else 
					batch.add(ContentProviderOperation.newUpdate(
							Uri.withAppendedPath(SyncDataContract.Entry.CONTENT_URI, entity.idString))
							.withValues(cv).build());
			} else {
				ContentValues cv = SyncDataContract.syncToSql(entity);
				if (SyncDataContract.typeFromEntry(entity) == SyncDataContract.NigoriFieldNumber) {
					// Inserting at index 0 means several Nigori entries from one page end up in
					// reverse arrival order.
					batch.add(0, ContentProviderOperation.newInsert(
							SyncDataContract.Entry.CONTENT_URI)
							.withValues(cv).build());
				} else {
					batch.add(ContentProviderOperation.newInsert(
							SyncDataContract.Entry.CONTENT_URI)
							.withValues(cv).build());
				}

				// Clear if local
				if (entity.originatorCacheGuid != null && entity.originatorCacheGuid.equals(cacheguid) && 
						Integer.valueOf(entity.originatorClientItemId) < 0) {
					// Negative ids are local rows not yet known to the server, matching the commit
					// query. For example, GUID equal to ours and item id "-3" deletes
					// LOCAL_CONTENT_URI/-3, because the server copy now replaces it.
					batch.add(ContentProviderOperation.newDelete(
							Uri.withAppendedPath(SyncDataContract.Entry.LOCAL_CONTENT_URI, 
									Uri.encode(entity.originatorClientItemId)))
							.build());
				}
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
	}

	/**
	 * Returns 0 unless the provider reports ready and grants the lock. It then sends every dirty
	 * server row and every non-deleted local row, each first passed through encryptSpecifics. It
	 * returns the number of entry responses applied, or 0 on no rows, a conflict, a non-200 reply
	 * or a caught exception. The lock is released in the finally block.
	 */
	public int commit(final Account account, final String authToken, final ContentProviderClient provider) {
		Bundle isReady = null;
		isReady = this.getContext().getContentResolver().call(SyncDataContract.CONTENT_URI, 
				SyncDataContract.isReady, null, null);
		// A null bundle from isReady means the provider is not ready, and the method returns
		// before any locking.
		if (isReady == null) return 0;
		// Block sync
		synchronized (acquired) {
			if (this.getContext().getContentResolver().call(SyncDataContract.CONTENT_URI,
					SyncDataContract.acquire, null, null) == null) return 0;
			acquired = true;
		}
		Log.d(TAG, "Commit blocked");
			
		Cursor cr = null;
		HttpsURLConnection conn = null;
		try {
			// Selects rows with a positive id that are dirty, plus rows with a negative id that
			// are not deleted.
			cr = provider.query(
					SyncDataContract.Entry.CONTENT_URI, 
					SyncDataContract.Entry.PROJECTION_ALL, 
					"(dirty = 1 and _id > 0)or (_id < 0 and deleted = 0)", 
					null,
					null);
			// With no rows, no request is made and 0 is returned, which ends the caller's commit
			// loop.
			if (cr.getCount() > 0) {
				AccountManager accountManager = AccountManager.get(getContext());
				String cacheguid = accountManager.getUserData(account, "cache_guid");
				if (cacheguid == null) {
					cacheguid = new DeviceUuidFactory(this.getContext()).getDeviceUuid().toString();
					accountManager.setUserData(account, "cache_guid", cacheguid);
				}

				conn = (HttpsURLConnection) new URL("https://sync.example/chromiumsync/command/")
						.openConnection();
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				conn.setSSLSocketFactory(sc.getSocketFactory());
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setRequestProperty("Authorization", "Bearer " + authToken);

				ClientToServerMessage msg = new ClientToServerMessage();
				msg.invalidatorClientId = "XXXXX";
				msg.clientStatus = new ClientStatus();
				msg.clientStatus.hierarchyConflictDetected = false;
				msg.share = account.name;
				msg.messageContents = ClientToServerMessage.COMMIT;
				msg.commit = new CommitMessage();
				msg.commit.cacheGuid = cacheguid;
				msg.commit.extensionsActivity = ChromiumExtensionsActivity.emptyArray();
				msg.commit.clientContexts = DataTypeContext.emptyArray();
				// Entries are filled in cursor order, and the response loop matches each reply to
				// its entry by that same index.
				msg.commit.entries = new SyncEntity[cr.getCount()];
				int entryIndex = 0;
				while(cr.moveToNext()) {
					SyncEntity e = SyncDataContract.sqlToSync(cr);
					Bundle bundle = new Bundle();
					// The entity travels to the provider as protobuf bytes. A non-empty result
					// replaces it with the bytes under "specifics", while an empty bundle keeps
					// the entity as read.
					bundle.putByteArray(SyncDataContract.encryptSpecificsArg, SyncEntity.toByteArray(e));
					Bundle result = this.getContext().getContentResolver().call(SyncDataContract.CONTENT_URI, 
							SyncDataContract.encryptSpecifics, null, bundle);
					if (!result.isEmpty()) {
						e = SyncEntity.parseFrom(result.getByteArray("specifics"));
					}
					msg.commit.entries[entryIndex++] = e;
				}

				byte[] data = ClientToServerMessage.toByteArray(msg);
				conn.setFixedLengthStreamingMode(data.length);
				conn.setRequestProperty("Content-Length", "" + Integer.toString(data.length));
				try (OutputStream out = conn.getOutputStream()) {
					out.write(data);
					out.flush();
				}
				conn.connect();

				if (conn.getResponseCode() == 200) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					while(true) {
						int length = in.read(buf);
						if(length == -1) {
							break;
						}
						if(length > 0) {
							os.write(buf, 0, length);
						}
					}
					ClientToServerResponse response = ClientToServerResponse.parseFrom(os.toByteArray());
					if (response.commit != null && response.commit.entryResponse != null) {
						
						ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
						// Maps each new item's local id to its server id.
						HashMap<String, String> map = new HashMap<String, String>(response.commit.entryResponse.length);
						int i = 0;
						for (CommitResponse.EntryResponse r : response.commit.entryResponse) {
							// On a conflict nothing is applied
							if (r.responseType == CommitResponse.CONFLICT) {
								// Returning here skips applyBatch, so none of this response is
								// saved and the rows stay dirty. The finally block still releases
								// the lock.
								return 0;
							}
								
							// Items the server already knows get the returned version and dirty =
							// 0, and are addressed by the server id in the reply.
							if (msg.commit.entries[i].version > 0) {
								msg.commit.entries[i].version = r.version;
								ContentValues cv = SyncDataContract.syncToSql(msg.commit.entries[i]);
								cv.put("dirty", 0);
								batch.add(ContentProviderOperation.newUpdate(
										Uri.withAppendedPath(SyncDataContract.Entry.CONTENT_URI, r.idString))
										.withValues(cv).build());
							} else if (msg.commit.entries[i].version == 0) {
								// New items get the server-assigned id and version. The old local id
								// is mapped to it so that a later entry in the same commit whose parent
								// is that item is re-pointed. Only earlier entries are in the map, so
								// parents must precede children in the cursor order.
								SyncEntity e = msg.commit.entries[i];
								map.put(e.idString, r.idString);
								// The old local id is kept in originatorClientItemId and used to
								// address the local row. For example, local "-2" answered with id
								// "S1" maps "-2" to "S1" and updates LOCAL_CONTENT_URI/-2 with
								// idString "S1".
								e.originatorClientItemId = e.idString;
								e.idString = r.idString;
								if (map.containsKey(e.parentIdString)) {
									e.parentIdString = map.get(e.parentIdString);
								}
								e.version = r.version;
								e.mtime = r.mtime;
								ContentValues cv = SyncDataContract.syncToSql(e);
								batch.add(ContentProviderOperation.newUpdate(
										Uri.withAppendedPath(SyncDataContract.Entry.LOCAL_CONTENT_URI, e.originatorClientItemId))
										.withValues(cv).build());
							}
							i++;
						}
						provider.applyBatch(batch);
						// i counts the responses processed. Since committed rows are updated in
						// the provider, the caller's next round selects only what remains.
						return i;
					}
				} else if (conn.getResponseCode() >= 400 && conn.getResponseCode() < 500) {
					// Same token invalidation as in getUpdates, so the next run fetches a fresh
					// token.
					accountManager.invalidateAuthToken("com.brimevo.sync.ACCOUNT", authToken);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (KeyManagementException ex) {
			ex.printStackTrace();
		} catch (OperationApplicationException ex) {
			ex.printStackTrace();
		} finally {
			if (cr != null) {
				cr.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Release sync
			synchronized (this.acquired) {
				// Runs on every exit after the lock was granted, including the conflict return and
				// caught exceptions.
				this.getContext().getContentResolver().call(SyncDataContract.CONTENT_URI,
						SyncDataContract.release, null, null);
				this.acquired = false;
			}
			Log.d(TAG, "Commit unblocked");
		}

		return 0;
	}
	
	/**
	 * Asks the provider to tryAcquire. A null result leads to a release call, while a non-null
	 * result issues no release here. The flag is cleared in both cases.
	 */
	@Override
	public void onSyncCanceled() {
		synchronized (acquired) {
			Bundle tryAcquireResult = getContext().getContentResolver().call(SyncDataContract.CONTENT_URI, 
					SyncDataContract.tryAcquire, null, null);

			if (tryAcquireResult == null) {
				getContext().getContentResolver().call(SyncDataContract.CONTENT_URI,
						SyncDataContract.release, null, null);
			} 
			
			acquired = false;
		}
	}

	/**
	 * This per-thread cancel variant ignores the thread argument and behaves exactly like the one
	 * above.
	 */
	@Override
	public void onSyncCanceled(Thread thread) {
		synchronized (acquired) {
			Bundle tryAcquireResult = getContext().getContentResolver().call(SyncDataContract.CONTENT_URI, 
					SyncDataContract.tryAcquire, null, null);

			if (tryAcquireResult == null) {
				getContext().getContentResolver().call(SyncDataContract.CONTENT_URI,
						SyncDataContract.release, null, null);
			} 
			
			acquired = false;
		}
	}
}
