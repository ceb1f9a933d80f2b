/*
 * Builds the browser's settings screens from a preference XML chosen by the "xml" argument,
 * falling back to pref_main, so one fragment class serves the main page and its sub-pages.
 * onCreatePreferences looks up each known key, tolerating its absence, and attaches click or
 * change listeners that log analytics, open dialogs or activities, and push values into
 * SettingsActivity, BrimevoApplication, TabManager or VK/GCM helpers. Flags for the host go out
 * through putExtra and reach it only when the host is a SettingsActivity. The account row is
 * shared state, rebuilt both by a sync listener (registered in onCreate, removed in onDestroy) and
 * by the login result in onActivityResult. As its last step, onCreatePreferences gives every leaf
 * still lacking a click listener the generic analytics listener.
 */
package com.brimevo.browser.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.browser.R;
import com.brimevo.browser.WebView.TabManager;
import com.brimevo.browser.activity.PrivacyPolicyActivity;
import com.brimevo.browser.component.GcmHelper;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.component.VkHelper;
import com.brimevo.browser.dialog.ChromeImportDialog;
import com.brimevo.browser.dialog.ClearHistoryDialog;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.dialog.UserAgentDialog;
import com.brimevo.browser.popup_block.PopupBlockSettingsActivity;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.DoNotTrackUtils;
import com.brimevo.browser.utils.PermissionHelper;
import com.brimevo.browser.utils.TorrentUtils;
import com.brimevo.sync.AccountGeneral;
import com.brimevo.sync.LoginActivity;
import com.calvotor.common_lib.utils.Utils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Account row of the current page, or null when the loaded XML has no "account_preference";
     * rebuilt by the sync data listener and after a successful login.
     */
    private BrimevoAccountPreference mAccountPreference;
    /**
     * Held as a field so the asynchronous VK callbacks can correct the checkbox after the change
     * listener has already returned.
     */
    private CheckBoxPreference mVkPushPref;

    /**
     * Fallback click listener that only logs the key; returning false leaves the click unconsumed,
     * so any intent defined on the preference still runs.
     */
    Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            BrimevoApplication.analyticsUserEvent("settings_item_click", preference.getKey());
            return false;
        }
    };

    /**
     * Enabling starts VK authorisation asynchronously and disabling logs out; the box state is
     * then fixed up by the init callbacks rather than by the return value.
     */
    private Preference.OnPreferenceChangeListener mOnVkPushChange = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Values that are not Boolean are accepted without side effects.
            if (newValue instanceof Boolean) {
                if ((Boolean) newValue) {
                    VkHelper.init(getActivity(), new VkHelper.OnVkInitListener() {
                        @Override
                        public void onSuccess(VKAccessToken res) {
                            if (mVkPushPref != null) {
                                mVkPushPref.setOnPreferenceChangeListener(null);
                                mVkPushPref.setChecked(true);
                                mVkPushPref.setOnPreferenceChangeListener(mOnVkPushChange);
                            }
                            BrimevoApplication.analyticsUserEvent("settings_vk_push", "success_auth");
                        }
                        @Override
                        public void onError(VKError error) {
                            if (mVkPushPref != null) {
                                mVkPushPref.setOnPreferenceChangeListener(null);
                                mVkPushPref.setChecked(false);
                                mVkPushPref.setOnPreferenceChangeListener(mOnVkPushChange);
                            }
                        }
                    });
                    // Logged as soon as the request is made, before the auth outcome is known;
                    // success is logged separately in onSuccess.
                    BrimevoApplication.analyticsUserEvent("settings_vk_push", "enabled");
                } else {
                    VkHelper.logout(getActivity());
                    BrimevoApplication.analyticsUserEvent("settings_vk_push", "disabled");
                }
            }
            // Always accepts the change, so the checkbox flips at once and is only corrected later
            // by the VK callbacks.
            return true;
        }
    };

    /**
     * Sync data callback; the null check covers data arriving before onCreatePreferences assigns
     * the account row, or a page without that row.
     */
    BrimevoSyncLib.OnGetDataListener mOnGetDataListener = new BrimevoSyncLib.OnGetDataListener() {
        @Override
        public void getData() {
            if (mAccountPreference != null) {
                mAccountPreference.build();
            }
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The host activity is captured once as a final local so the many inner listeners below
        // can use it.
        final Context context = getActivity();
        Bundle args = getArguments();

        // Missing arguments or a missing "xml" key both fall back to pref_main.
        int xmlId = (args != null) ? args.getInt("xml", R.xml.pref_main) : R.xml.pref_main;
        addPreferencesFromResource(xmlId);

        // Every lookup below is null-checked because each XML page holds only a subset of these
        // keys.
        mAccountPreference = (BrimevoAccountPreference) findPreference("account_preference");
        if (mAccountPreference != null) {
            mAccountPreference.setOnClickListener(new BrimevoAccountPreference.OnClickListener() {
                @Override
                public void onLoginClick() {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "account_preference");

                    // Login needs a network connection and the GET_ACCOUNTS permission; a denied
                    // permission ends the flow silently, while being offline shows an alert
                    // instead.
                    if (Utils.isInet(getActivity())) {
                        PermissionHelper.getPermission(getActivity(), Manifest.permission.GET_ACCOUNTS, new PermissionHelper.RequestPermissionResult() {
                            @Override
                            public void requestPermissionsResult(boolean result) {
                                if (result) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    // Request code ActivityResult.CreateAccountIntent is the
                                    // one onActivityResult checks for login.
                                    startActivityForResult(intent, ActivityResult.CreateAccountIntent);
                                }
                            }
                        });
                    } else {
                        Utils.showAlert(context, getString(R.string.error_no_inet_connection));
                    }
                }
            });
        }

        Preference preference = findPreference("search_engine_list");
        if (preference != null) {
            // The binding below reads the stored string, not this default; if nothing is stored,
            // the empty string matches no entry and the summary is cleared.
            preference.setDefaultValue(SettingsActivity.getSearchEngine(context).id());
            // Installs the shared summary listener, which also writes the chosen id as an int
            // under "search_engine_id".
            bindPreferenceSummaryToValue(preference);
        }

        preference = findPreference("privacy_preference");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "privacy_preference");

                    ClearHistoryDialog.show(getActivity());

                    // Returning true marks the click as handled, so the generic fallback listener
                    // is never attached here.
                    return true;
                }
            });
        }

        preference = findPreference("popup_blocker");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "popup_blocker");

                    PopupBlockSettingsActivity.show(getActivity());

                    return true;
                }
            });
        }

        preference = findPreference("adblock_enabled");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Counter lives in this listener instance, so it restarts whenever the fragment is
                // rebuilt.
                private int mCount = 0;

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "adblock_enabled");

                    mCount++;
                    // Fires only on exactly the sixth click; later clicks keep counting but do not
                    // trigger again.
                    if (mCount == 6) {
                        // Start debug mode
                        putExtra("IsDebug", true);
                        // The extra is placed on the host before it finishes, so IsDebug is
                        // already set when the host closes.
                        getActivity().finish();
                    }

                    return true;
                }
            });
            // Mirrors the new checkbox value into SettingsActivity's adblock setting; returning
            // true lets the checkbox store it as well.
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue instanceof Boolean) {
                        boolean value = (boolean) newValue;
                        SettingsActivity.setAdblockEnabled(context, value);
                        BrimevoApplication.analyticsUserEvent("adblock_enabled", value ? "true" : "false");
                    }
                    return true;
                }
            });
        }

        preference = findPreference("address_bar_at_top");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "address_bar_at_top");

                    // Both the logged value and the value applied to the app are read back from
                    // SettingsActivity at click time, not taken from the checkbox.
                    BrimevoApplication.analyticsUserEvent("address_bar_at_top", SettingsActivity.isAddressBarAtTop(context) ? "true" : "false");
                    BrimevoApplication.setAddressBarAtTop(SettingsActivity.isAddressBarAtTop(context));
                    return true;
                }
            });
        }

        preference = findPreference("fab_enabled");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "fab_enabled");

                    BrimevoApplication.analyticsUserEvent("set_fab_visible", SettingsActivity.isFabEnabled(context) ? "true" : "false");
                    BrimevoApplication.setFabVisible(SettingsActivity.isFabEnabled(context));
                    return true;
                }
            });
        }

        preference = findPreference("torrent_prefs");
        if (preference != null) {
            // The click listener is only attached when a torrent client is available.
            if (TorrentUtils.isEnabled()) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        TorrentUtils.showSettingsMediagetActivity(context);

                        return true;
                    }
                });
            } else {
                // Without a torrent client, the entry is hidden but stays in the tree, unlike
                // the entries taken out with removePreference.
                preference.setVisible(false);
            }
        }

        final Preference schemePref = findPreference("scheme");
        if (schemePref != null) {
            // The summary is set from the current scheme here and refreshed in the dialog's
            // onChange, together with the top bar colours.
            schemePref.setSummary(SchemeSelectDialog.getSchemeName(context));
            schemePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "scheme");

                    SchemeSelectDialog.show(context, new SchemeSelectDialog.OnChangeListener() {
                        @Override
                        public void onChange() {
                            schemePref.setSummary(SchemeSelectDialog.getSchemeName(context));
                            TopBar.changeTheme(getActivity());
                        }
                    });

                    return true;
                }
            });
        }

        preference = findPreference("show_back_button_visible");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "show_back_button_visible");

                    BrimevoApplication.analyticsUserEvent("back_button_visible", SettingsActivity.isBackButtonEnabled(context) ? "true" : "false");
                    // setBackButtonVisible takes no argument, so only the logged value is read
                    // from SettingsActivity; the forward and home buttons below follow the same
                    // pattern.
                    BrimevoApplication.setBackButtonVisible();
                    return true;
                }
            });
        }

        preference = findPreference("show_forward_button_visible");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "show_forward_button_visible");

                    BrimevoApplication.analyticsUserEvent("forward_button_visible", SettingsActivity.isForwardButtonEnabled(context) ? "true" : "false");
                    BrimevoApplication.setForwardButtonVisible();
                    return true;
                }
            });
        }

        preference = findPreference("show_home_button_visible");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "show_home_button_visible");

                    BrimevoApplication.analyticsUserEvent("home_button_visible", SettingsActivity.isHomeButtonEnabled(context) ? "true" : "false");
                    BrimevoApplication.setHomeButtonVisible();
                    return true;
                }
            });
        }

        preference = findPreference("user_agent_prefs");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "user_agent_prefs");

                    UserAgentDialog.show(context);
                    return true;
                }
            });
        }

        // chrome_import
        preference = findPreference("chrome_import");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "chrome_import");

                    ChromeImportDialog.checkForChromeHand(context);
                    return true;
                }
            });

            // When Utils.isAndroid6_0() is true the row is detached from its parent group, so the
            // listener attached above is never reached.
            if (Utils.isAndroid6_0()) {
                removePreference(preference);
            }
        }

        // side_panel_mode
        final Preference sidePanelPref = findPreference("side_panel_mode");
        if (sidePanelPref != null) {
            // Binding sets the summary and installs the shared listener, which the next line
            // replaces; the replacement calls preferenceChange itself to keep the summary in step.
            bindPreferenceSummaryToValue(findPreference("side_panel_mode"));
            sidePanelPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue instanceof String) {
                        // The list value is parsed as an integer; for example "1" enables the VK
                        // push checkbox and logs "vk", "0" disables it and logs "off", and any
                        // other number disables it and logs "ok".
                        int value = Integer.decode((String) newValue);

                        // Enabled/disabled vk push setting
                        CheckBoxPreference vkPushEnabledPref = (CheckBoxPreference) findPreference("vk_push_enabled");
                        if (vkPushEnabledPref != null) {
                            vkPushEnabledPref.setEnabled(value == 1);
                        }
                        BrimevoApplication.analyticsUserEvent("vk_panel", value == 0 ? "off" : (value == 1 ? "vk" : "ok"));

                        // on change
                        preferenceChange(sidePanelPref, newValue, false);

                        // put extra
                        putExtra("IsChangeSidePanel", true);
                    }
                    return true;
                }
            });
        }

        // save_tabs
        preference = findPreference("save_tabs");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "save_tabs");

                    BrimevoApplication.analyticsUserEvent("save_tabs", SettingsActivity.isSaveTabs(context) ? "true" : "false");
                    return true;
                }
            });
        }

        // dnt_enabled
        preference = findPreference("dnt_enabled");
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue instanceof Boolean) {
                        boolean value = (boolean) newValue;
                        DoNotTrackUtils.setIsEnabled(context, value);
                        BrimevoApplication.analyticsUserEvent("dnt_enabled", value ? "true" : "false");
                    }
                    return true;
                }
            });

            // The change listener is attached first, but the row is then removed from the tree, so
            // users never see it.
            removePreference(preference);
        }

        // settings_suggest_file_search
        preference = findPreference("settings_suggest_file_search");
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue instanceof Boolean) {
                        boolean value = (boolean) newValue;
                        BrimevoApplication.analyticsUserEvent("settings_suggest_file_search", value ? "true" : "false");
                    }
                    return true;
                }
            });
        }

        // images_enabled
        preference = findPreference("images_enabled");
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue instanceof Boolean) {
                        Utils.log("images_enabled, newValue: " + newValue);
                        Utils.log("images_enabled, isImagesEnabled: " + SettingsActivity.isImagesEnabled(context));
                        boolean value = (boolean) newValue;
                        // TabManager may be null, in which case only the stored setting and the
                        // analytics event change.
                        TabManager tabManager = BrimevoApplication.getTabManager();
                        if (tabManager != null) {
                            tabManager.setIsImagesEnabled(value);
                        }
                        BrimevoApplication.analyticsUserEvent("images_enabled", value ? "true" : "false");
                    }
                    return true;
                }
            });
        }

        // feedback
        preference = findPreference("settings_feedback");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtils.sendFeedback(getActivity());
                    return true;
                }
            });
        }

        // build number
        preference = findPreference("settings_build_number");
        if (preference != null) {
            preference.setSummary("Build number: " + Utils.getBuildNumber(context));
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "settings_build_number");

                    Utils.showVersionInfo(context);
                    return true;
                }
            });
        }

        // privacy_policy
        preference = findPreference("privacy_policy");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrimevoApplication.analyticsUserEvent("settings_item_click", "privacy_policy");

                    PrivacyPolicyActivity.show(context);
                    return true;
                }
            });
        }

        // OpenSource
        HashMap<String, String> openSourceUrls = new HashMap<>();
        openSourceUrls.put("settings_open_source0", "https://github.com/adblockplus/libadblockplus-android");
        openSourceUrls.put("settings_open_source1", "http://square.github.io/picasso/");

        // Each entry is final so that every listener captures its own key and URL; HashMap order
        // is irrelevant because each key is bound independently.
        for (final Map.Entry<String, String> entry: openSourceUrls.entrySet()) {
            preference = findPreference(entry.getKey());
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Any exception from starting the view intent, for example when no app can
                        // handle the URL, is dropped and the click still counts as handled.
                        try {
                            String url = entry.getValue();
                            Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                            browseIntent.setData(Uri.parse(url));

                            startActivity(browseIntent);
                        } catch (Exception e) {}

                        return true;
                    }
                });
            }
        }

        /* Pages */
        HashMap<String, String> settingsPages = new HashMap<>();
        // Maps a row key to the page name handed to SettingsActivity.show, which opens that
        // sub-page.
        settingsPages.put("buttons_pref", "buttons");
        settingsPages.put("fast_access_pref", "fast_access");
        settingsPages.put("settings_about", "about");
        settingsPages.put("settings_open_source", "open_source");
        settingsPages.put("settings_others", "others");

        for (final Map.Entry<String, String> entry: settingsPages.entrySet()) {
            preference = findPreference(entry.getKey());
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SettingsActivity.show(getActivity(), entry.getValue());

                        BrimevoApplication.analyticsUserEvent("settings_item_click", entry.getKey());
                        return true;
                    }
                });
            }
        }
        /* Pages -- */

        preference = findPreference("hide_address_bar");
        if (preference != null) {
            ((CheckBoxPreference)preference).setChecked(SettingsActivity.isHideAddressBar(context));
        }

        mVkPushPref = (CheckBoxPreference) findPreference("vk_push_enabled");
        if (mVkPushPref != null) {
            // Initial check state comes from GCM registration, and the row is enabled only while
            // the VK panel is on, matching the side panel listener's value == 1 rule.
            mVkPushPref.setChecked(GcmHelper.isRegister(context));
            mVkPushPref.setOnPreferenceChangeListener(mOnVkPushChange);
            mVkPushPref.setEnabled(SettingsActivity.isVkPanelEnabled(context));
        }

        bindPreferenceSummaryToValue(findPreference("back_button_action"));
        // Binding webview_text_zoom runs preferenceChange, which sets IsChangeWebviewSettings to
        // true.
        bindPreferenceSummaryToValue(findPreference("webview_text_zoom"));
        // Must come after the bindings above, otherwise the initial binding of the text zoom would
        // report a change that the user never made.
        putExtra("IsChangeWebviewSettings", false);

        // Collects only leaves, so nested groups never get the fallback listener; this must stay
        // last so it does not claim rows that receive a listener later in this method.
        ArrayList<Preference> preferenceList = new ArrayList<>();
        getPreferenceList(getPreferenceScreen(), preferenceList);
        for (Preference pref: preferenceList) {
            if (pref.getOnPreferenceClickListener() == null) {
                pref.setOnPreferenceClickListener(mOnPreferenceClickListener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is handled; results arriving while the page has no account
        // row are ignored.
        if (mAccountPreference != null) {
            if (requestCode == ActivityResult.CreateAccountIntent) {
                if (resultCode == Activity.RESULT_OK) {
                    // On success the row is rebuilt and sync started; any other result just hides
                    // the row's progress indicator.
                    mAccountPreference.build();
                    AccountGeneral.startSync(getActivity());

                    BrimevoApplication.analyticsUserEvent("sync_enabled", "");
                } else {
                    mAccountPreference.setProgressVisibility(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is registered once per fragment instance in onCreate and removed in onDestroy.
        // Incoming sync data rebuilds the account row.
        BrimevoSyncLib.addOnGetDataListener(getActivity(), mOnGetDataListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration in onCreate so a destroyed
        // fragment no longer receives sync data.
        BrimevoSyncLib.removeOnGetDataListener(mOnGetDataListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The popup blocker is configured in another activity, so its on/off summary is refreshed
        // each time this page resumes.
        Preference preference = findPreference("popup_blocker");
        if (preference != null) {
            preference.setSummary(
                    PopupBlockSettingsActivity.isEnabled(getActivity()) ? R.string.popup_blocker_on : R.string.popup_blocker_off);
        }
    }

    /**
     * Shows the stored string value (empty string if unset) as the summary without analytics, then
     * installs the shared listener; nothing happens for a null preference or a detached fragment.
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        if (preference != null) {
            Activity activity = getActivity();
            if (activity != null) {
                preferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(activity).getString(preference.getKey(), ""), false);
                preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            }
        }
    }

    /**
     * Shared change listener: updates the summary with analytics and, for the search engine list
     * only, also stores the new value as an int through Utils.obj2int.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            preferenceChange(preference, value, true);

            if ("search_engine_list".equals(preference.getKey())) {
                Activity activity = getActivity();
                if (activity != null) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    int searchEngineId = Utils.obj2int(value);
                    sharedPreferences.edit().putInt("search_engine_id", searchEngineId).apply();
                }
            }

            // Always accepts the change so the preference persists the new value.
            return true;
        }
    };

    /**
     * Sets the summary from a value and, when isAnalytics is true, logs the displayed summary text
     * for the three tracked keys.
     */
    private void preferenceChange(Preference preference, Object value, boolean isAnalytics) {
        String stringValue = value.toString();

        // For list preferences, look up the correct display value in
        // the preference's 'entries' list.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // For example, a value found at index 1 of the entry values shows entries[1] as the
            // summary; a value missing from the list gives index -1 and the summary is cleared.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);
        } else {
            // For other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }

        // Put extra "IsChangeWebviewSettings"
        if (Utils.isStringsEquals(preference.getKey(), "webview_text_zoom")) {
            // Raised on every text zoom update, including the initial binding, which is why
            // onCreatePreferences resets the flag afterwards.
            putExtra("IsChangeWebviewSettings", true);
        }

        if (isAnalytics) {
            if (Utils.isStringsEquals(preference.getKey(), "search_engine_list")) {
                // The event carries the displayed label, not the raw stored value.
                BrimevoApplication.analyticsUserEvent("search_engine", preference.getSummary().toString());
            } else if (Utils.isStringsEquals(preference.getKey(), "back_button_action")) {
                BrimevoApplication.analyticsUserEvent("back_button_action", preference.getSummary().toString());
            } else if (Utils.isStringsEquals(preference.getKey(), "webview_text_zoom")) {
                BrimevoApplication.analyticsUserEvent("webview_text_zoom", preference.getSummary().toString());
            }
        }
    }

    /**
     * Searches from the screen root for the group that holds the row; if no group holds it,
     * nothing is removed.
     */
    private void removePreference(Preference preference) {
        PreferenceGroup parent = getParent(preference);
        if (parent != null) {
            parent.removePreference(preference);
        }
    }
    private PreferenceGroup getParent(Preference preference) {
        return getParent(getPreferenceScreen(), preference);
    }
    /**
     * Depth-first search by object identity that returns the first group directly containing the
     * preference, or null.
     */
    private PreferenceGroup getParent(PreferenceGroup groupToSearch, Preference preference) {
        for (int i = 0; i < groupToSearch.getPreferenceCount(); i++) {
            Preference current = groupToSearch.getPreference(i);

            if (current == preference) {
                return groupToSearch;
            }

            if (current instanceof PreferenceGroup) {
                PreferenceGroup found = getParent((PreferenceGroup) current, preference);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends leaves in tree order; groups are walked into but never added themselves.
     */
    private void getPreferenceList(PreferenceGroup preferenceGroup, ArrayList<Preference> preferenceList) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            Preference pref = preferenceGroup.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                getPreferenceList((PreferenceGroup) pref, preferenceList);
            } else {
                preferenceList.add(pref);
            }
        }
    }

    /* Extra */
    private void putExtra(String key, boolean value) {
        // Flags reach the host only while the fragment is attached to a SettingsActivity; in every
        // other case they are dropped.
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof SettingsActivity) {
                ((SettingsActivity)activity).putExtra(key, value);
            }
        }
    }
    /* Extra -- */
}
