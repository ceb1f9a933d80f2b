/*
 * Starts the download service, binds to it and hands the bound instance to callers. start()
 * launches the service only when the activity manager does not list it as running. It then builds
 * a fresh connection and binds with auto-create; the connection callbacks fill or clear mService,
 * so getService() returns null until the system delivers the binder. stop() unbinds if bound and
 * then stops the service, while doUnbindService() on its own leaves a started service running.
 */
package com.obsatec.android;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obsatec.android.service.BrimevoDownloadService;

public class ServiceHandler {

	private BrimevoDownloadService mService;
    private ServiceConnection mServiceConnection;
    /**
     * Set right after bindService is called and cleared on unbind, so doUnbindService() unbinds at
     * most once per bind.
     */
    private boolean mIsServiceBound;

    private Context mContext;

    public ServiceHandler(Context context) {
        mContext = context;
    }

    public void start() {
        if (!isMyServiceRunning()) {
            mContext.startService(new Intent(mContext, BrimevoDownloadService.class));
        }
        mIsServiceBound = false;
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder binder) {
                mService = ((BrimevoDownloadService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        doBindService();
    }

    public void stop() {
        // Any failure while unbinding is ignored so that stopService below still runs.
        try {
            doUnbindService();
        } catch (Throwable t) {
        }
        mContext.stopService(new Intent(mContext, BrimevoDownloadService.class));
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only class names are compared, so any listed entry whose class is the download service
        // counts as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BrimevoDownloadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    void doBindService() {
        mContext.bindService(new Intent(mContext, BrimevoDownloadService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsServiceBound = true;
    }

    void doUnbindService() {
        if (mIsServiceBound) {
            // Detach our existing connection.
            mContext.unbindService(mServiceConnection);
            mIsServiceBound = false;
        }
    }

    public BrimevoDownloadService getService(){
        return mService;
    }
}
