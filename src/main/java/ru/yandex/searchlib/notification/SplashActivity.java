/*
 * Shows a splash screen that asks whether to turn on the notification bar, and records the answer.
 * onCreate picks one of two modes. A searchlib-scheme intent with show_bar turns notifications on
 * at once and shows the first button group. Otherwise the app's meta-data decides, and the default
 * count of two means opt-in mode with the second group. Each button handler stores the enabled
 * flag and a status code, restarts the notification service and finishes. A back press stores a
 * status code in onKeyDown before onBackPressed sends its stat, and stats go out only in library
 * mode.
 */
package ru.yandex.searchlib.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.util.Log;
import ru.yandex.common.util.Reflect;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLib;
import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.stat.StatCounterSender;

public class SplashActivity extends Activity {
    private static final String KEY_SHOW_BAR = "show_bar";
    private static final String TAG = "[YSearch:SplashActivity]";
    private static final int OPT_IN_MODE_BUTTONS_COUNT = 2;
    private static final String SCHEME = "searchlib";
    private ClidManager mClidManager;
    /**
     * Starts true in the constructor and is cleared only by a show_bar intent or by meta-data
     * whose button count isn't two; the layout setup and onKeyDown both read it.
     */
    private boolean mOptInMode;
    private NotificationPreferencesWrapper mNotificationPreferences;
    private StatCounterSender mStatCounterSender;
    /**
     * Meta-data key for the splash button count; any value other than OPT_IN_MODE_BUTTONS_COUNT
     * turns opt-in mode off.
     */
    private static final String KEY_SPLASH_BUTTONS = "ru.yandex.nbar.splash.buttons";

    public SplashActivity() {
        mOptInMode = true;
    }

