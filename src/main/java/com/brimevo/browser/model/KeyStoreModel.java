/*
 * Stores site credentials and offers to save them, choosing between an encrypted local table and
 * the sync password store. When an account is ready, every read or save first moves all local rows
 * into the sync store and deletes them, then works on the sync entry matched by origin or action
 * URL. Otherwise rows here hold the credentials as a JSON blob encrypted by KeyStore, which is
 * decoded into the fields on load. setLoginPass posts a Yes/No dialog on the main thread, and
 * mShowedDialogs keeps one pending entry per site, so repeated calls while that dialog is open
 * only update the values the Yes button will save.
 */
package com.brimevo.browser.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.utils.KeyStore;
import com.brimevo.sync.AccountGeneral;
import com.brimevo.sync.SyncDataContract;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.JsonHelper;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import beltedor.EntitySpecifics;
import beltedor.PasswordSpecifics;
import beltedor.PasswordSpecificsData;
import beltedor.SyncEntity;

/**
 * Table structure
 * 0 - id
 * 1 - value (encrypted values)
 */

public class KeyStoreModel extends Model {
    /**
     * Filled only by decodeLoginPass; it stays null on a model whose blob has not been decoded.
     */
    private String mLogin;
    private String mPass;
	private String mActionUrl;
	private String mUsernameElement;
	private String mPasswordElement;
	/**
	 * Maps a site id to the credentials its open save dialog will store. Access is guarded by
	 * synchronizing on the map itself, and each way the dialog can end removes the entry.
	 */
	private static HashMap<String, KeyPassHolder> mShowedDialogs = new HashMap<>();

	private static void removeShowedDialog(String id) {
		synchronized (mShowedDialogs) {
			mShowedDialogs.remove(id);
		}
	}


    /**
     * Holds the latest values submitted for one site while its dialog is showing; setLoginPass
     * overwrites them, so Yes saves whatever arrived last.
     */
    private static class KeyPassHolder {
		String mId;
        String mLogin;
        String mPass;
		String mActionUrl;
		String mUsernameElement;
		String mPasswordElement;
    }

	private static final String TABLE = "keystore_table";

	/**
	 * values[0] is the site string used as key, and values[1] is the encrypted JSON blob.
	 */
	public static final ModelField[] holders = {
			new ModelField("_id", Types.STRING),
			new ModelField("value", Types.BLOB),
	};

	@Override
	public void init() {
		super.init();
        // The key is the site string set through setId, not a generated number.
        IS_AUTOINCREMENT = false;
	}

	public KeyStoreModel() {

	}

