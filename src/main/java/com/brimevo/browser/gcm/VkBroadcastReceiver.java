/*
 * Receives push broadcasts and hands each one, with its target switched to
 * VkNotificationIntentService, to that service under a wake lock that the service releases once it
 * has finished.
 */
package com.brimevo.browser.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class VkBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                VkNotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success back to the ordered broadcast that delivered the push.
        setResultCode(Activity.RESULT_OK);
    }
}
