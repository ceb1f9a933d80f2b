package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the social network's SDK (the old com.vk.sdk sign-in API the program calls; no
 * served version has it). Called members only. Signing in needs the network service, so
 * authorize reports an error through onAccessDenied of the listener given to initialize.
 * A sign-in result that reaches VKUIHelper.onActivityResult (request code 0xf228, extra
 * "extra-token-data" = "access_token=...&user_id=...&expires_in=...") gives a new token, as the
 * SDK's own sign-in screen would.
 */
public class VKSdk {
    static final int VK_SDK_REQUEST_CODE = 0xf228;

    private static VKSdkListener sListener;
    private static VKAccessToken sAccessToken;

    public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
        sListener = listener;
        sAccessToken = token;
        if (token != null && token.isExpired()) {
            listener.onTokenExpired(token);
        }
    }

    public static void authorize(String... scope) {
        final VKSdkListener listener = sListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKError error = new VKError(VKError.VK_API_REQUEST_HTTP_FAILED);
                error.errorMessage = "Sign-in service is not available";
                listener.onAccessDenied(error);
            }
        });
    }

    public static boolean isLoggedIn() {
        return sAccessToken != null && !sAccessToken.isExpired();
    }

    public static VKAccessToken getAccessToken() {
        return sAccessToken;
    }

    public static void logout() {
        sAccessToken = null;
    }

    static void processActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode != VK_SDK_REQUEST_CODE || sListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && result != null) {
            VKAccessToken token = VKAccessToken.tokenFromUrlString(result.getStringExtra("extra-token-data"));
            if (token != null) {
                sAccessToken = token;
                sListener.onReceiveNewToken(token);
                return;
            }
        }
        sListener.onAccessDenied(new VKError(VKError.VK_API_CANCELED));
    }
}
