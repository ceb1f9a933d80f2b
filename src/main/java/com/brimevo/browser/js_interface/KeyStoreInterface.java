/*
 * Script bridge, named by INTERFACE, that stores login forms a page submits and fills stored
 * logins back into the page's forms. The first constructor call prepares the wrapped
 * fill_auth_data.js once, inject loads it into a page, and that script then calls loadFormData and
 * saveFormData. Filling compares each form's origin against mPageOrigin, so until setPageUrl has
 * run no form is filled.
 */
package com.brimevo.browser.js_interface;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brimevo.browser.activity.SyncGuideActivity;
import com.brimevo.browser.model.KeyStoreModel;
import com.calvotor.common_lib.utils.Utils;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyStoreInterface extends JsInterface {

	public static String INTERFACE = "_KeyStore";

	private Context mContext;
	private boolean mIsEnabled = true;
	/**
	 * Scheme, host and port of the page in this bridge's web view; only its own forms are filled.
	 */
	private volatile String mPageOrigin;

	/**
	 * Shared by all instances and built only by the first constructor call, so inject does nothing
	 * before an instance exists.
	 */
	private static String js;

	public KeyStoreInterface(Context context) {
		mContext = context;
		if (js == null) {
			js = getJSBase64(context, "js/fill_auth_data.js");
		}
	}

	public static void inject(WebView view, String url) {
		if (js != null) {
			view.loadUrl(js);
		}
	}

	public void setPageUrl(String url) {
		mPageOrigin = getOrigin(url);
	}

	public void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	@JavascriptInterface
	public String loadFormData(String jsonParams) {
		// While disabled the script gets null, the same answer as when nothing matched.
		if (!mIsEnabled) {
			return null;
		}
		Utils.log("KeyStoreInterface", "loadFormData");
		Utils.log("KeyStoreInterface", jsonParams);

		try {
			JSONObject jsonObject = new JSONObject(jsonParams);
			JSONObject payload = jsonObject.getJSONObject("payload");
			JSONArray forms = payload.getJSONArray("forms");
			boolean filled = false;

			for (int i = 0; i < forms.length(); i++) {
				// Each form is handled on its own: a bad entry is logged and skipped, and the
				// others are still filled.
				try {
					JSONObject form = forms.getJSONObject(i);
					String formPath = URLDecoder.decode(form.getString("actionPath"), "UTF-8");
					Utils.log("loadFormData", "actionPath: " + formPath);
					KeyStoreModel model = KeyStoreModel.getLoginPass(mContext, formPath);
					if (model == null || !getOrigin(formPath).equals(mPageOrigin)) {
						continue;
					}
					form.put("usernameValue", model.getLogin());
					form.put("passwordValue", model.getPass());
					filled = true;
					Utils.log("loadFormData", "login: " + model.getLogin());
				} catch (Exception ex) {
					Utils.printStackTrace(ex);
				}
			}

			// The script gets back the forms array with usernameValue and passwordValue added, or
			// null when no form matched.
			return filled ? forms.toString() : null;

		} catch (Exception ex) {
			Utils.printStackTrace(ex);
		}

		return null;
	}

	@JavascriptInterface
	public void saveFormData(String data) {
		if (!mIsEnabled) {
			return;
		}
		try {
			JSONObject object = new JSONObject(data);
			JSONObject payload = object.getJSONObject("payload");
			String formPath = URLDecoder.decode(payload.getString("actionPath"), "UTF-8");
			String login = payload.getString("usernameValue");
			String pass = payload.getString("passwordValue");
			String actionUrl = payload.getString("actionURL");
			String loginElement = payload.getString("usernameElement");
			String passElement = payload.getString("passwordElement");
			Utils.log("saveFormData", "---");
			Utils.log("saveFormData", "actionPath: " + formPath);
			Utils.log("saveFormData", "login: " + login);
			// All six payload fields must be present; otherwise getString throws and nothing is
			// saved.
			KeyStoreModel.setLoginPass(mContext, formPath, login, pass, actionUrl, loginElement, passElement);
		} catch (Exception ex) {
			Utils.printStackTrace(ex);
		}

		// The guide screen opens even when parsing or saving failed. It is posted to the main
		// thread because bridge methods run on a WebView background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SyncGuideActivity.show(mContext);
			}
		});
	}

	private static String getOrigin(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
	}

	@JavascriptInterface
	public void log(String data) {
		Utils.log("KeyStoreInterface", data);
	}
	
}
