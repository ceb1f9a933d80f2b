/*
 * A preference screen for the browser's settings, plus static getters and setters over the default
 * SharedPreferences that the rest of the app uses to read and write those settings. onCreate
 * applies the theme, inflates pref_general and wires a listener onto each entry. Some listeners
 * open dialogs or other activities, some push the new value into BrimevoApplication, and many send
 * an analytics event. Flags gathered in mFinishIntent are returned to the caller when the screen
 * finishes. The sync-data listener is registered in onCreate and removed in onDestroy, and the
 * static helpers need only a Context.
 */
package com.brimevo.browser.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.BrimevoDownloadService;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.R;
import com.brimevo.browser.component.GcmHelper;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.component.VkHelper;
import com.brimevo.browser.dialog.ChromeImportDialog;
import com.brimevo.browser.dialog.ClearHistoryDialog;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.dialog.UserAgentDialog;
import com.brimevo.browser.extra_tab.ExtraTab;
import com.brimevo.browser.popup_block.PopupBlockSettingsActivity;
import com.brimevo.browser.settings.BrimevoAccountPrefernce;
import com.brimevo.sync.AccountGeneral;
import com.brimevo.sync.LoginActivity;
import com.calvotor.common_lib.utils.Utils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

import java.net.URLEncoder;

