/*
 * Wraps two calls to a remote video service, each run on AsyncTask's shared thread pool with its
 * result delivered on the main thread through a listener. getSerialInfo appends the model's query
 * string to a GET request and parses the reply as JSON. downloadVideo shows a toast, POSTs form
 * fields for one episode and picks a playable manifest URL from the JSON reply. Failures are
 * logged rather than thrown, and the listener is still called, so it must handle a missing result.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brimevo.browser.R;
import com.brimevo.browser.model.AppModel;
import com.calvotor.common_lib.utils.Utils;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MoonwalkUtils {

    public interface OnGetSerialInfoListener {
        void onSuccess(JSONObject json);
    }

    public static void getSerialInfo(final AppModel appModel, final OnGetSerialInfoListener listener) {
        new AsyncTask<Void, Void, Void>() {

            private String mInfoRequest;
            private JSONObject mJson;

            @Override
            protected void onPreExecute() {
                // Captured in onPreExecute, which runs on the calling thread before
                // doInBackground.
                mInfoRequest = appModel.getInfoRequest();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String result = Utils.requestGet("http://moonwalk.cc/api/serial_episodes.json?api_token=YOUR_API_TOKEN&" +  mInfoRequest);
                    // A failed request or an unparsable body leaves mJson null, and that null is
                    // what onSuccess receives.
                    mJson = new JSONObject(result);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null) {
                    listener.onSuccess(mJson);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnDownloadVideoListener {
        void onSuccess(String videoUrl);
    }

    public static void downloadVideo(Context context, String serialToken, int season, int episode, final OnDownloadVideoListener listener) {
        // The toast appears at once, whatever the outcome of the request.
        Toast.makeText(context, R.string.video_downloading, Toast.LENGTH_LONG).show();
        new AsyncTask<Void, Void, Void>() {

            private String mVideoUrl;

            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) (new URL("http://moonwalk.cc/sessions/new_session")).openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // Parameters are joined without URL encoding, so serialToken is sent exactly
                    // as given.
                    String request = "serial_token=" + serialToken + "&season=" + Integer.toString(season) + "&episode=" + Integer.toString(episode) + "&access_key=YOUR_ACCESS_KEY&d_id=YOUR_D_ID&partner=YOUR_PARTNER_ID";
                    // The body is written before connect(); getOutputStream already opens the
                    // connection, so the later connect() has no further effect.
                    OutputStream outputStream = urlConnection.getOutputStream();
                    try {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(request);
                        writer.flush();
                        writer.close();
                    } finally {
                        outputStream.close();
                    }

                    urlConnection.connect();

                    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
                    String response;
                    try {
                        response = Utils.inputStreamToString(dis);
                    } finally {
                        dis.close();
                    }

                    JSONObject json = new JSONObject(response);
                    // Prefers the MP4 manifest and falls back to M3U8. getString returns a JSON
                    // null as the text "null", hence that check, and it throws if the key is
                    // absent.
                    mVideoUrl = json.getString("manifest_mp4");
                    if (Utils.isStringEmpty(mVideoUrl) || Utils.isStringsEquals(mVideoUrl, "null")) {
                        mVideoUrl = json.getString("manifest_m3u8");
                    }
                    if (Utils.isStringEmpty(mVideoUrl) || Utils.isStringsEquals(mVideoUrl, "null")) {
                        // When neither manifest is usable, onSuccess receives an empty string.
                        mVideoUrl = "";
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null) {
                    listener.onSuccess(mVideoUrl);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
