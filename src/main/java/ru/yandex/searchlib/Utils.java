/*
 * Static helpers with no shared state except the log tag. They build an Apache HTTP client, read a
 * stream into a string and read text or attributes from the first matching DOM element. Others
 * close resources while logging rather than throwing errors, and log under one tag. The rest query
 * connectivity, package state and whether the current process is the app's main process.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Element;

import ru.yandex.common.util.Log;

public class Utils {

    private static final String TAG = "SearchLib:Utils";

    @Deprecated
    public static AbstractHttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();

        // Limits how long a request waits to get a connection from the pool to 1000 ms.
        params.setLongParameter("http.connection-manager.timeout", 1000L);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, Config.USER_AGENT);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe pooled manager lets this one client serve concurrent requests.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        return new DefaultHttpClient(conMgr, params);
    }

    /**
     * A null stream yields "". Otherwise it decodes UTF-8 in 1024-char chunks and closes the
     * stream in finally, even when a read throws.
     */
    public static String convertStreamToString(final InputStream is) throws IOException {
        String result = "";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            result = writer.toString();
        }
        return result;
    }

    public static String getTextFor(Element parent, String name) {
        // getElementsByTagName searches all descendants, so this takes the first match at any
        // depth. A missing element or one with no child node gives "".
        Element elem = (Element) parent.getElementsByTagName(name).item(0);
        return (elem != null && elem.getFirstChild() != null ?
                elem.getFirstChild().getNodeValue() : "");
    }

    public static String getAttributeFor(Element parent, String name, String attr) {
        String text = "";
        Element elem = (Element) parent.getElementsByTagName(name).item(0);
        if (elem != null) {
            // The null check keeps the result at "" if the DOM implementation returns null for a
            // missing attribute.
            String value = elem.getAttribute(attr);
            if (value != null) {
                text = value;
            }
        }
        return text;
    }

    public static void closeSilently(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // IOExceptions are logged, not rethrown, so callers can use this in finally
                // blocks.
                e(e);
            }
        }
    }

    public static void closeSilently(@Nullable Cursor cursor) {
        // Checking isClosed first avoids closing a cursor twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void p(String log) {
        Log.d(TAG, log);
    }

    public static void e(Throwable ex) {
        Log.e(TAG, "Exception", ex);
    }

    public static void e(String text) {
        Log.e(TAG, text);
    }

    public static boolean isConnectedOrConnecting(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        try {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (SecurityException ignore) {
        }
        return isConnected;
    }

    public static boolean isPackageInstalled(@NonNull Context context, @NonNull String packageName) {
        boolean isEnabled = false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // Returns the enabled flag, so a package that is installed but disabled also gives
            // false, the same as one that is not installed.
            isEnabled = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Package not installed " + packageName);
        }
        return isEnabled;
    }

    public static void fail(@NonNull String msg) {
        // The AssertionError is only logged, which records a stack trace for the message. Nothing
        // is thrown.
        e(new AssertionError(msg));
    }

    public static boolean isMainProcess(@NonNull Context context) {
        String processName = getProcessName();
        // When the name cannot be read, the process counts as the main one. Otherwise it must
        // equal the package name exactly, so a process named with a ":suffix" does not count.
        return processName == null || processName.equals(context.getPackageName());
    }

    @Nullable
    private static String getProcessName() {
        String result = null;

        BufferedReader bufferedReader = null;
        // The cmdline file of the process's own pid holds the process name.
        String fileName = "/proc/" + android.os.Process.myPid() + "/cmdline";
        try {
            File f = new File(fileName);
            if (f.exists()) {
                bufferedReader = new BufferedReader(new FileReader(new File(fileName)));

                // trim strips any character at or below a space, including the NUL terminator, so
                // "pkg\0" becomes "pkg".
                result = bufferedReader.readLine().trim();
            }
        } catch (IOException e) {
            //ignore
        } finally {
            Utils.closeSilently(bufferedReader);
        }
        return result;
    }
}
