// Stand-in for the client of the outside sign-in service (accounts of the signed-in cookies, an
// auth code for one of them, then refresh and access tokens). That service's endpoints are not in
// the code, so this stand-in reaches no server and grants nothing: each request reports its error
// through the observer, later on the main thread, as the real client reports a failed request.
package com.brimevo.sync;

import android.os.Handler;
import android.os.Looper;

public class OAuth2TokenService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OAuth2TokenServiceObserver observer;

    public void setObserver(OAuth2TokenServiceObserver observer) {
        this.observer = observer;
    }

    public void startListAccounts(String cookies) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onListAccountsError();
                }
            }
        });
    }

    public void startGetOAuthCode(String cookies, Integer index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onAuthCodeError();
                }
            }
        });
    }

    public void startGetTokens(String code, String scope) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onRefreshTokenError();
                }
            }
        });
    }
}
