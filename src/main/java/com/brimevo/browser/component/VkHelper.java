/*
 * Wraps the VK SDK so the app can restore a saved access token, start authorization when there is
 * none, and tell registered listeners about login and logout. Both public init methods read the
 * token stored under "vk_token" and pass it to a private init that installs the SDK callbacks,
 * then report the outcome. initWithoutAuth only reports, while init falls back to VKSdk.authorize.
 * When the SDK delivers a new token, the callback saves it, notifies the caller, registers the
 * device for push on a background thread, and fires onLogin. logout first unregisters the device
 * for push, and only after that request ends does it clear the session, the stored token and the
 * GCM info.
 */
package com.brimevo.browser.component;

import android.content.Context;
import android.os.AsyncTask;

import com.calvotor.common_lib.utils.Utils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.util.ArrayList;

public class VkHelper {

    private static final String APP_ID = "YOUR_VK_APP_ID";
    /**
     * Permissions requested on every authorize call, both from init and when the SDK reports an
     * expired token.
     */
    private static final String[] sMyScope = new String[]{"friends", "messages", "docs"};

    /**
     * Shared by all static methods. Listeners are notified in insertion order and stay registered
     * until removed. A listener added twice is notified twice, because an ArrayList keeps
     * duplicates.
     */
    private static ArrayList<OnVkAuthListener> mVkAuthListeners = new ArrayList<OnVkAuthListener>();
    private static VKSdkListener mVkSdkListener;


    /**
     * Receives the result of one init call. onError gets null when initWithoutAuth finds no valid
     * session, and gets the SDK's error when access is denied.
     */
    public static abstract class OnVkInitListener
    {
        public abstract void onSuccess(final VKAccessToken token);

        public abstract void onError(final VKError error);
    }


    /**
     * App-wide observers of the VK login state. onLogin fires after a restored session or a newly
     * received token, and onLogout fires once logout has finished clearing the session.
     */
    public interface OnVkAuthListener
    {
        void onGetUserInfo(String id, String name);
        void onLogin();
        void onLogout();
    }

    public static void addVkAuthListener(OnVkAuthListener listener)
    {
        mVkAuthListeners.add(listener);
    }


    public static void removeVkAuthListener(OnVkAuthListener listener)
    {
        mVkAuthListeners.remove(listener);
    }


    /**
     * Restores the session without prompting the user. When the SDK reports a login, it calls
     * onSuccess and every onLogin and returns true; otherwise it calls onError(null) and returns
     * false. The callbacks installed by the private init stay in place, so a token that arrives
     * later is still saved and reported.
     */
    public static boolean initWithoutAuth(Context context, final OnVkInitListener listener)
    {
        VKAccessToken token = VKAccessToken.tokenFromSharedPreferences(context, "vk_token");

        VkHelper.init(context, token, listener);

        boolean islogin = VKSdk.isLoggedIn();

        if (islogin)
        {
            if (listener != null)
                listener.onSuccess(VKSdk.getAccessToken());

            for (OnVkAuthListener l : mVkAuthListeners)
                l.onLogin();
        }
        else
        {
            if (listener != null)
                listener.onError(null);
        }

        return islogin;
    }


    /**
     * Like initWithoutAuth, but starts VK authorization when no session is valid. That outcome
     * arrives later through the callbacks installed in the private init, via onReceiveNewToken or
     * onAccessDenied.
     */
    public static void init(Context context, final OnVkInitListener listener)
    {
        VKAccessToken token = VKAccessToken.tokenFromSharedPreferences(context, "vk_token");

        VkHelper.init(context, token, listener);

        if (VKSdk.isLoggedIn())
        {
            if (listener != null)
                listener.onSuccess(VKSdk.getAccessToken());

            for (OnVkAuthListener l : mVkAuthListeners)
                l.onLogin();
        }
        else
        {
            VKSdk.authorize(sMyScope);
        }
    }


