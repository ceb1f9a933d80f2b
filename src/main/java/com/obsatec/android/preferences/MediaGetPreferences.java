/*
 * Settings screen for the torrent download service, plus static accessors that other code uses to
 * read and write the same values in the default SharedPreferences. onCreate loads the preference
 * resource and puts an on/off switch in the action bar. That switch enables or disables the listed
 * preferences and stores the service's enabled flag. Edits to the port and the two limits pass
 * through editPref, which normalizes the number, stores it through the static setters and calls
 * BrimevoDownloadService.setSession. The save path is chosen in SelectPathActivity and comes back
 * through onActivityResult. Every getter falls back to a default constant in
 * BrimevoDownloadService when the key is absent.
 */
package com.obsatec.android.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obsatec.android.SelectPathActivity;
import com.obsatec.android.dialogs.LibtorrentLicense;
import com.obsatec.android.service.BrimevoDownloadService;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.utils.ActivityResult;
import com.calvotor.common_lib.utils.Utils;

/**
 * Settings screen for the torrent download service. Its static getters and setters read and write
 * the default SharedPreferences, and they fall back to the defaults in BrimevoDownloadService.
 */
public final class MediaGetPreferences extends AppCompatPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Keys in the default SharedPreferences. The same strings are looked up with findPreference,
	 * so they must match the keys in the preference resource; a key with no matching preference
	 * makes findPreference return null, which is then dereferenced.
	 */
	public static final String KEY_AUTOSTART = "preferences_auto_start";
	public static final String KEY_TORRENT_SAVE_PATH = "preferences_torrent_save_path";

	public static final String KEY_DOWNLOAD_LIMIT = "preferences_download_limit";
	public static final String KEY_UPLOAD_LIMIT = "preferences_upload_limit";
	public static final String KEY_LISTEN_PORT = "preferences_listen_port";
	public static final String KEY_UPNP = "preferences_upnp";
	public static final String KEY_LSD = "preferences_lsd";
	public static final String KEY_NATPMP = "preferences_natpmp";
	public static final String KEY_ONLY_WIFI = "preferences_only_on_wifi";
	public static final String KEY_ONLY_AC = "preferences_only_on_ac";
	public static final String KEY_SHOW_NOTIFICATION = "preferences_show_notification";
	public static final String KEY_LIBTORRENT_LICENSE = "preferences_libtorrent_license";

	/**
	 * The Intent is built from the application context but started from the given activity.
	 */
	public static void show(final Activity activity) {
		activity.startActivity(new Intent(activity.getApplicationContext(), MediaGetPreferences.class));
	}

	/**
	 * Returning false tells the framework not to store the raw value. editPref stores a normalized
	 * value itself through setText and the setters.
	 */
	Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(final Preference preference, final Object o) {
			editPref(preference, o);
			return false;
		}
	};

	/**
	 * Handles the action bar switch. It ignores buttonView, which is why onCreate can call it
	 * directly with null.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// The autostart key is not in this array, so that preference stays enabled while the
			// service is switched off.
			final String[] keyArray = {
					KEY_ONLY_WIFI, KEY_ONLY_AC, KEY_SHOW_NOTIFICATION,
					KEY_TORRENT_SAVE_PATH, KEY_LISTEN_PORT,
					KEY_UPLOAD_LIMIT, KEY_DOWNLOAD_LIMIT,
					KEY_UPNP, KEY_LSD, KEY_NATPMP,
					KEY_LIBTORRENT_LICENSE
			};
			for(final String key : keyArray) {
				findPreference(key).setEnabled(isChecked);
			}
			BrimevoDownloadService.setIsEnabled(MediaGetPreferences.this, isChecked);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

		SwitchCompat activation = null;
		if(actionBar != null) {
			TopBar.changeTheme(this);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			activation = new SwitchCompat(this);
			androidx.appcompat.app.ActionBar.LayoutParams lp = new androidx.appcompat.app.ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT|Gravity.CENTER_VERTICAL
			);
			activation.setLayoutParams(lp);
			activation.setOnCheckedChangeListener(mOnCheckedChangeListener);

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(activation);
		}

		// Must run before initSummaries and findPreference, which need the preference screen this
		// call builds.
		addPreferencesFromResource(R.xml.media_get_preferences);

		String savePath = getTorrentSavePath(this);
		// A path that is missing or shorter than three characters is replaced by the default.
		// setTorrentSavePath applies the same three-character rule.
		if(savePath == null || savePath.length() < 3) {
			setTorrentSavePath(this, BrimevoDownloadService.DefaultTorrentSavePath);
		}
		initSummaries();

		// The activation switch exists only when the action bar does, so without an action bar the
		// preferences keep their enabled state from the resource.
		if(activation != null) {
			boolean isEnabled = BrimevoDownloadService.isEnabled(this);
			activation.setChecked(isEnabled);
			// setChecked fires the listener only when the state changes. The new switch starts
			// unchecked, so a stored value of false would never reach the listener; this direct
			// call makes the preferences and the stored flag match in every case.
			mOnCheckedChangeListener.onCheckedChanged(null, isEnabled);
		}

		// Only these three numeric preferences go through editPref. Other preferences are stored
		// by the framework directly.
		findPreference(KEY_LISTEN_PORT).setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		findPreference(KEY_DOWNLOAD_LIMIT).setOnPreferenceChangeListener(mOnPreferenceChangeListener);
		findPreference(KEY_UPLOAD_LIMIT).setOnPreferenceChangeListener(mOnPreferenceChangeListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		// Refreshes summaries on the way out, so values written while the screen was open are
		// shown on return.
		initSummaries();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		// The up arrow, enabled in onCreate, closes the screen. Other items report false, so they
		// are left to other handlers.
		if (id == android.R.id.home) {
			finish();
			result = true;
		}
		return result;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
	}

	/**
	 * Normalizes a numeric edit, stores it and refreshes the summary. For any other key, only the
	 * summary is refreshed.
	 */
	private void editPref(final Preference pref, final Object o) {
		String key = pref.getKey();
		switch (key) {
			case KEY_LISTEN_PORT:
			case KEY_UPLOAD_LIMIT:
			case KEY_DOWNLOAD_LIMIT:
				int newNumber = Utils.obj2int(o, -1);
				// A negative converted value falls back: for example, -1 on the listen port
				// becomes BrimevoDownloadService.ListenPort, while -1 on either limit becomes 0.
				if(newNumber < 0) {
					newNumber = key.equals(KEY_LISTEN_PORT) ? BrimevoDownloadService.ListenPort : 0;
				}
				EditTextPreference etPref = (EditTextPreference)pref;
				// setText updates the preference's own text, which setSummary reads; the setter
				// below writes the same string under the same key.
				etPref.setText(Integer.toString(newNumber));
				switch (key) {
					case KEY_LISTEN_PORT:
						setListenPort(this, Integer.toString(newNumber));
						break;
					case KEY_UPLOAD_LIMIT:
						setUploadLimit(this, Integer.toString(newNumber));
						break;
					case KEY_DOWNLOAD_LIMIT:
						setDownloadLimit(this, Integer.toString(newNumber));
						break;
				}
				// Runs only for the three numeric keys, after the new value has been written.
				BrimevoDownloadService.setSession(this);
				break;
		}
		setSummary(pref);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		switch (preference.getKey()) {
			case KEY_TORRENT_SAVE_PATH:
				SelectPathActivity.show(this);
				break;
			case KEY_LIBTORRENT_LICENSE:
				LibtorrentLicense.show(this);
				break;
		}
		// The super call still runs after launching the picker or the license dialog, so the
		// default click handling is kept.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Only the screen's direct children are visited, so a preference nested inside a group does
	 * not get its summary set here.
	 */
	private void initSummaries() {
		PreferenceGroup pg = getPreferenceScreen();
		for(int i = 0; i < pg.getPreferenceCount(); i++) {
			setSummary(pg.getPreference(i));
		}
	}

	private void setSummary(final Preference pref) {
		if(pref != null) {
			switch (pref.getKey()) {
				case KEY_TORRENT_SAVE_PATH:
					pref.setSummary(getTorrentSavePath(this));
					break;
				case KEY_LISTEN_PORT:
				case KEY_UPLOAD_LIMIT:
				case KEY_DOWNLOAD_LIMIT:
					EditTextPreference etPref = (EditTextPreference)pref;
					String text = etPref.getText();
					// A preference with no text yet shows "0" in its summary.
					if(text == null) {
						text = "0";
					}
					// The "|1" marker in the string resource is replaced with the current value.
					etPref.setSummary(getString(R.string.summary_edittext_current_zero).replace("|1", text));
					break;
			}
		}
	}

	public static boolean getAutostart(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The second argument is the fallback, returned when the key has never been written.
		return preferences.getBoolean(KEY_AUTOSTART, BrimevoDownloadService.AutostartWithSystem);
	}

	public static void setAutostart(final Context context, final boolean autostartWithSystem) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_AUTOSTART, autostartWithSystem);
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// getter called right after sees the new value.
		editor.apply();
	}

	public static boolean getOnlyOnWifi(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(KEY_ONLY_WIFI, BrimevoDownloadService.OnlyOnWIFI);
	}

	public static void setOnlyOnWifi(final Context context, final boolean onlyOnWifi) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(KEY_ONLY_WIFI, onlyOnWifi).apply();
	}

	public static boolean getOnlyOnAC(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(KEY_ONLY_AC, BrimevoDownloadService.OnlyOnAC);
	}

	public static void setOnlyOnAC(final Context context, final boolean onlyOnAC) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(KEY_ONLY_AC, onlyOnAC).apply();
	}

	public static boolean getShowNotifications(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(KEY_SHOW_NOTIFICATION, BrimevoDownloadService.ShowNotifications);
	}

	/**
	 * The value is stored as a string because the EditTextPreference holds text. Text that does
	 * not parse is overwritten with the default, and the default is returned.
	 */
	public static int getUploadLimit(final Context context) {
		int limit = BrimevoDownloadService.UploadLimit;
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String value = preferences.getString(KEY_UPLOAD_LIMIT, String.valueOf(BrimevoDownloadService.UploadLimit));
		try {
			limit = Integer.parseInt(value);
		} catch (Exception e) {
			setUploadLimit(context, String.valueOf(BrimevoDownloadService.UploadLimit));
		}

		return limit;
	}

	public static int getListenPort(final Context context) {
		int port = BrimevoDownloadService.ListenPort;
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String strPort = preferences.getString(KEY_LISTEN_PORT, String.valueOf(BrimevoDownloadService.ListenPort));
		try {
			port = Integer.parseInt(strPort);
		} catch (Exception e) {
			setListenPort(context, String.valueOf(BrimevoDownloadService.ListenPort));
		}
		// A negative port is reset as well: a stored "-3" parses to -3, the default is written
		// back and ListenPort is returned. This check runs after the catch, so port always holds
		// either the parsed value or the default.
		if(port < 0) {
			setListenPort(context, String.valueOf(BrimevoDownloadService.ListenPort));
			port = BrimevoDownloadService.ListenPort;
		}
		return port;
	}

	/**
	 * Parse failures are handled as in getUploadLimit. There is no check for negative values here,
	 * so a parsed negative number is returned as stored.
	 */
	public static int getDownloadLimit(final Context context) {
		int limit = BrimevoDownloadService.DownloadLimit;
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String value = preferences.getString(KEY_DOWNLOAD_LIMIT, String.valueOf(BrimevoDownloadService.DownloadLimit));
		try {
			limit = Integer.parseInt(value);
		} catch (Exception e) {
			setDownloadLimit(context, String.valueOf(BrimevoDownloadService.DownloadLimit));
		}
		return limit;
	}

	public static boolean getUPNP(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(KEY_UPNP, BrimevoDownloadService.UPNP);
	}

	public static boolean getLSD(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(KEY_LSD, BrimevoDownloadService.LSD);
	}

	public static boolean getNATPMP(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(KEY_NATPMP, BrimevoDownloadService.NATPMP);
	}

	public static String getTorrentSavePath(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(KEY_TORRENT_SAVE_PATH, BrimevoDownloadService.DefaultTorrentSavePath);
	}

	/**
	 * A null port stores the default ListenPort as text. Any non-null string is stored as given,
	 * without parsing.
	 */
	public static void setListenPort(final Context context, final String port) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if(port != null && port.length() >= 0) {
			editor.putString(KEY_LISTEN_PORT, port);
		} else {
			editor.putString(KEY_LISTEN_PORT, Integer.toString(BrimevoDownloadService.ListenPort));
		}
		editor.apply();
	}

	/**
	 * A null limit stores the default UploadLimit. Any non-null string is stored unchanged, so
	 * getUploadLimit is where bad text gets caught.
	 */
	public static void setUploadLimit(final Context context, final String limit) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if(limit != null && limit.length() >= 0) {
			editor.putString(KEY_UPLOAD_LIMIT, limit);
		} else {
			editor.putString(KEY_UPLOAD_LIMIT, Integer.toString(BrimevoDownloadService.UploadLimit));
		}
		editor.apply();
	}

	public static void setDownloadLimit(final Context context, final String limit) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if(limit != null && limit.length() >= 0) {
			editor.putString(KEY_DOWNLOAD_LIMIT, limit);
		} else {
			editor.putString(KEY_DOWNLOAD_LIMIT, Integer.toString(BrimevoDownloadService.DownloadLimit));
		}
		editor.apply();
	}

	/**
	 * Paths shorter than three characters, or null, are replaced by DefaultTorrentSavePath, so the
	 * stored path is never shorter than three characters unless the default itself is.
	 */
	public static void setTorrentSavePath(final Context context, final String savePath) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if(savePath != null && savePath.length() >= 3) {
			editor.putString(KEY_TORRENT_SAVE_PATH, savePath);
		} else {
			editor.putString(KEY_TORRENT_SAVE_PATH, BrimevoDownloadService.DefaultTorrentSavePath);
		}
		editor.apply();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the request code of the save-path picker is handled. The super call below runs for
		// every code.
		switch (requestCode) {
			// result of SelectPathActivity
			case ActivityResult.SelectPathActivity:
				if(data != null) {
					// The picker returns the chosen directory in the "path" extra. A missing or
					// empty value leaves the stored path and summaries unchanged.
					String path = data.getStringExtra("path");
					if(!Utils.isStringEmpty(path)) {
						setTorrentSavePath(this, path);
						// Refreshes the summary at once, since onActivityResult can run before
						// onResume.
						initSummaries();
					}
				}
				break;
			default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