import ru.yandex.searchlib.lamesearch.MainSettingsActivity;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Starts the screen with request code 8, so the caller receives the flags from mFinishIntent
	 * in its own onActivityResult.
	 */
	public static void show(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);

		activity.startActivityForResult(intent, 8);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it takes effect when the window is
		// built.
		SchemeSelectDialog.setActivityTheme(this);

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			TopBar.changeTheme(this);

			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.activity_settings);
		setupSimplePreferencesScreen();

		// Each sync-data callback rebuilds the account row; the matching removal is in onDestroy.
		BrimevoSyncLib.addOnGetDataListener(this, mOnGetDataListener);
	}
	/**
	 * Result extras collected while the screen is open: IsDebug, IsChangeSidePanel and
	 * IsChangeWebviewSettings. They are delivered only through finish().
	 */
	private Intent mFinishIntent = new Intent();

	public void finish() {
		// Every exit through finish(), whether from the up button, the adblock click counter or
		// the system, returns RESULT_OK with the collected extras.
		setResult(Activity.RESULT_OK, mFinishIntent);

		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppActivity.resume(this);
		VKUIHelper.onResume(this);

		// The summary is refreshed on every resume because the popup blocker is toggled in its own
		// activity, which returns here.
		Preference pref = (Preference) findPreference("popup_blocker");
		pref.setSummary(PopupBlockSettingsActivity.isEnabled(this) ? R.string.popup_blocker_on : R.string.popup_blocker_off);
	}

	@Override
	protected void onPause() {
		AppActivity.pause(this);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BrimevoSyncLib.removeOnGetDataListener(mOnGetDataListener);

		super.onDestroy();
		VKUIHelper.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the login launched from the account preference; every other code is
		// first offered to the VK SDK and then to the superclass.
		switch (requestCode) {
			case 10:
				if (resultCode == RESULT_OK) {
					// A successful login rebuilds the account row and starts sync; a cancelled or
					// failed one only hides the row's progress indicator.
					mAccountPreference.build();
					AccountGeneral.startSync(this);

					BrimevoApplication.analyticsUserEvent("sync_enabled", "");
				} else {
					mAccountPreference.setProgressVisibility(false);
				}
				break;
			default:
				// An exception thrown by the VK helper is printed and swallowed, so
				// super.onActivityResult still runs.
				try {
					VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
				} catch (Exception error) {
					Utils.printStackTrace(error);
				}
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Rebuilds the account row whenever sync data arrives; it is registered against this activity
	 * in onCreate.
	 */
	BrimevoSyncLib.OnGetDataListener mOnGetDataListener = new BrimevoSyncLib.OnGetDataListener() {
		@Override
		public void getData() {
			mAccountPreference.build();
		}
	};

	private BrimevoAccountPrefernce mAccountPreference;

	/**
	 * Inflates pref_general and attaches a handler to each keyed entry, so findPreference must
	 * find every key used here. Order matters at the end: mVkPushPref is assigned after the
	 * side-panel listener is set but before that listener can run, and IsChangeWebviewSettings is
	 * reset only after all bindings are done.
	 */
	private void setupSimplePreferencesScreen() {
		addPreferencesFromResource(R.xml.pref_general);

		PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general_category");

		mAccountPreference = (BrimevoAccountPrefernce) findPreference("account_preference");
		mAccountPreference.setOnClickListener(new BrimevoAccountPrefernce.OnClickListener() {
			public void onLoginClick() {
				// Login is offered only when Utils.isInet reports a connection; otherwise an alert
				// is shown and nothing is launched.
				if (Utils.isInet(SettingsActivity.this)) {
					Intent loginActivityIntent = new Intent(SettingsActivity.this, LoginActivity.class);

					startActivityForResult(loginActivityIntent, 10);
				} else {
					Utils.showAlert(SettingsActivity.this, getString(R.string.error_no_inet_connection));
				}
			}
		});

		bindPreferenceSummaryToValue(findPreference("search_engine_list"));

		Preference pref = (Preference) findPreference("privacy_preference");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				ClearHistoryDialog.show(SettingsActivity.this);
				return true;
			}
		});

		Preference yandexPref = (Preference) findPreference("yandex_bar_preference");
		yandexPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingsActivity.this, MainSettingsActivity.class);
				startActivity(intent);
				return true;
			}
		});

		pref = (Preference)findPreference("privacy_build_number");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The alert body is two lines, the build number and the build date, each read
				// through Utils.
				String text = "Build number: " + Utils.getBuildNumber(SettingsActivity.this) + "\t\n"
						+ "Build date: " + Utils.getBuildDate(SettingsActivity.this);

				Utils.showAlert(SettingsActivity.this, "", text);

				return true;
				}
		});

		pref = (Preference)findPreference("popup_blocker");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				PopupBlockSettingsActivity.show(SettingsActivity.this);

				return true;
			}
		});

		pref = (Preference)findPreference("adblock_enabled");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			private int mCount = 0;

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The counter lives in this listener instance for as long as the screen is open.
				// On the sixth click it sets IsDebug and closes the screen, and the analytics
				// event below is still sent for that click.
				if (++mCount == 6) {
					mFinishIntent.putExtra("IsDebug", true);
					finish();
				}

				// For a checkbox, Preference.performClick toggles and persists the value before
				// calling the click listener, so isAdblockEnabled already returns the new state
				// here. The same holds for the other checkbox click handlers below.
				BrimevoApplication.analyticsUserEvent("adblock_enabled", isAdblockEnabled(SettingsActivity.this) ? "true" : "false");

				return true;
			}
		});

		pref = (Preference)findPreference("address_bar_at_top");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The freshly persisted value is pushed into the application immediately rather
				// than waiting for the caller to read the result.
				BrimevoApplication.setAddressBarAtTop(isAddressBarAtTop(SettingsActivity.this));
				BrimevoApplication.analyticsUserEvent("address_bar_at_top", isAddressBarAtTop(SettingsActivity.this) ? "true" : "false");

				return true;
			}
		});

		pref = (Preference)findPreference("fab_enabled");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				BrimevoApplication.setFabVisible(isFabEnabled(SettingsActivity.this));
				BrimevoApplication.analyticsUserEvent("set_fab_visible", isFabEnabled(SettingsActivity.this) ? "true" : "false");

				return true;
			}
		});

		Preference torrentPref = (Preference)findPreference("torrent_prefs");
		// On x86 the torrent settings entry is removed from the general category, so no click
		// handler is attached to it.
		if (BrimevoDownloadService.isX86()) {
			generalCategory.removePreference(torrentPref);
		} else {
			torrentPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MediaGetPreferences.show(SettingsActivity.this);
					return true;
				}
			});
		}

		final Preference pref2 = (Preference)findPreference("scheme");
		// The summary shows the current scheme name when the screen opens and is refreshed by the
		// dialog's change callback, which also re-themes the top bar.
		pref2.setSummary(SchemeSelectDialog.getSchemeName(this));
		pref2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SchemeSelectDialog.show(SettingsActivity.this, new SchemeSelectDialog.OnChangeListener() {
					@Override
					public void onChange() {
						pref2.setSummary(SchemeSelectDialog.getSchemeName(SettingsActivity.this));
						TopBar.changeTheme(SettingsActivity.this);
					}
				});
				return true;
			}
		});

		pref = (Preference)findPreference("show_back_button_visible");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Unlike the address bar and FAB handlers, these setters receive no value, so
				// whatever they apply comes from their own source.
				BrimevoApplication.setBackButtonVisible();
				BrimevoApplication.analyticsUserEvent("back_button_visible", isBackButtonEnabled(SettingsActivity.this) ? "true" : "false");

				return true;
			}
		});

		pref = (Preference)findPreference("show_forward_button_visible");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				BrimevoApplication.setForwardButtonVisible();
				BrimevoApplication.analyticsUserEvent("forward_button_visible", isForwardButtonEnabled(SettingsActivity.this) ? "true" : "false");

				return true;
			}
		});

		pref = (Preference)findPreference("show_home_button_visible");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				BrimevoApplication.setHomeButtonVisible();
				BrimevoApplication.analyticsUserEvent("home_button_visible", isHomeButtonEnabled(SettingsActivity.this) ? "true" : "false");

				return true;
			}
		});

		pref = (Preference)findPreference("user_agent_prefs");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UserAgentDialog.show(SettingsActivity.this);

				return true;
			}
		});

		pref = (Preference)findPreference("chrome_import");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				ChromeImportDialog.checkForChromeHand(SettingsActivity.this);

				return true;
			}
		});

		final Preference sidePanelPref = (Preference)findPreference("side_panel_mode");
		// The summary binding installs the generic change listener, and the next call replaces it
		// with a specific one. That replacement then calls preferenceChange itself, with tracking
		// off because its own analytics event is sent first.
		bindPreferenceSummaryToValue(findPreference("side_panel_mode"));

		sidePanelPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof String) {
					// The list values are decimal strings, with 0 for off, 1 for VK and 2 for OK.
					// For example, "1" enables the VK push checkbox and logs "vk", while "2"
					// disables the checkbox and logs "ok".
					int value = Integer.decode((String)newValue);

					mVkPushPref.setEnabled(value == 1);

					BrimevoApplication.analyticsUserEvent("vk_panel", value == 0 ? "off" : value == 1 ? "vk" : "ok");

					preferenceChange(sidePanelPref, newValue, false);

					// Tells the caller that the side panel mode changed. Returning true lets the
					// ListPreference persist the new value.
					mFinishIntent.putExtra("IsChangeSidePanel", true);
				}

				return true;
			}
		});

		pref = (Preference)findPreference("save_tabs");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				BrimevoApplication.analyticsUserEvent("save_tabs", isSaveTabs(SettingsActivity.this) ? "true" : "false");

				return true;
			}
		});

		pref = (Preference)findPreference("privacy_policy");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				PrivacyPolicyActivity.show(SettingsActivity.this);

				return true;
			}
		});

		mVkPushPref = (CheckBoxPreference)findPreference("vk_push_enabled");
		// The checkbox mirrors the GCM registration state rather than the stored preference, and
		// it can be changed only while the VK side panel mode is selected.
		mVkPushPref.setChecked(GcmHelper.isRegister(this));
		mVkPushPref.setOnPreferenceChangeListener(mOnVkPushChange);
		mVkPushPref.setEnabled(isVkPanelEnabled(this));

		bindPreferenceSummaryToValue(findPreference("back_button_action"));
		bindPreferenceSummaryToValue(findPreference("webview_text_zoom"));

		// Binding webview_text_zoom above calls preferenceChange, which sets this flag to true.
		// Resetting it here means it is true only after a real user change.
		mFinishIntent.putExtra("IsChangeWebviewSettings", false);
	}

	private CheckBoxPreference mVkPushPref;

	/**
	 * Returns true at once, so the checkbox flips as soon as it is tapped. When it is switched on,
	 * the outcome of the VK init callback then sets the final check state; when it is switched
	 * off, it logs out of VK.
	 */
	private Preference.OnPreferenceChangeListener mOnVkPushChange = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (newValue instanceof Boolean) {
				boolean value = (Boolean)newValue;

				if (value) {
					VkHelper.init(SettingsActivity.this, new VkHelper.OnVkInitListener() {
						@Override
						public void onSuccess(VKAccessToken token) {
							if (mVkPushPref != null) {
								// The change listener is detached around setChecked and then
								// reattached, so mOnVkPushChange is still installed after the
								// state is forced to match the authorization result.
								mVkPushPref.setOnPreferenceChangeListener(null);
								mVkPushPref.setChecked(true);
								mVkPushPref.setOnPreferenceChangeListener(mOnVkPushChange);
							}

							BrimevoApplication.analyticsUserEvent("settings_vk_push", "success_auth");
						}

						@Override
						public void onError(VKError error) {
							// A failed VK init leaves the checkbox unchecked even though the user
							// had just checked it.
							if (mVkPushPref != null) {
								mVkPushPref.setOnPreferenceChangeListener(null);
								mVkPushPref.setChecked(false);
								mVkPushPref.setOnPreferenceChangeListener(mOnVkPushChange);
							}
						}
					});

					BrimevoApplication.analyticsUserEvent("settings_vk_push", "enabled");
				} else {
					VkHelper.logout(SettingsActivity.this);

					BrimevoApplication.analyticsUserEvent("settings_vk_push", "disabled");
				}
			}

			return true;
		}
	};

	/**
	 * Updates the preference's summary to reflect the given value and,
	 * if requested, reports the new value to analytics.
	 *
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private void preferenceChange(Preference preference, Object value, boolean isTracking) {
		// The value is always read as text. List values are looked up by that string in the entry
		// values, and other preferences show it unchanged.
		String stringValue = value.toString();

		if (preference instanceof ListPreference) {
			// For list preferences, look up the correct display value in
			// the preference's 'entries' list.
			ListPreference listPreference = (ListPreference) preference;
			// A value that matches none of the list's entry values gives -1, which clears the
			// summary.
			int index = listPreference.findIndexOfValue(stringValue);

			// Set the summary to reflect the new value.
			preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
		} else {
			// For all other preferences, set the summary to the value's
			// simple string representation.
			preference.setSummary(stringValue);
		}

		// This runs for every call on this key, including the untracked call made during binding,
		// which is why setupSimplePreferencesScreen resets the flag afterward.
		if (Utils.isStringsEquals(preference.getKey(), "webview_text_zoom")) {
			mFinishIntent.putExtra("IsChangeWebviewSettings", true);
		}

		// The analytics event carries the displayed entry text from the summary that was just set,
		// not the raw stored value.
		if (isTracking) {
			if (Utils.isStringsEquals(preference.getKey(), "search_engine_list")) {
				BrimevoApplication.analyticsUserEvent("search_engine", preference.getSummary().toString());
			} else if (Utils.isStringsEquals(preference.getKey(), "back_button_action")) {
				BrimevoApplication.analyticsUserEvent("back_button_action", preference.getSummary().toString());
			} else if (Utils.isStringsEquals(preference.getKey(), "webview_text_zoom")) {
				BrimevoApplication.analyticsUserEvent("webview_text_zoom", preference.getSummary().toString());
			}
		}
	}

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			preferenceChange(preference, value, true);

			return true;
		}
	};

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 *
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private void bindPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Update the summary immediately with the preference's
		// current value.
		preferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(this).getString(preference.getKey(), ""), false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// Only the action-bar home/up item is handled, and it closes the screen with the collected
		// result; every other item returns false.
		if (item.getItemId() == android.R.id.home) {
			finish();

			result = true;
		}

		return result;
	}

	/**
	 * Returns the stored engine index. A missing key is read as "1", and any parse failure falls
	 * back to 0.
	 */
	public static int getSearchIndex(Context context) {
		int res = 0;

		try {
			res = Integer.decode(PreferenceManager.getDefaultSharedPreferences(context).getString("search_engine_list", "1"));
		} catch (Exception error) {

		}

		return res;
	}

	/**
	 * Builds the search URL for a query. Extra-tab URLs are returned as is; other queries are
	 * URL-encoded as UTF-8, so "a b" becomes "a+b". If encoding throws, the raw text is used.
	 * Index 1 selects Yandex, 2 Bing and 3 DuckDuckGo, while 0 and any unknown index select
	 * Google.
	 */
	public static String getSearchUrl(Context context, String search) {
		String url;

		if (ExtraTab.isExtraTabUrl(search)) {
			url = search;
		} else {
			try {
				search = URLEncoder.encode(search, "UTF-8");
			} catch (Exception error) {}

			switch (getSearchIndex(context)) {
				case 1:
					url = "http://yandex.ru/yandsearch?text=" + search + "&clid=YOUR_YANDEX_CLID";
					break;
				case 2:
					url = "http://www.bing.com/search?q=" + search;
					break;
				case 3:
					url = "https://duckduckgo.com/?q=" + search;
					break;
				case 0:
				default:
					url = "https://www.google.com/search?q=" + search;
					break;
			}
		}

		return url;
	}

	/**
	 * Writes "0", which getSearchUrl maps to Google.
	 */
	public static void resetSearchUrl(Context context) {
		setStringValue(context, "search_engine_list", "0");
	}

	private static boolean getBooleanValue(Context context, String valueName, boolean defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		return prefs.getBoolean(valueName, defaultValue);
	}

	private static void setBooleanValue(Context context, String valueName, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so an immediate read in the same process sees the new value. The other setters below
		// work the same way.
		prefs.edit().putBoolean(valueName, value).apply();
	}

	private static int getIntValue(Context context, String valueName, int defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		return prefs.getInt(valueName, defaultValue);
	}

	private static void setIntValue(Context context, String valueName, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.edit().putInt(valueName, value).apply();
	}

	private static String getStringValue(Context context, String valueName, String defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		return prefs.getString(valueName, defaultValue);
	}

	private static void setStringValue(Context context, String valueName, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.edit().putString(valueName, value).apply();
	}

	/**
	 * Each boolean getter below returns the stated default when the key has never been written.
	 */
	public static boolean isAdblockEnabled(Context context) {
		return getBooleanValue(context, "adblock_enabled", true);
	}

	public static void setAdblockEnabled(Context context, boolean value) {
		setBooleanValue(context, "adblock_enabled", value);
	}

	public static boolean isNightMode(Context context) {
		return getBooleanValue(context, "night_mode", false);
	}

	public static void setIsNightMode(Context context, boolean value) {
		setBooleanValue(context, "night_mode", value);
	}

	public static boolean isSaveTabs(Context context) {
		return getBooleanValue(context, "save_tabs", true);
	}

	public static boolean isFabEnabled(Context context) {
		return getBooleanValue(context, "fab_enabled", true);
	}

	public static boolean isForwardButtonEnabled(Context context) {
		return getBooleanValue(context, "show_forward_button_visible", false);
	}

	public static boolean isBackButtonEnabled(Context context) {
		return getBooleanValue(context, "show_back_button_visible", true);
	}

	public static boolean isHomeButtonEnabled(Context context) {
		return getBooleanValue(context, "show_home_button_visible", false);
	}

	public static int getScheme(Context context) {
		return getIntValue(context, "scheme_index", 0);
	}

	/**
	 * Besides storing the index, it re-themes the main activity through
	 * BrimevoApplication.getMainActivity().
	 */
	public static void setScheme(Context context, int value) {
		setIntValue(context, "scheme_index", value);
		TopBar.changeTheme(BrimevoApplication.getMainActivity());
		BrimevoApplication.getMainActivity().changeTheme();
	}

	private static int getSidePanelMode(Context context) {
		// There is no catch here, so a stored value that Integer.decode cannot parse throws from
		// all three panel checks below. A missing key counts as 1, the VK mode.
		return Integer.decode(getStringValue(context, "side_panel_mode", "1"));
	}

	public static boolean isSidePanelEnabled(Context context) {
		// Any positive mode counts as enabled, so both 1 (VK) and 2 (OK) turn the side panel on.
		return getSidePanelMode(context) > 0;
	}

	public static boolean isVkPanelEnabled(Context context) {
		return getSidePanelMode(context) == 1;
	}

	public static boolean isOkPanelEnabled(Context context) {
		return getSidePanelMode(context) == 2;
	}

	public static void setSidePanelMode(Context context, int value) {
		// Stored as a decimal string so that the ListPreference on this screen and
		// getSidePanelMode can read it back.
		setStringValue(context, "side_panel_mode", Integer.toString(value));
	}

	public static void setBackButtonAction(Context context, int value) {
		setStringValue(context, "back_button_action", Integer.toString(value));
	}

	/**
	 * An unparsable stored value is printed and returns 0, the same as a missing key.
	 */
	public static int getBackButtonAction(Context context) {
		int value = 0;
		try {
			value = Integer.decode(getStringValue(context, "back_button_action", "0"));
		} catch (Exception e) {
			Utils.printStackTrace(e);
		}

		return value;
	}

	public static boolean isSwipe2Refersh(Context context) {
		return getBooleanValue(context, "swipe_to_refresh", false);
	}

	public static boolean isAddressBarAtTop(Context context) {
		return getBooleanValue(context, "address_bar_at_top", true);
	}

	/**
	 * Maps the stored zoom step to a percentage: -2 gives 50, -1 gives 75, 1 gives 150 and 2 gives
	 * 200. Step 0, a missing key, any other step and any parse failure all give 100.
	 */
	public static int getWebviewTextZoom(Context context) {
		int value = 100;

		try {
			final int persent = Integer.decode(getStringValue(context, "webview_text_zoom", "0"));
			switch (persent) {
				case -2: {
					value = 50;
				} break;
				case -1: {
					value = 75;
				} break;
				case 1: {
					value = 150;
				} break;
				case 2: {
					value = 200;
				} break;
				case 0:
				default:
					value = 100;
				break;
			}
		} catch (Exception e) {
			Utils.printStackTrace(e);
		}

		return value;
	}
}
