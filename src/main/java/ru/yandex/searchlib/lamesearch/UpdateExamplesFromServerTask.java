/*
 * Downloads a newline-separated list of search examples in the background and stores each line as
 * a key, with an empty value, in the "examples" settings. The previous contents of that store are
 * replaced. After the new list is committed, it records the given version in the "settings"
 * preferences under examples_version. The caller passes the URL and the version string as the two
 * arguments. Network errors are logged and leave both stores untouched.
 */
package ru.yandex.searchlib.lamesearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

import ru.yandex.common.util.Log;
import ru.yandex.searchlib.SettingsHelper;
import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.items.BaseSearchItem;

public class UpdateExamplesFromServerTask extends AsyncTask<String, Void, ArrayList<BaseSearchItem>> {
    public static final String TAG = "[YSearchLib:UpdateExamplesFromServerTask]";

    private MainActivity mainActivity;

    public UpdateExamplesFromServerTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected ArrayList<BaseSearchItem> doInBackground(String... args) {
        try {
            // Callers must pass at least two arguments, with the version as a decimal integer
            // string.
            String url = args[0];
            String version = args[1];

            HttpUriRequest request = new HttpGet(url);
            // gzip is only requested; the body is decompressed below only when the response's
            // Content-Encoding actually says gzip.
            request.setHeader("Accept-Encoding", "gzip");
            AbstractHttpClient client = Utils.getHttpClient();
            HttpResponse response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream instream = response.getEntity().getContent();
                String result;
                try {
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }

                    result = Utils.convertStreamToString(instream);
                } finally {
                    // The stream is closed in finally so the connection is released even if
                    // reading or decompressing fails.
                    instream.close();
                }

                Log.d(TAG, "examples: " + result);
                // Each line becomes a preference key, so duplicate lines collapse into one entry,
                // e.g. "a\nb\na" stores the keys a and b.
                String[] words = result.split("\n");

                SettingsHelper sh = new SettingsHelper(mainActivity.getApplicationContext(), "examples");
                // The store is cleared first so examples dropped from the server do not linger.
                sh.clear();
                for (String w : words) {
                    sh.editor.putString(w, "");
                }
                sh.editor.commit();

                SharedPreferences settings =
                        mainActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // The version is written only after the examples commit, so it advances only after
                // a successful 200 download.
                editor.putInt("examples_version", Integer.valueOf(version));
                editor.commit();
            } else if (response.getEntity() != null) {
                // On other status codes the body is drained so the HTTP client can reuse the
                // connection.
                response.getEntity().consumeContent();
            }
        } catch (ClientProtocolException e) {
            Utils.e(e);
        } catch (IOException e) {
            Utils.e(e);
        }

        // The new examples reach the rest of the app only through the preferences written above;
        // the task returns null on every path.
        return null;
    }
}
