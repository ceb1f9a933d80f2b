/*
 * Decides whether a host is on an ad block list or an allow list, each held in a static HashSet
 * that is filled from a downloaded file or a bundled asset. isInBlackList loads the block set on
 * first use and then calls checkForUpdates, which at most once a minute reads the stored update
 * time and, when a day has passed, starts checkHostsHash on a pool thread. That task fetches a
 * remote hash; if it differs from the stored one, downloadHosts saves the new list to a temporary
 * file, swaps it in under the mHostsFileName lock and reloads. Each set is guarded by its own
 * monitor, and mHostsFileName also names the preferences that hold the hash and the update time.
 */
package com.brimevo.browser.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.calvotor.common_lib.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

public class AdblockHosts {
    /**
     * Hosts to block, and page hosts that are never filtered; lines are stored exactly as read.
     */
    private static final HashSet<String> mBlackList = new HashSet<>();
    private static final HashSet<String> mWhiteList = new HashSet<>();
    private static final String mHostsFileName = "adblock_hosts";
    /**
     * In-memory limit on how often checkForUpdates reads preferences; zero means check on the next
     * call.
     */
    private static long sLastCheckTime = 0L;
    /**
     * When a hash check was last started, copied from and written back to preferences.
     */
    private static long sLastUpdateTime = 0L;

