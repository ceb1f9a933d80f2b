/*
 * Shared helpers for the script bridges: they read a script from the app's assets and load it into
 * a WebView. A script is loaded either as is or wrapped into js/inject.js, with its bytes
 * Base64-encoded in place of ${SCRIPT_BODY}. An empty string signals failure, so the inject
 * methods then load nothing and return false.
 */
package com.brimevo.browser.js_interface;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import com.calvotor.common_lib.utils.Utils;

import java.io.InputStream;

public class JsInterface {

	protected static boolean jsInject(WebView webView, String script) {
		String js = getJS(webView.getContext(), script);
		if (Utils.isStringEmpty(js)) {
			return false;
		}
		webView.loadUrl(js);
		return true;
	}

	protected static boolean jsInjectBase64(WebView webView, String script) {
		String js = getJSBase64(webView.getContext(), script);
		if (Utils.isStringEmpty(js)) {
			return false;
		}
		webView.loadUrl(js);
		return true;
	}

	/**
	 * Returns "" when the asset is missing or unreadable, which callers treat as failure.
	 */
	protected static String getJS(Context context, String script) {
		String result = "";
		try {
			InputStream is = context.getAssets().open(script);
			result = Utils.inputStreamToString(is);
			is.close();
		} catch (Throwable ex) {
			Utils.printStackTrace(ex);
		}
		return result;
	}

	protected static String getJSBase64(Context context, String script) {
		try {
			InputStream is = context.getAssets().open(script);
			// The buffer is sized by available() and filled with a single read.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			return getJS(context, "js/inject.js").replace("${SCRIPT_BODY}", Base64.encodeToString(buffer, Base64.NO_WRAP));
		} catch (Throwable ex) {
			Utils.printStackTrace(ex);
		}
		return "";
	}

	protected static String getJSBase64FromSource(Context context, String source) {
		try {
			// Same wrapping for script text already in memory; getBytes uses the platform default
			// charset, which is UTF-8 on Android.
			return getJS(context, "js/inject.js").replace("${SCRIPT_BODY}", Base64.encodeToString(source.getBytes(), Base64.NO_WRAP));
		} catch (Throwable ex) {
			Utils.printStackTrace(ex);
		}
		return "";
	}

}
