/*
 * Script bridge, named by INTERFACE, that lets the social network's theme pages get an access
 * token and upload files through the app. inject adds mobile_plugin.js only to such pages. Each
 * bridge call first moves to the main thread and checks the WebView's current URL with isThemePage
 * before acting. Network work runs in AsyncTasks on the thread pool. Results go back by filling
 * placeholders such as [$isError], [$ErrorMessage] and [$answer] in the caller's jsCallback text
 * and running it as a javascript: URL.
 */
package com.brimevo.browser.js_interface;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.component.VkHelper;
import com.brimevo.browser.utils.AppUtils;
import com.calvotor.common_lib.utils.Utils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public class MobilePluginLoaderInterface extends JsInterface {

	public static String INTERFACE = "_MobilePluginLoader";

	private WebView mWebView;
	private Context mContext;

	public MobilePluginLoaderInterface(WebView webView, Context context) {
		mWebView = webView;
		mContext = context;
	}

	public static void inject(WebView view, String url) {
		if (AppUtils.isVkAndTheme(url)) {
			jsInjectBase64(view, "js/mobile_plugin.js");
		}
	}

	/**
	 * Returns "" at once; the real answer arrives later through jsCallback. On success the token
	 * and user id arrive in double quotes; on error both are null and isError is true.
	 */
	@JavascriptInterface
	public String getVkToken(final String jsCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				// Checked on the main thread, where WebView.getUrl must be called, against the
				// page shown at the time the call runs.
				if (!isThemePage()) {
					return;
				}
				BrimevoApplication.analyticsUserEvent("vk_gif_event", "auth request");

				VkHelper.init(mContext, new VkHelper.OnVkInitListener() {
					@Override
					public void onSuccess(VKAccessToken token) {
						// Values are pasted in as JavaScript literals: strings wrapped in double
						// quotes, flags and missing values as bare false, true or null.
						String js = jsCallback.replace("[$VkToken]", "\"" + token.accessToken + "\"").replace("[$isError]", "false").replace("[$ErrorMessage]", "null").replace("[$UserId]", "\"" + token.userId + "\"");
						mWebView.loadUrl("javascript:" + js + ";");
						BrimevoApplication.analyticsUserEvent("vk_gif_event", "auth success");
					}

					@Override
					public void onError(VKError error) {
						// A null error still reports isError true, with an empty message.
						String errorText = error == null ? "" : error.errorMessage;
						String js = jsCallback.replace("[$VkToken]", "null").replace("[$isError]", "true").replace("[$ErrorMessage]", "\"" + errorText + "\"").replace("[$UserId]", "null");
						mWebView.loadUrl("javascript:" + js + ";");
						BrimevoApplication.analyticsUserEvent("vk_gif_event", "auth error");
					}
				});
			}
		});
		return "";
	}

	@JavascriptInterface
	public void executePostRequestMultipart(final String url, final String base64data, final String filename, final String contentType, final String jsCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isThemePage()) {
					return;
				}
				new AsyncTask<Void, Void, Void>() {
					private String mAnswer = "";
					private String mError = "";
					@Override
					protected Void doInBackground(Void... params) {
						HttpClient httpClient = new DefaultHttpClient();
						try {

							MultipartEntityBuilder builder = MultipartEntityBuilder.create();
							builder.setMode(HttpMultipartMode.RFC6532);
							// base64data is decoded with Base64.DEFAULT and sent as one "file"
							// part with the given name and content type; RFC6532 mode allows UTF-8
							// text in the part headers, such as the filename.
							builder.addBinaryBody("file", Base64.decode(base64data, Base64.DEFAULT), ContentType.create(contentType), filename);

							HttpPost httpPost = new HttpPost(url);
							httpPost.setEntity(builder.build());

							HttpResponse httpResponse = httpClient.execute(httpPost);
							// The response body is read through Utils.gzipInputStream and kept as
							// text for [$answer].
							InputStream in = Utils.gzipInputStream(httpResponse.getEntity().getContent());
							mAnswer = Utils.inputStreamToString(in);

						} catch (Exception ex) {
							// An exception without a message falls back to toString, so
							// onPostExecute still sees a non-empty error and takes the failure
							// branch.
							mError = ex.getMessage() != null ? ex.getMessage() : ex.toString();
							Utils.printStackTrace(ex);
						} finally {
							httpClient.getConnectionManager().shutdown();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						String js;
						if (Utils.isStringEmpty(mError)) {
							// The answer goes into [$answer] unquoted, so it is evaluated as
							// JavaScript; a JSON body, for example, becomes an object literal.
							// Error text is placed inside double quotes.
							js = jsCallback.replace("[$isError]", "false").replace("[$ErrorMessage]", "null").replace("[$answer]", mAnswer);
						} else {
							js = jsCallback.replace("[$isError]", "true").replace("[$ErrorMessage]", "\"" + mError + "\"").replace("[$answer]", "null");
						}
						// onPostExecute runs on the main thread, where loadUrl must be called.
						mWebView.loadUrl("javascript:" + js + ";");
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	@JavascriptInterface
	public void uploadFile(final String uploadUrl, final String downloadUrl, final String filename, final String contentType, final String jsCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isThemePage()) {
					return;
				}
				new AsyncTask<Void, Void, Void>() {
					private String mAnswer = "";
					private String mError = "";
					@Override
					protected Void doInBackground(Void... params) {
						// Two clients: one downloads from downloadUrl and the other posts the
						// bytes to uploadUrl; both are shut down in finally.
						HttpClient client = new DefaultHttpClient();
						HttpClient httpClient = new DefaultHttpClient();
						try {

							final HttpResponse downloadResponse = client.execute(new HttpGet(downloadUrl));
							InputStream is = downloadResponse.getEntity().getContent();
							byte[] downloadData;
							try {
								// The whole download is held in memory before the upload, and an
								// OutOfMemoryError is caught below and reported to the page like
								// any other failure.
								downloadData = inputStreamToByteArray(is);
							} finally {
								is.close();
							}

							MultipartEntityBuilder builder = MultipartEntityBuilder.create();
							builder.setMode(HttpMultipartMode.RFC6532);
							builder.addBinaryBody("file", downloadData, ContentType.create(contentType), filename);

							HttpPost httpPost = new HttpPost(uploadUrl);
							httpPost.setEntity(builder.build());
							HttpResponse httpResponse = httpClient.execute(httpPost);

							InputStream in = Utils.gzipInputStream(httpResponse.getEntity().getContent());
							try {
								mAnswer = Utils.inputStreamToString(in);
							} finally {
								in.close();
							}

						} catch (Exception | OutOfMemoryError ex) {
							mError = ex.getMessage() != null ? ex.getMessage() : ex.toString();
							Utils.printStackTrace(ex);
						} finally {
							client.getConnectionManager().shutdown();
							httpClient.getConnectionManager().shutdown();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						String js;
						if (Utils.isStringEmpty(mError)) {
							js = jsCallback.replace("[$isError]", "false").replace("[$ErrorMessage]", "null").replace("[$answer]", mAnswer);
						} else {
							js = jsCallback.replace("[$isError]", "true").replace("[$ErrorMessage]", "\"" + mError + "\"").replace("[$answer]", "null");
						}
						mWebView.loadUrl("javascript:" + js + ";");
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * The bridge answers only the pages its script is injected into, the social network's theme pages.
	 */
	private boolean isThemePage() {
		// A WebView with no page yet has a null URL, which counts as not a theme page.
		String pageUrl = mWebView.getUrl();
		return pageUrl != null && AppUtils.isVkAndTheme(pageUrl);
	}

	/**
	 * Copies the stream in 16 KB chunks until read returns -1; the caller closes the stream.
	 */
	private static byte[] inputStreamToByteArray(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int length;
		int size = 1024 * 16;
		byte[] buffer = new byte[size];
		while ((length = is.read(buffer, 0, size)) != -1) {
			baos.write(buffer, 0, length);
		}
		baos.flush();
		return baos.toByteArray();
	}

	/**
	 * Runs the same download-then-upload as uploadFile when called from code, with no page check
	 * and no callback; only the answer is logged.
	 */
	public static void uploadFileTest(final String uploadUrl, final String downloadUrl, final String filename, final String contentType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, Void, Void>() {
					private String mAnswer = "";
					private String mError = "";
					@Override
					protected Void doInBackground(Void... params) {
						try {

							HttpClient client = new DefaultHttpClient();
							final HttpResponse downloadResponse = client.execute(new HttpGet(downloadUrl));
							InputStream is = downloadResponse.getEntity().getContent();
							byte[] downloadData = inputStreamToByteArray(is);
							is.close();

							MultipartEntityBuilder builder = MultipartEntityBuilder.create();
							builder.setMode(HttpMultipartMode.RFC6532);
							builder.addBinaryBody("file", downloadData, ContentType.create(contentType), filename);

							HttpClient httpClient = new DefaultHttpClient();
							HttpPost httpPost = new HttpPost(uploadUrl);
							httpPost.setEntity(builder.build());
							HttpResponse httpResponse = httpClient.execute(httpPost);

							InputStream in = Utils.gzipInputStream(httpResponse.getEntity().getContent());
							mAnswer = Utils.inputStreamToString(in);
							Utils.log(mAnswer);

						} catch (Exception| OutOfMemoryError  ex) {
							mError = ex.getMessage();
							Utils.printStackTrace(ex);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						Utils.log(mAnswer);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

}
