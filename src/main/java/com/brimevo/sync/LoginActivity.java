/*
 * Runs an interactive sign-in in a WebView and turns it into an account on the device. onCreate
 * loads the vendor sign-in page. When the page reaches the continue URL, LoginWebClient reads its
 * cookies and hands them to OAuth2TokenService. The service's observer callbacks on this activity
 * then chain the steps: list accounts, fetch an auth code for the chosen account, and exchange
 * that code for tokens. maybeFinish stores the refresh token with AccountManager and returns
 * RESULT_OK, while every failure callback ends the activity through error() with RESULT_CANCELED.
 */
package com.brimevo.sync;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class LoginActivity extends AccountAuthenticatorActivity implements OAuth2TokenServiceObserver{
	
	// region Arguments
	/**
	 * Para filtrarlo solo al usuario especificado
	 */
	public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
	/**
	 * Es el scope que se usará
	 */
	public static final String ARG_TOKEN_SCOPE = "TOKEN_SCOPE";
	/**
	 * Etiqueta para el log
	 */
	private static final String TAG = "LoginActivity";
	// endregion
	// region Variables
	private AccountManager manager;
	private WebView webView;
	/**
	 * Full sign-in URL: ServiceLogin with continue, source and hl query parameters, plus Email
	 * when an account name was passed in.
	 */
	private String initialUrl;

	/**
	 * Cookie header string from the stop page, kept because onListAccountsAvailable needs it again
	 * to request the auth code.
	 */
	private String cookies;
	/**
	 * Account name from ARG_ACCOUNT_NAME, or null; when set it prefills the sign-in form and is
	 * the only account accepted from the account list.
	 */
	private String requiredEmail;
	/**
	 * Scope handed to startGetTokens; it falls back to the OAuthLogin URL when the intent has no
	 * ARG_TOKEN_SCOPE extra.
	 */
	private String requiredScope;
	/**
	 * Set by onRefreshTokenAvailable; maybeFinish takes the error path while it is still null.
	 */
	private String refreshToken;
	private OAuth2TokenService service;
	/**
	 * Account picked in onListAccountsAvailable; it becomes the AccountManager account name.
	 */
	private String email;
	// endregion

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		manager = AccountManager.get(getBaseContext());
		requiredEmail = getIntent().getStringExtra(ARG_ACCOUNT_NAME);

		if (getIntent().hasExtra(ARG_TOKEN_SCOPE))
			requiredScope = getIntent().getStringExtra(ARG_TOKEN_SCOPE);
		else requiredScope = "https://www.google.com/accounts/OAuthLogin";
		// Registering this activity as the observer drives every later step, since each callback
		// starts the next service call.
		service = new OAuth2TokenService();
		service.setObserver(this);
		final CookieManager cookieManager = CookieManager.getInstance();
		// Sets an LSID cookie on the three forms of the vendor host before the page loads; setting
		// a cookie of the same name replaces any LSID value already stored for that host.
		cookieManager.setCookie("sign.vendor.example", "LSID=");
		cookieManager.setCookie(".vendor.example", "LSID=");
		cookieManager.setCookie("vendor.example", "LSID=");

		webView = (WebView) findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		try {
			String continueUrl = "https://sign.vendor.example/intl/en/chrome/blank.html?source=0";
			// The continue URL travels as a query value, so it is percent-encoded: ':' becomes
			// %3A, '/' %2F, '?' %3F and '=' %3D.
			String encodedUrl = URLEncoder.encode(continueUrl, "UTF-8");
			LoginWebClient client = new LoginWebClient();
			// The client compares finished pages against this unencoded string exactly, so the two
			// must stay the same.
			client.setStopUrl(continueUrl);
			webView.setWebViewClient(client);
			initialUrl = "https://sign.vendor.example/ServiceLogin?"
					+ "service=android&continue=" + encodedUrl
					+ "&source=chrome" + "&hl="
					+ Locale.getDefault().getLanguage();
			// The address is encoded too, so "a+b@x" is sent as "a%2Bb%40x".
			if (requiredEmail != null)
				initialUrl += "&Email=" + URLEncoder.encode(requiredEmail, "UTF-8");
			webView.loadUrl(initialUrl);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected; if it runs,
			// sign-in is cancelled through error().
			e.printStackTrace();
			error();
		}
		findViewById(R.id.close_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// finish() without setResult leaves the default RESULT_CANCELED.
						finish();
					}
				});
	}

	/**
	 * Start of the service chain, called by LoginWebClient once the stop page has loaded.
	 */
	public void onCookiesAvailable(String cookies) {
		this.cookies = cookies;
		service.startListAccounts(cookies);
	}

	public void onCookiesError() {
		showSyncErrorAlert(R.string.sync_error_invalid_cookie);
	}

	@Override
	public void onListAccountsAvailable(ArrayList<String> accounts) {
		// An empty list fails at once; otherwise the loop below turns requiredEmail into its
		// position, which the service takes instead of the name.
		if (accounts.size() == 0) {
			showSyncErrorAlert(R.string.sync_error_list_accounts);
			return;
		}

		boolean email_found = false;
		// index counts the entries passed over: with accounts [a, b, c] and requiredEmail b the
		// loop stops at 1. Without requiredEmail it stays 0, matching accounts.get(0).
		Integer index = 0;
		if (requiredEmail != null) {
			for (String account : accounts) {
				if (account.equals(requiredEmail)) {
					email = requiredEmail;
					email_found = true;
					break;
				}
				index += 1;
			}
		} else {
			email = accounts.get(0);
			email_found = true;
		}

		// If requiredEmail is absent from the list, email stays null and only the error path runs.
		if (email_found)
			service.startGetOAuthCode(cookies, index);
		else
			showSyncErrorAlert(R.string.sync_error_list_accounts);
		if (email == null)
			showSyncErrorAlert(R.string.sync_error_account_wrong);
	}

	@Override
	public void onListAccountsError() {
		showSyncErrorAlert(R.string.sync_error_list_accounts);
	}

	@Override
	public void onAuthCodeAvailable(String code) {
		// Exchanges the code from the previous step for tokens under the scope chosen in onCreate.
		service.startGetTokens(code, requiredScope);
	}

	@Override
	public void onAuthCodeError() {
		showSyncErrorAlert(R.string.sync_error_authcode);
	}

	@Override
	public void onRefreshTokenAvailable(String refreshToken) {
		// Only stored here; the flow moves on when the access token arrives.
		this.refreshToken = refreshToken;
	}

	@Override
	public void onRefreshTokenError() {
		showSyncErrorAlert(R.string.sync_error_refresh_token);
	}

	@Override
	public void onAccessTokenAvailable(String accessToken, String refreshToken) {
		// maybeFinish reads the refreshToken field, so onRefreshTokenAvailable must have run
		// before this callback.
		maybeFinish();
	}

	@Override
	public void onAccessTokenError() {
		showSyncErrorAlert(R.string.sync_error_access_token);
	}

	/**
	 * Si estan registrados el e-mail y el refresh token, el proceso
	 * terminó y se puede volver atrás.
	 */
	public void maybeFinish() {
		if (email == null || refreshToken == null) {
			showSyncErrorAlert(R.string.sync_error_unknown);
			return;
		}
		Account account = null;
		boolean account_exists = false;

		// An existing account with this name only gets its refresh_token replaced; sync settings
		// are set up for a new account alone.
		final Account[] accounts = manager.getAccountsByType("com.brimevo.sync.ACCOUNT");
		for (Account currentAccount : accounts) {
			if (currentAccount.name.equals(email)) {
				manager.setAuthToken(currentAccount, "refresh_token", refreshToken);
				account_exists = true;
				break;
			}
		}
		if (!account_exists) {

			account = new Account(email, "com.brimevo.sync.ACCOUNT");
			manager.addAccountExplicitly(account, "XXXX", null);
			manager.setAuthToken(account, "refresh_token", refreshToken);
			// The cache_guid user data holds the device UUID string from DeviceUuidFactory.
			manager.setUserData(account, "cache_guid", (new DeviceUuidFactory(this)).getDeviceUuid().toString());
			ContentResolver.setSyncAutomatically(account, "com.brimevo.sync.provider", true);
			// The periodic sync interval is in seconds: 1 * 60 * 60 = 3600, one run per hour.
			ContentResolver.addPeriodicSync(account, "com.brimevo.sync.provider", new Bundle(), 1 * 60L * 60L );
			AccountGeneral.startSync(this);
		}

		final Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.brimevo.sync.ACCOUNT");
		intent.putExtra(AccountManager.KEY_AUTHTOKEN, refreshToken);
		// The same extras, with the refresh token as KEY_AUTHTOKEN, go both to the authenticator
		// response and to the activity result.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showSyncErrorAlert(int errorId) {
		error();
	}

	/**
	 * Shared failure exit: it reports ERROR_CODE_INVALID_RESPONSE to the authenticator response
	 * and RESULT_CANCELED to the caller, then finishes.
	 */
	private void error () {
		final Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
		intent.putExtra(AccountManager.KEY_ERROR_MESSAGE, "com.brimevo.sync.ACCOUNT");
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	private class LoginWebClient extends WebViewClient {

		/**
		 * Antes de acabar
		 */
		private String stopUrl;

		public void setStopUrl(String url) {
			stopUrl = url;
		}

		public String stopUrl() {
			return stopUrl;
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onPageFinished(WebView view, String url) {
			// Only an exact match with the continue URL counts; the cookies stored for that URL
			// start the account lookup.
			if (url.equals(stopUrl)) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookies = cookieManager.getCookie(url);
				onCookiesAvailable(cookies);
			}
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any error reported here ends sign-in through onCookiesError, which cancels.
			Log.d(TAG, "On receive error");
			onCookiesError();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			final Uri uri = Uri.parse(url);
			String host = uri.getHost();
			// URLs without a host are left for the WebView to load.
			if (host == null) return false;
			// Hosts outside vendor.example open in another app via ACTION_VIEW; returning true
			// keeps the WebView from loading them.
			if (!host.endsWith("vendor.example")) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			// A vendor page without hl is reloaded with the device language added, so "...?a=1"
			// becomes "...?a=1&hl=en" under an English locale. The stop URL is exempt so that its
			// exact match in onPageFinished still holds.
			if (!url.equals(stopUrl) && uri.getQueryParameter("hl") == null) {
					view.loadUrl(uri.buildUpon().appendQueryParameter("hl", Locale.getDefault().getLanguage()).build().toString());
					return true;
			}

			return false;
		}

	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history; only from the first page does it cancel, with the
		// same result extras as error().
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			final Intent intent = new Intent();
			intent.putExtra(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
			intent.putExtra(AccountManager.KEY_ERROR_MESSAGE, "com.brimevo.sync.ACCOUNT");
			setAccountAuthenticatorResult(intent.getExtras());
			setResult(RESULT_CANCELED, intent);
			super.onBackPressed();
		}
	}
}
