// Stand-in: the observer side of the outside sign-in service's client (see OAuth2TokenService),
// with the callbacks LoginActivity implements.
package com.brimevo.sync;

import java.util.ArrayList;

public interface OAuth2TokenServiceObserver {
    void onListAccountsAvailable(ArrayList<String> accounts);

    void onListAccountsError();

    void onAuthCodeAvailable(String code);

    void onAuthCodeError();

    void onRefreshTokenAvailable(String refreshToken);

    void onRefreshTokenError();

    void onAccessTokenAvailable(String accessToken, String refreshToken);

    void onAccessTokenError();
}
