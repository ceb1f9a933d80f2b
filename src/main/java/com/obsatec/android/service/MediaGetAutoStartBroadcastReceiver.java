/*
 * On any broadcast it receives, starts BrimevoDownloadService, but only when the autostart
 * preference is set and the service's isEnabled check also passes for this context.
 */
package com.obsatec.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatec.android.preferences.MediaGetPreferences;

public class MediaGetAutoStartBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(MediaGetPreferences.getAutostart(context)){
            if (BrimevoDownloadService.isEnabled(context)) {
                context.startService(new Intent(context, BrimevoDownloadService.class));
            }
		}
	}
}
