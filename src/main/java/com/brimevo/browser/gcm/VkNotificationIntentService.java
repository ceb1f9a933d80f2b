/*
 * Turns incoming push messages whose collapse key is "msg" or "friend" into system notifications.
 * The intent service checks the GCM message type and passes the extras to handleNotification,
 * which debug also calls directly. handleNotification filters by the panel setting and the
 * collapse key. It then looks up the name and avatar of the user in the "uid" extra on a
 * background thread and posts the notification on the main thread. Tapping the notification opens
 * MainActivity with the original extras under "vk_gcm_data", and extractUserIdForMsgPush can read
 * the sender id back from them.
 */
package com.brimevo.browser.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.preferences.SettingsActivity;
import com.calvotor.common_lib.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class VkNotificationIntentService extends IntentService {

    /**
     * Channel used for every notification; on Android O and later it is created right before each
     * notify.
     */
    private static final String PUSH_CHANNEL_ID = "push_messages";

    public VkNotificationIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // A push without extras is skipped, but the wake lock is still released below.
        if (!extras.isEmpty()) {
            // Only ordinary data messages are shown; other GCM types, such as deleted-messages or
            // send-error notices, go straight to the release.
            if ("gcm".equals(messageType)) {
                handleNotification(this, extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        VkBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Default id; each branch in onPostExecute overrides it with 1 or 2, so a new message replaces
     * the previous message notification and a new friend notice replaces the previous friend
     * notice.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Returns at once; the network lookup runs on AsyncTask's thread pool and the notification is
     * built in onPostExecute.
     */
    public static void handleNotification(final Context context, final Bundle extras) {
        if (extras == null) {
            return;
        }

        if (!SettingsActivity.isVkPanelEnabled(context)) {
            return;
        }

        Utils.logBundle("GCM EXTRAS", extras);
        final String bundleType = extras.getString("collapse_key");

        // Any other collapse key, including a missing one, stops here, so onPostExecute only ever
        // sees "msg" or "friend".
        if (!(Utils.isStringsEquals(bundleType, "msg") || Utils.isStringsEquals(bundleType, "friend"))) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            // mName and mAvatar are filled by doInBackground and read in onPostExecute; if the
            // lookup fails they stay null, and the notification falls back to the resource title
            // and no large icon.
            private int mId = NOTIFICATION_ID;
            private String mName;
            private Bitmap mAvatar;
            @Override
            protected Void doInBackground(Void... params) {
                HttpClient client = null;
                HttpURLConnection connection = null;
                try {
                    int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
                    String avatarTitle = "photo_50";
                    // Avatar size follows screen density: 480 dpi asks for photo_200, 320 dpi for
                    // photo_100, and 160 dpi keeps photo_50. The same name is later read as the
                    // JSON key that holds the image URL.
                    if (densityDpi > 350) {
                        avatarTitle = "photo_200";
                    } else if (densityDpi > 200) {
                        avatarTitle = "photo_100";
                    }

                    client = new DefaultHttpClient();
                    String requestUrl = "https://api.vkontakte.ru/requestUrl/users.get?fields=" + avatarTitle + "&uids=" + extras.getString("uid");
                    HttpGet request = new HttpGet(requestUrl);
                    HttpResponse response = client.execute(request);

                    InputStream in = Utils.gzipInputStream(response.getEntity().getContent());
                    String content = Utils.inputStreamToString(in);
                    in.close();
                    JSONObject root = new JSONObject(content);
                    // The answer is read as {"response":[...]}, and only the first user in that
                    // array is used.
                    JSONArray responseJson = root.getJSONArray("response");
                    JSONObject user = responseJson.getJSONObject(0);

                    mName = user.getString("first_name") + " " + user.getString("last_name");
                    String avatarUrl = user.getString(avatarTitle);

                    URL url = new URL(avatarUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    mAvatar = BitmapFactory.decodeStream(input);
                    input.close();
                } catch (Exception | OutOfMemoryError ex) {
                    Utils.printStackTrace(ex);
                } finally {
                    if (client != null) {
                        client.getConnectionManager().shutdown();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                final Intent intent = new Intent(context, MainActivity.class);
                // The whole push bundle travels to MainActivity; SINGLE_TOP reuses an instance
                // already on top, which then gets the intent through onNewIntent.
                intent.putExtra("vk_gcm_data", extras);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent, whose extras are replaced by those of the latest push.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                String title = "";
                String text = "";
                int iconRes = 0;
                int count = 0;

                if (Utils.isStringsEquals(bundleType, "msg")) {
                    iconRes = R.drawable.ic_new_message;
                    mId = 1;

                    try {
                        // Integer.decode accepts forms such as "6" or "0x6"; a missing or
                        // malformed badge throws and leaves count at 0.
                        count = Integer.decode(extras.getString("badge"));
                    } catch (Exception ex) {
                        // missing or malformed badge: no number shown
                    }

                    title = context.getString(R.string.vk_push_new_msg);
                    text = extras.getString("text");

                } else if (Utils.isStringsEquals(bundleType, "friend")) {
                    iconRes = R.drawable.ic_launcher;
                    mId = 2;

                    title = context.getString(R.string.vk_push_new_friend);
                    text = extras.getString("first_name") + " " + extras.getString("last_name");
                }

                String topTitle = "";
                // The looked-up name, such as "Ann Lee", replaces the generic title when it is
                // longer than two characters.
                if (mName != null && mName.length() > 2) {
                    topTitle = mName;
                } else {
                    topTitle = title;
                }

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                                .setAutoCancel(true)
                                .setSmallIcon(iconRes)
                                .setContentTitle(topTitle)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                                .setContentText(text)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setContentIntent(contentIntent);

                if (mAvatar != null) {
                    builder.setLargeIcon(mAvatar);
                }

                // A badge of 0 or 1 adds no number to the notification.
                if (count > 1) {
                    builder.setNumber(count);
                }

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                // Creating a channel that already exists keeps its user settings, so repeating
                // this before each notify only makes sure the channel is there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
                }
                notificationManager.notify(mId, builder.build());
                BrimevoApplication.analyticsUserEvent("vk_push", "received");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the sender id from a "msg" bundle, or "" for a null bundle or any other type; a
     * "msg" bundle without "uid" yields null.
     */
    public static String extractUserIdForMsgPush(Bundle bundle) {
        if (bundle == null) {
            return "";
        }

        String bundleType = bundle.getString("collapse_key");
        if (Utils.isStringsEquals(bundleType, "msg")) {
            return bundle.getString("uid");
        }

        return "";
    }

    private static int count;

    /**
     * Feeds handleNotification a fixed "msg" bundle with badge 6, so the panel setting still
     * applies and the real user lookup runs for the fixed uid; count makes each fake text differ.
     */
    public static void debug(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("collapse_key", "msg");
        bundle.putString("text", "привет" + count);
        bundle.putString("badge", "6");
        bundle.putString("uid", "1234567");
        handleNotification(context, bundle);
        count++;
    }
}
