/*
 * Bridge, named by INTERFACE, through which js/searcher.js reports a position and a count that the
 * main activity's top bar shows as search info.
 */
package com.brimevo.browser.js_interface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.component.TopBar;

public class SearcherInterface extends JsInterface {

	public static String INTERFACE = "_Searcher";

	private WebView mWebView;
	private Context mContext;

	public SearcherInterface(WebView webView, Context context) {
		mWebView = webView;
		mContext = context;
	}

	public static void inject(WebView webView) {
		jsInjectBase64(webView, "js/searcher.js");
	}

	/**
	 * index is zero-based: index 2 with count 7 shows "3/7". The update is posted to the main
	 * thread and dropped when no main activity or top bar exists.
	 */
	@JavascriptInterface
	public void setInfo(final int index, final int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MainActivity context = BrimevoApplication.getMainActivity();
				if (context != null) {
					TopBar topBar = context.getTopBar();
					if (topBar != null) {
						String searchInfo = (index + 1) + "/" + count;
						topBar.setSearchInfo(searchInfo);
					}
				}
			}
		});
	}

}
