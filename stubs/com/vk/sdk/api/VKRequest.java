package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the social network's SDK: an API request. Called members only. Requests need the
 * network service, so each one reports an error through its listener on the main thread.
 */
public class VKRequest {
    private final String mMethod;
    private final VKParameters mParameters;

    public VKRequest(String method, VKParameters parameters) {
        mMethod = method;
        mParameters = parameters;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKError error = new VKError(VKError.VK_API_REQUEST_HTTP_FAILED);
                error.errorMessage = mMethod + " " + mParameters.keySet() + ": API service is not available";
                listener.onError(error);
            }
        });
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
