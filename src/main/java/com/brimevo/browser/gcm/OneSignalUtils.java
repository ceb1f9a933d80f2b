/*
 * Turns a received push message into a local system notification. It runs through an AsyncTask
 * whose background step does nothing, so all building and posting happens in onPostExecute on the
 * main thread. The title comes from the "title" key of the extra JSON data, and the message is
 * used as both the collapsed and the expanded text. A counter in the default shared preferences
 * gives each notification a fresh id. On Android 8.0 and later the channel is created before the
 * notification is posted.
 */
package com.brimevo.browser.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;

import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONObject;

public class OneSignalUtils {

    private static final String PUSH_CHANNEL_ID = "push_messages";

    /**
     * isActive is not read. Because the id changes on every call, each call posts a separate
     * notification instead of replacing an earlier one.
     */
    public static void notificationOpened(final Context context, final String message, final JSONObject additionalData, final boolean isActive) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                final int smallIcon = R.drawable.ic_new_message;
                String title = Utils.json2string(additionalData, "title");
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                        .setAutoCancel(true)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                // each notification gets its own id, kept as a running counter in the preferences
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Starting from the default of 0, the first call posts with id 0 and stores 1, and
                // the second posts with id 1. apply writes to disk asynchronously, but the
                // in-memory value changes at once, so the next read sees it.
                int notificationId = prefs.getInt("push_nofication_id", 0);
                prefs.edit().putInt("push_nofication_id", notificationId + 1).apply();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists is allowed, so repeating this on
                    // every call does no harm. On Android 8.0 and later the builder's channel must
                    // exist before notify, or the notification is not shown.
                    notificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
                }
                notificationManager.notify(notificationId, builder.build());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