    /**
     * Only the emptiness test holds the lock, so two calls before the first load ends can both
     * load; the set simply absorbs the repeated lines.
     */
    public static void initAsync(final Context context) {
        boolean needInit = false;
        synchronized (mBlackList) {
            if (mBlackList.size() == 0) {
                needInit = true;
            }
        }
        if (needInit) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    initBlackList(context);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the size of the set after loading, or 0 on failure. When the downloaded file exists
     * but cannot be read, the asset is not tried. The lock on mHostsFileName keeps downloadHosts
     * from swapping the file while it is opened.
     */
    private static int initBlackList(Context context) {
        InputStream in = null;
        synchronized (mHostsFileName) {
            if (context.getFileStreamPath(mHostsFileName).exists()) {
                try {
                    in = context.openFileInput(mHostsFileName);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                    return 0;
                }
            }
        }
        // The stream is read outside the file lock because it is already open.
        if (in != null) {
            return readFromStream(mBlackList, in);
        }
        // With no downloaded file, the bundled list is used.
        try {
            in = context.getAssets().open("adhosts.txt");
            return readFromStream(mBlackList, in);
        } catch (Exception e) {
            Utils.printStackTrace(e);
            return 0;
        }
    }

    /**
     * The allow list comes only from the bundled asset and is never updated.
     */
    private static int initWhiteList(Context context) {
        try {
            InputStream in = context.getAssets().open("whitehosts.txt");
            return readFromStream(mWhiteList, in);
        } catch (Exception e) {
            Utils.printStackTrace(e);
            return 0;
        }
    }

    /**
     * Adds each line as a whole entry without trimming or skipping blanks, under the set's lock so
     * lookups never see it half filled. The set is not cleared first, so a reload adds to the
     * current entries and the returned size counts both. Lines read before a failure are kept, and
     * the stream is always closed.
     */
    private static int readFromStream(HashSet<String> list, InputStream in) {
        long time = System.currentTimeMillis();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            synchronized (list) {
                while ((line = bufferedReader.readLine()) != null) {
                    list.add(line);
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
        time = System.currentTimeMillis() - time;
        Utils.log("AdblockHosts", (list.equals(mWhiteList) ? "white" : "black") + "InitList time: " +
                time + " count: " + list.size());
        return list.size();
    }

    /**
     * Loads on the first call while holding the lock, so other callers wait; if the asset yields
     * nothing, each call tries again.
     */
    public static boolean isInWhiteList(Context context, String hostname) {
        synchronized (mWhiteList) {
            if (mWhiteList.size() == 0) {
                initWhiteList(context);
            }
            return mWhiteList.contains(hostname);
        }
    }

    /**
     * May read the whole list on the caller's thread the first time. The match is exact, so a
     * subdomain is blocked only if it is listed itself.
     */
    public static boolean isInBlackList(Context context, String hostname) {
        synchronized (mBlackList) {
            if (mBlackList.size() == 0) {
                initBlackList(context);
            }
            checkForUpdates(context);
            return mBlackList.contains(hostname);
        }
    }

    /**
     * Clearing the stored hash forces the next comparison to differ, and checkHostsHash is called
     * directly, skipping the daily limit. Stats are shown afterwards.
     */
    public static void debugCheckForUpdates(Context context) {
        // Zeroing makes the next isInBlackList re-read the stored update time.
        sLastCheckTime = 0L;
        context.getSharedPreferences(mHostsFileName, Context.MODE_PRIVATE).edit().
                putString("hosts_hash", "").apply();
        checkHostsHash(context, true);
    }

    private static void checkForUpdates(Context context) {
        // Two limits apply: the one-minute check uses memory only, while the one-day check uses
        // preferences so it survives restarts. With an update stored 23 hours ago nothing happens;
        // at 25 hours the time is rewritten to now and a hash check starts.
        if (sLastCheckTime == 0L || System.currentTimeMillis() - sLastCheckTime > 60 * 1000) {
            sLastCheckTime = System.currentTimeMillis();
            SharedPreferences prefs = context.getSharedPreferences(mHostsFileName, Context.MODE_PRIVATE);
            sLastUpdateTime = prefs.getLong("adblock_update_time", 0L);
            if (System.currentTimeMillis() - sLastUpdateTime > 24 * 60 * 60 * 1000) {
                // The time is saved before the check runs, so a failed check is not retried for
                // another day.
                sLastUpdateTime = System.currentTimeMillis();
                prefs.edit().putLong("adblock_update_time", sLastUpdateTime).apply();
                checkHostsHash(context, false);
            }
        }
    }

    /**
     * Downloads only when the remote hash differs, ignoring case, from the stored one or the
     * built-in default; a non-OK status or any exception leaves everything as it is.
     */
    private static void checkHostsHash(final Context context, final boolean isShowStats) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://extupdate.browser.example/adblock/ad_servers.txt.md5");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String hash = Utils.inputStreamToString(connection.getInputStream());
                        if (!Utils.isStringsEqualsNonCaseSensitive(hash,
                                context.getSharedPreferences(mHostsFileName, Context.MODE_PRIVATE).
                                getString("hosts_hash", "7b9b6833f2500fed78e701cb76ff0c61"))) {
                            downloadHosts(context, hash, isShowStats);
                        }
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void downloadHosts(final Context context, final String hostsHash, final boolean isShowStats) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // allSize counts bytes read from the stream wrapping the response, and
                // entriesCount is the set size after reload; both stay zero if the download fails
                // before those points.
                long allSize = 0;
                int entriesCount = 0;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://extupdate.browser.example/adblock/ad_servers.txt");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // A fresh temporary name keeps a partial download from replacing the live
                        // file.
                        String fileName = Utils.createUUID();
                        InputStream in = Utils.gzipInputStream(connection.getInputStream());
                        FileOutputStream out = null;
                        try {
                            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                            byte[] buf = new byte[20 * 1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                allSize += len;
                                out.write(buf, 0, len);
                            }
                            out.close();
                            // Clearing out marks success. If copying fails, the finally block
                            // closes and deletes the partial file, and the exception skips both
                            // the swap and the hash save.
                            out = null;
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                    Utils.printStackTrace(e);
                                }
                                context.deleteFile(fileName);
                            }
                            try {
                                in.close();
                            } catch (Exception e) {
                                Utils.printStackTrace(e);
                            }
                        }
                        boolean renamed = false;
                        // This is the same lock as the file open in initBlackList, so the delete
                        // and rename never overlap an open.
                        synchronized (mHostsFileName) {
                            // The old file is deleted before the rename, so if the rename fails no
                            // downloaded file is left and the next load uses the asset.
                            File f1 = context.getFileStreamPath(mHostsFileName);
                            if (f1.exists()) {
                                f1.delete();
                            }
                            File f2 = context.getFileStreamPath(fileName);
                            renamed = f2.exists() && f2.renameTo(f1);
                        }
                        if (renamed) {
                            entriesCount = initBlackList(context);
                        }
                        // The hash is saved whether or not the rename worked, so this version is
                        // not fetched again until the remote hash changes.
                        context.getSharedPreferences(mHostsFileName, Context.MODE_PRIVATE).
                                edit().putString("hosts_hash", hostsHash).apply();
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Stats appear only on the debug path and are posted to the main looper because
                // the alert is UI; %,d groups digits, for example 1234567 as 1,234,567 in an
                // English locale.
                if (isShowStats) {
                    final long statAllSize = allSize;
                    final int statEntriesCount = entriesCount;
                    new Handler(Looper.getMainLooper()).
                            post(new Runnable() {
                                public void run() {
                                    Utils.showAlert(context, "adblock stats",
                                            String.format("downloaded: %,d bytes\n", statAllSize) +
                                            String.format("entries count: %,d", statEntriesCount));
                                }
                            });
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
