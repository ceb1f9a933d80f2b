/*
 * Provides an inject hook that loads nothing into the page.
 */
package com.brimevo.browser.js_interface;

import android.webkit.WebView;

public class NightModeInterface extends JsInterface {

	public static void inject(WebView webView, String url) {
	}

}