    private static void init(final Context context, VKAccessToken token, final OnVkInitListener listener)
    {
        VKSdk.initialize(new VKSdkListener()
        {
            @Override
            public void onCaptchaError(VKError captchaError)
            {
                new VKCaptchaDialog(captchaError).show();
            }


            @Override
            public void onTokenExpired(VKAccessToken expiredToken)
            {
                // Re-authorizes with the same scope instead of reporting an error, so the caller
                // learns the result through onReceiveNewToken or onAccessDenied.
                VKSdk.authorize(sMyScope);
            }


            @Override
            public void onAccessDenied(VKError authorizationError)
            {
                if (listener != null)
                    listener.onError(authorizationError);
            }

            @Override
            public void onReceiveNewToken(VKAccessToken newToken)
            {
                super.onReceiveNewToken(newToken);

                // Saved under the same key that both init methods read, so the next launch can
                // restore this session.
                newToken.saveTokenToSharedPreferences(context, "vk_token");

                if (listener != null)
                    listener.onSuccess(newToken);

                // Push registration runs asynchronously, so the onLogin listeners below may fire
                // before the device is registered.
                pushRegister(context);

                for (OnVkAuthListener l : mVkAuthListeners)
                    l.onLogin();
            }
        }, APP_ID, token);
    }


    /**
     * Clearing waits until the push unregistration request completes or fails, so that request
     * still runs while the current session exists; listeners learn of the logout only from that
     * callback.
     */
    public static void logout(final Context context)
    {
        pushUnregister(context, new OnUnregisterEndListener()
        {
            @Override
            public void onUnregister()
            {
                // Any exception from VKSdk.logout is swallowed, so the stored token and GCM info
                // are still cleared and onLogout still fires.
                try
                {
                    VKSdk.logout();
                }
                catch (Exception e)
                {
                }

                VKAccessToken.removeTokenAtKey(context, "vk_token");

                GcmHelper.clearInfo(context);

                for (OnVkAuthListener l : mVkAuthListeners)
                    l.onLogout();
            }
        });
    }


    /**
     * Called once per logout, whether unregistration succeeded, failed or was skipped because no
     * registration id was stored.
     */
    private interface OnUnregisterEndListener
    {
        void onUnregister();
    }


    /**
     * Reports false instead of throwing when the SDK call fails; the exception is only logged.
     */
    public static boolean isLoggedIn()
    {
        try
        {
            return VKSdk.isLoggedIn();
        }
        catch (Exception e)
        {
            Utils.printStackTrace(e);
        }
        return false;
    }


    /**
     * Fetches the device id on a pool thread, because doInBackground calls GcmHelper.getDeviceId.
     * The VK request is then sent from onPostExecute on the main thread. It is sent only when a
     * non-empty id was obtained, and its outcome goes no further than the base listener methods.
     */
    private static void pushRegister(final Context context)
    {
        new AsyncTask<Void, Void, Void>()
        {

            private String mRegId;

            @Override
            protected Void doInBackground(Void... params)
            {
                mRegId = GcmHelper.getDeviceId(context);

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid)
            {
                if (!Utils.isStringEmpty(mRegId))
                {
                    new VKRequest("account.registerDevice", VKParameters.from("token", mRegId, "subscribe", "msg, friend")).executeWithListener(new VKRequest.VKRequestListener()
                    {
                        @Override
                        public void onComplete(VKResponse response)
                        {
                            super.onComplete(response);
                        }


                        @Override
                        public void onError(VKError error)
                        {
                            super.onError(error);
                        }
                    });
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Reads the registration id synchronously. An empty id means there is nothing to unregister,
     * so the listener runs at once. Both onComplete and onError end in onUnregister, so logout
     * proceeds even if the request fails.
     */
    private static void pushUnregister(final Context context, final OnUnregisterEndListener listener)
    {
        String regId = GcmHelper.getRegistrationId(context);

        if (Utils.isStringEmpty(regId))
        {
            listener.onUnregister();
        }
        else
        {
            new VKRequest("account.unregisterDevice", VKParameters.from("token", regId)).executeWithListener(new VKRequest.VKRequestListener()
            {
                @Override
                public void onComplete(VKResponse response)
                {
                    super.onComplete(response);
                    listener.onUnregister();
                }


                @Override
                public void onError(VKError error)
                {
                    super.onError(error);
                    listener.onUnregister();
                }
            });
        }
    }
}