	public KeyStoreModel(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<KeyStoreModel> CREATOR = new Parcelable.Creator<KeyStoreModel>() {
		@Override
		public KeyStoreModel createFromParcel(Parcel in) {
			return new KeyStoreModel(in);
		}

		@Override
		public KeyStoreModel[] newArray(int size) {
			return new KeyStoreModel[size];
		}
	};

	@Override
	public String getTable() {
		return TABLE;
	}

	@Override
	public ModelField[] getFields() {
		return holders;
	}

	/**
	 * Returns the key in values[0], which is the site string passed to setId.
	 */
	public String getIds() {
		return (String) values[0];
	}

	public void setId(String host) {
		values[0] = host;
	}

	
	/**
	 * Decodes the blob in values[1] and fills the fields from its JSON. The keys must match those
	 * written by encodeLoginPass. On failure only login and pass are reset to empty; the other fields
	 * keep earlier values.
	 */
	private void decodeLoginPass(Context context) {
		try {
			Map<String, Object> root = JsonHelper.toMap(KeyStore.decode(context, (byte[])values[1]));
            mLogin = Utils.map2string(root, "login");
            mPass = Utils.map2string(root, "pass");
			mActionUrl = Utils.map2string(root, "action");
			mUsernameElement = Utils.map2string(root, "usernameElement");
			mPasswordElement = Utils.map2string(root, "passwordElement");
		} catch (Exception e) {
            mLogin = "";
            mPass = "";
			Utils.printStackTrace(e);
		}
	}
	
	/**
	 * The fields are not updated here; they change only when decodeLoginPass(Context) decodes the
	 * blob again. On failure values[1] is left as it was.
	 */
	private void encodeLoginPass(Context context, String login, String pass, String action,
							  String usernameElement, String passwordElement) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("login", login);
			jsonObject.put("pass", pass);
			jsonObject.put("action", action);
			jsonObject.put("usernameElement", usernameElement);
			jsonObject.put("passwordElement", passwordElement);
            values[1] = KeyStore.encode(context, jsonObject.toString());
		} catch (Exception e) {
			Utils.printStackTrace(e);
		}
	}

    public String getLogin() {
        return mLogin;
    }

    public String getPass() {
        return mPass;
    }

	public String getActionUrl() {
		return mActionUrl;
	}

	public String getUsernameElement() {
		return mUsernameElement;
	}

	public String getPasswordElement() {
		return mPasswordElement;
	}

	/**
     * Ask the user whether to save login and pass for the site.
     * @param context
     * @param id - it is url of site where login & pass were entered
     * @param login - entered login
     * @param pass - entered pass
     */
    public static void setLoginPass(final Context context, final String id, final String login, 
			final String pass, final String action, final String usernameElement, 
			final String passwordElement) {
		// Skips the prompt when the stored login and pass already equal the new ones; a difference
		// only in action or element names still prompts.
		KeyStoreModel model = getLoginPassModel(context, id);
		if (model != null) {
			if (Utils.isStringsEquals(login, model.getLogin()) && Utils.isStringsEquals(pass, model.getPass()))
				return;
		}
		// a dialog for this site may already be shown; then only its data is updated
		boolean isDialogShown = false;
		KeyPassHolder keyPassHolder;
		// Checking and inserting under one lock means only the first caller for an id goes on to
		// post a dialog; later callers just replace the holder's values and return.
		synchronized (mShowedDialogs) {
		if (mShowedDialogs.containsKey(id)) {
			isDialogShown = true;
			keyPassHolder = mShowedDialogs.get(id);
		}
		else {
			keyPassHolder = new KeyPassHolder();
			mShowedDialogs.put(id, keyPassHolder);
		}
		keyPassHolder.mId = id;
        keyPassHolder.mLogin = login;
        keyPassHolder.mPass = pass;
		keyPassHolder.mActionUrl = action;
		keyPassHolder.mUsernameElement = usernameElement;
		keyPassHolder.mPasswordElement = passwordElement;
		if (isDialogShown)
			return;
		}
		// The dialog is built through the main looper because Android views must be created on
		// that thread, which also lets this method be called from other threads.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(context)
					.setMessage(R.string.save_pass_dialog_text)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Reads the holder at click time under the lock, so values that
								// arrived after the dialog opened are the ones saved.
								synchronized (mShowedDialogs) {
								KeyPassHolder keyPassHolderContener = mShowedDialogs.get(id);
								saveLoginPass(context, keyPassHolderContener.mId, 
										keyPassHolderContener.mLogin, keyPassHolderContener.mPass,
										keyPassHolderContener.mActionUrl, keyPassHolderContener.mUsernameElement,
										keyPassHolderContener.mPasswordElement);
								}
								// cancel() also fires the cancel listener, so removal runs twice;
								// removing an absent key does nothing.
								dialog.cancel();
								BrimevoApplication.analyticsUserEvent("setLoginPass", id);
								removeShowedDialog(id);
							} catch (Exception e) {
								Utils.printStackTrace(e);
								// The entry is dropped even on failure so that a later call can
								// show a new dialog for this site.
								removeShowedDialog(id);
							}
						}
					})
					.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							BrimevoApplication.analyticsUserEvent("cancelLoginPass", id);
							removeShowedDialog(id);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							removeShowedDialog(id);
						}
					})
					.show();
				} catch (Exception e) {
					Utils.printStackTrace(e);
					// If the dialog cannot be shown, the entry is removed so that the site is not
					// kept from future prompts.
					removeShowedDialog(id);
				}
			}
		});
    }

    /**
     * Get login and pass
     * @param context
     * @param id - url of site where there were login and pass
     * @return - login and pass or null if there are no such data for this site
     */
    public static KeyStoreModel getLoginPass(final Context context, final String id) {
		// Uses the same lookup as getLoginPassModel; a non-null result also records an analytics
		// event for the site.
		KeyStoreModel ret = getLoginPassModel(context, id);
		if (ret != null) {
			BrimevoApplication.analyticsUserEvent("getLoginPass", id);
		}
        return ret;
    }

	/**
	 * Runs only when an account is ready and the local table has rows. Each row is decoded and
	 * copied into a new sync password entry with its key as origin, the whole list is committed in
	 * one blocking call, and then all local rows are deleted. A row whose blob fails to decode is
	 * still copied, with empty login and pass.
	 */
	public static void copy2BrimevoSyncLib(Context context) {
		if (!AccountGeneral.isAccountExistAndReady(context))
			return;
		if (getModelsCount(context, KeyStoreModel.class) <= 0)
			return;
		ArrayList<KeyStoreModel> oldModels = getAllModelsFromDB(context, KeyStoreModel.class);
		ArrayList<SyncEntity> newPwdModels = new ArrayList<>(oldModels.size());
		for (KeyStoreModel model : oldModels) {
			SyncEntity newEntity = new SyncEntity();
			newPwdModels.add(newEntity);
			newEntity.specifics = new EntitySpecifics();
			newEntity.specifics.password = new PasswordSpecifics();
			PasswordSpecificsData pwdNew = newEntity.specifics.password.clientOnlyEncryptedData = new PasswordSpecificsData();
			model.decodeLoginPass(context);
			pwdNew.origin = model.getIds();
			pwdNew.usernameValue = model.getLogin();
			pwdNew.passwordValue = model.getPass();
			pwdNew.action = model.getActionUrl();
			pwdNew.usernameElement = model.getUsernameElement();
			pwdNew.passwordElement = model.getPasswordElement();
		}
		SyncDataContract.blockingCommitPasswords(context, newPwdModels);
		Model.deleteAllModelsFromDB(context, KeyStoreModel.class);
	}

    private static void saveLoginPass(Context context, String id, String login, String pass,
									  String action, String usernameElement, String passwordElement) {
		// With an account, local rows are migrated first so the lookup below sees them. An
		// existing entry whose origin or action matches id is updated in place, otherwise a new
		// entry is built, and either one is committed as a one-item list.
		if (AccountGeneral.isAccountExistAndReady(context)) {
			copy2BrimevoSyncLib(context);
			SyncEntity newPwdEntity = getSyncEntityByUrl(context, id);
			PasswordSpecificsData pwdNew = null;
			if (newPwdEntity == null) {
				newPwdEntity = new SyncEntity();
				newPwdEntity.specifics = new EntitySpecifics();
				newPwdEntity.specifics.password = new PasswordSpecifics();
				pwdNew = newPwdEntity.specifics.password.clientOnlyEncryptedData = new PasswordSpecificsData();
			}
			else {
				pwdNew = newPwdEntity.specifics.password.clientOnlyEncryptedData;
			}
			pwdNew.origin = id;
			pwdNew.usernameValue = login;
			pwdNew.passwordValue = pass;
			pwdNew.action = action;
			pwdNew.usernameElement = usernameElement;
			pwdNew.passwordElement = passwordElement;
			ArrayList<SyncEntity> newPwdEntities = new ArrayList<>(1);
			newPwdEntities.add(newPwdEntity);
			SyncDataContract.blockingCommitPasswords(context, newPwdEntities);
		}
		else {
			// Without an account, the credentials are encrypted into a row keyed by id and written
			// through updateOrInsertModelInDb.
			KeyStoreModel model = new KeyStoreModel();
			model.setId(id);
			model.encodeLoginPass(context, login, pass, action, usernameElement, passwordElement);
			updateOrInsertModelInDb(model, context);
		}
    }

    /**
     * Returns a model with decoded fields, or null when nothing matches id.
     */
    private static KeyStoreModel getLoginPassModel(Context context, String id) {
		KeyStoreModel model = null;
		if (AccountGeneral.isAccountExistAndReady(context)) {
			copy2BrimevoSyncLib(context);
			// A matching sync entry is turned into a model by encoding its login and pass into the
			// blob, with empty action and element names. The decode step below then fills the
			// getters the same way it does for a local row.
			SyncEntity pwdEntity =getSyncEntityByUrl(context, id);
			if (pwdEntity != null) {
				model = new KeyStoreModel();
				PasswordSpecificsData pwdData = pwdEntity.specifics.password.clientOnlyEncryptedData;
				model.setId(pwdData.action);
				model.encodeLoginPass(context, pwdData.usernameValue, pwdData.passwordValue, "", "", "");
			}
		}
		else {
			model = getModelById(context, KeyStoreModel.class, id);
		}
		if (model != null)
			model.decodeLoginPass(context);
		return model;
	}

	/**
	 * Scans all sync passwords and returns the first whose origin, or failing that whose action,
	 * equals url ignoring case. Entries lacking password data are skipped, and null means no
	 * match.
	 */
	private static SyncEntity getSyncEntityByUrl(Context context, String url) {
		ArrayList<SyncEntity> pwdList = SyncDataContract.getPasswords(context);
		for (SyncEntity pwd : pwdList) {
			if (pwd.specifics != null && pwd.specifics.password != null && pwd.specifics.password.clientOnlyEncryptedData != null) {
				if (Utils.isStringsEqualsNonCaseSensitive(pwd.specifics.password.clientOnlyEncryptedData.origin, url)) {
					return pwd;
				}
				else if (Utils.isStringsEqualsNonCaseSensitive(pwd.specifics.password.clientOnlyEncryptedData.action, url)) {
					return pwd;
				}
			}
		}
		return null;
	}

	/**
	 * Lists the origin of each non-folder sync password entry, each followed by a newline; the
	 * result is an empty string when there are none.
	 */
	public static String debugGetUrls(Context context) {
		ArrayList<SyncEntity> pwdList = SyncDataContract.getPasswords(context);
		StringBuilder ret = new StringBuilder();
		for (SyncEntity pwd : pwdList) {
			if (pwd.specifics != null && !pwd.folder && pwd.specifics.password != null && pwd.specifics.password.clientOnlyEncryptedData != null) {
				ret.append(pwd.specifics.password.clientOnlyEncryptedData.origin).append("\n");
			}
		}
		return ret.toString();
	}
}