    public static void actionStartActivity(@NonNull Context ctx) {
        // With the application context the caller need not be an activity, which is why the intent
        // also carries FLAG_ACTIVITY_NEW_TASK.
        ctx = ctx.getApplicationContext();
        Intent intent = new Intent(ctx, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchlib_z_z_splashscreen);
        // These fields must be set before showBarFromIntent runs, because it writes through
        // mNotificationPreferences and mClidManager.
        mClidManager = SearchLib.getClidManager();
        mNotificationPreferences = SearchLib.getNotificationPreferences();
        mStatCounterSender = SearchLibInternal.getStatCounterSender();
        if (showBarFromIntent(getIntent())) {
            mOptInMode = false;
        } else {
            initSplashButtonsCount();
        }
        // A null saved state means first creation, so recreating the activity (for example after
        // rotation) doesn't count the splash as shown a second time.
        if (savedInstanceState == null && SearchLibInternal.isLibraryMode()) {
            mStatCounterSender.splashScreenShown();
        }
        if (mOptInMode) {
            findViewById(R.id.splash_screen_btn_one).setVisibility(View.GONE);
            findViewById(R.id.splash_screen_btn_two).setVisibility(View.VISIBLE);
        } else {
            // Non-opt-in mode enables notifications and restarts the service as soon as the screen
            // appears, without waiting for a button.
            findViewById(R.id.splash_screen_btn_one).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_screen_btn_two).setVisibility(View.GONE);
            setNotificationEnabled(true);
            NotificationServiceStarter.restartOnSettingChanged(getApplicationContext());
        }
        initSplashScreenText();
        findViewById(R.id.splash_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only yes and ok call turnOffSplashScreen; no leaves that flag as it was.
                mNotificationPreferences.turnOffSplashScreen();
                setNotificationEnabled(true);
                mNotificationPreferences.setNotificationStatusCode(NotificationPreferences.NOTIFICATION_STATUS_CODE_YES);
                // Unlike the restart during setup, the button handlers pass the active bar
                // application from the clid manager.
                NotificationServiceStarter.restartOnSettingChanged(SplashActivity.this, mClidManager.getActiveBarApplication());
                if (SearchLibInternal.isLibraryMode()) {
                    mStatCounterSender.splashScreenYes();
                }
                SplashActivity.this.finish();
            }
        });
        findViewById(R.id.splash_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNotificationEnabled(false);
                mNotificationPreferences.setNotificationStatusCode(NotificationPreferences.NOTIFICATION_STATUS_CODE_NO);
                NotificationServiceStarter.restartOnSettingChanged(SplashActivity.this, mClidManager.getActiveBarApplication());
                if (SearchLibInternal.isLibraryMode()) {
                    mStatCounterSender.splashScreenNo();
                }
                SplashActivity.this.finish();
            }
        });
        // ok stores STATUS_CODE_OK and, unlike yes and no, sends no stat.
        findViewById(R.id.splash_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotificationPreferences.turnOffSplashScreen();
                setNotificationEnabled(true);
                mNotificationPreferences.setNotificationStatusCode(NotificationPreferences.NOTIFICATION_STATUS_CODE_OK);
                NotificationServiceStarter.restartOnSettingChanged(SplashActivity.this, mClidManager.getActiveBarApplication());
                SplashActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish with 0 for both enter and exit, so the closing transition has no
        // animation.
        Reflect.overridePendingTransition(this, 0, 0);
    }

    @Override
    public void onBackPressed() {
        if (SearchLibInternal.isLibraryMode()) {
            mStatCounterSender.splashScreenBack();
        }
        // Back reaches onKeyDown first, which has already stored the status code; super then
        // closes the activity.
        super.onBackPressed();
    }

    private void initSplashButtonsCount() {
        // If the package lookup throws, mOptInMode keeps its constructor value of true.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing meta-data and a missing key both fall back to two, so opt-in mode is the
            // default; a value of 1 gives count 1 and turns opt-in mode off, while 2 keeps it on.
            int count = metaData != null
                    ? metaData.getInt(KEY_SPLASH_BUTTONS, OPT_IN_MODE_BUTTONS_COUNT)
                    : OPT_IN_MODE_BUTTONS_COUNT;
            mOptInMode = count == OPT_IN_MODE_BUTTONS_COUNT;
        } catch (PackageManager.NameNotFoundException e) {
            //should not happen
            Log.e(TAG, "unreachable", e);
        }
    }

    private boolean showBarFromIntent(@Nullable Intent intent) {
        Uri data = getIntentDataSafe(intent);
        if (data != null) {
            boolean showBar = data.getBooleanQueryParameter(KEY_SHOW_BAR, false);
            if (showBar) {
                // On this path notifications are enabled and the service restarted here, and
                // onCreate then enables them again in its non-opt-in branch.
                mNotificationPreferences.setIsNotificationEnabled(mClidManager, true);
                NotificationServiceStarter.restartOnSettingChanged(this);
                return true;
            }
        }
        return false;
    }

    @Nullable
    private Uri getIntentDataSafe(@Nullable Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // Only URIs with the searchlib scheme pass; any other data, or none, returns null
                // and leaves the mode to the meta-data.
                if (SCHEME.equals(data.getScheme())) {
                    return data;
                }
            }
        }
        return null;
    }

    private void initSplashScreenText() {
        // For this one host package only the searchplugin text is shown; any other host gets the
        // generic text and its line block, with line2 hidden.
        if ("ru.yandex.searchplugin".equals(getPackageName())) {
            findViewById(R.id.splash_screen_text_searchplugin).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_screen_text_not_searchplugin).setVisibility(View.GONE);
            findViewById(R.id.splash_screen_text_lines).setVisibility(View.GONE);
        } else {
            findViewById(R.id.splash_screen_text_searchplugin).setVisibility(View.GONE);
            findViewById(R.id.splash_screen_text_not_searchplugin).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_screen_text_lines).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_screen_text_line2).setVisibility(View.GONE);
        }
    }

    private void setNotificationEnabled(boolean enabled) {
        mNotificationPreferences.setIsNotificationEnabled(mClidManager, enabled);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key writes a code; other keys and actions go straight to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "BACK PRESSED");
            if (mOptInMode) {
                // In opt-in mode, back alternates the stored code. It writes BACK when the code
                // isn't BACK, and NO (the code no writes) when it already is. Outside opt-in mode
                // it writes OK, as ok does.
                if (mNotificationPreferences.getNotificationStatusCode() == NotificationPreferences.NOTIFICATION_STATUS_CODE_BACK) {
                    mNotificationPreferences.setNotificationStatusCode(NotificationPreferences.NOTIFICATION_STATUS_CODE_NO);
                } else {
                    mNotificationPreferences.setNotificationStatusCode(NotificationPreferences.NOTIFICATION_STATUS_CODE_BACK);
                }
            } else {
                mNotificationPreferences.setNotificationStatusCode(NotificationPreferences.NOTIFICATION_STATUS_CODE_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
