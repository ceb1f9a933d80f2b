/*
 * Classifies URLs by scheme, host or regular expression, hands non-web schemes to other apps,
 * follows redirects in the background to find a store link, zips the app's private data for
 * export, crops or tests bitmaps and reads install data from preferences. Every method is static,
 * and the only shared state is the cached Instagram-installed flag. Most failures are logged and
 * turned into a neutral result such as "", false or the unchanged input.
 */
package com.brimevo.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.calvotor.common_lib.utils.Utils.downloadFileToFile;
import static com.calvotor.common_lib.utils.Utils.getBaseContext;
import static com.calvotor.common_lib.utils.Utils.getFileExt;
import static com.calvotor.common_lib.utils.Utils.isAppInstalled;
import static com.calvotor.common_lib.utils.Utils.isStringEmpty;
import static com.calvotor.common_lib.utils.Utils.isStringsEquals;
import static com.calvotor.common_lib.utils.Utils.isStringsEqualsNonCaseSensitive;
import static com.calvotor.common_lib.utils.Utils.printStackTrace;
import static com.calvotor.common_lib.utils.Utils.showAlert;

/** Основной набор методов для работы с приложением. */
public class AppUtils {
  public static String getScheme(String url) {
    try {
      return Uri.parse(url).getScheme().toLowerCase();
    } catch (Exception e) {
      printStackTrace(e);
      return "";
    }
  }

  public static boolean isMarketScheme(String url) {
    String scheme = getScheme(url);
    return Utils.isStringsEquals(scheme, "market");
  }

  public static String getPrintableHost(String url) {
    String host = url;
    try {
      host = new URL(url).getHost();
      if (host.indexOf("www.") == 0) {
        host = host.substring(4);
      }
      if (host.indexOf("m.") == 0) {
        host = host.substring(2);
      }
      if (host.indexOf("mobile.") == 0) {
        host = host.substring(7);
      }
    } catch (Exception e) {
      printStackTrace(e);
    }
    return host;
  }

  public static String getFirstSymbolFromUrl(String url) {
    if (isStringEmpty(url)) {
      return "";
    }

    String printableFirstLetter = url.toLowerCase();
    String lowercase = printableFirstLetter.toLowerCase();
    if (lowercase.indexOf("http:") == 0 || lowercase.indexOf("https:") == 0) {
      try {
        printableFirstLetter = new URL(url).getHost();
      } catch (Exception ignore) {
      }
    }
    try {
      if (printableFirstLetter.indexOf("www.") == 0) {
        printableFirstLetter = printableFirstLetter.substring(4);
      }
      if (printableFirstLetter.indexOf("m.") == 0) {
        printableFirstLetter = printableFirstLetter.substring(2);
      }
      if (printableFirstLetter.indexOf("mobile.") == 0) {
        printableFirstLetter = printableFirstLetter.substring(7);
      }
    } catch (Exception e) {
      printStackTrace(e);
    }

    return !isStringEmpty(printableFirstLetter) ? printableFirstLetter.substring(0, 1).toUpperCase() : "";
  }

  /**
   * Matches "vk.com" or any subdomain, compared in lower case. The leading dot keeps hosts such as
   * "notvk.com" out, and an empty host gives false.
   */
  public static boolean isVk(String url) {
    String host = AddressBarUtils.getHost(url);
    if (isStringEmpty(host)) return false;
    String host_lowercase = host.toLowerCase();
    return isStringsEquals("vk.com", host_lowercase) || host_lowercase.endsWith(".vk.com");
  }

  /**
   * Same rule as isVk, for "ok.ru" and its subdomains.
   */
  public static boolean isOk(String url) {
    String host = AddressBarUtils.getHost(url);
    if (isStringEmpty(host)) return false;
    String host_lowercase = host.toLowerCase();
    return isStringsEquals("ok.ru", host_lowercase) || host_lowercase.endsWith(".ok.ru");
  }

  /**
   * Also accepts the two listed hosts, but only as exact matches without subdomains.
   */
  public static boolean isVkAndTheme(String url) {
    String host = AddressBarUtils.getHost(url);
    if (isStringEmpty(host)) return false;
    String host_lowercase = host.toLowerCase();
    return isStringsEquals("vk.com", host_lowercase)
            || host_lowercase.endsWith(".vk.com")
            || isStringsEquals("newth.vendor.example", host_lowercase)
            || isStringsEquals("m-newth.vendor.example", host_lowercase);
  }

  public static boolean isVkInstalled(Context context) {
    return isAppInstalled(context, "com.vkontakte.android");
  }

  /**
   * Zips data dir + "/data/" + package name into Downloads, named as the package name with dots
   * replaced by underscores, so "a.b.c" becomes "a_b_c.zip". An older archive of that name is
   * deleted first, so the final exists check and size reflect this run only.
   */
  public static void exportSettings(Context activity) {
    String pName = activity.getApplicationContext().getPackageName();
    String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + pName.replace(".", "_") + ".zip";

    File testFile = new File(fileName);
    if (testFile.exists()) {
      testFile.delete();
    }

    boolean zipped = zipFileAtPath(Environment.getDataDirectory().toString() + "/data/" + pName, fileName);

    File testFile2 = new File(fileName);
    showAlert(activity, "Export", zipped && testFile2.exists() ? "Settings saved to: " + fileName + "\n" + String.format("file size %,d", testFile2.length()) : "Out file not found");
  }

  /**
   * Returns true only if the archive was written and closed without an exception. Otherwise it
   * logs the error and returns false, possibly leaving a partial file at toLocation.
   */
  private static boolean zipFileAtPath(String sourcePath, String toLocation) {
    boolean retVal = false;

    File sourceFile = new File(sourcePath);
    try (FileOutputStream dest = new FileOutputStream(toLocation);
         ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {

      if (sourceFile.isDirectory()) {
        // Entry names are cut after the parent path, so the folder's own name is kept: with parent
        // "/data/data" (length 10), "/data/data/pkg/files/a" becomes entry "/pkg/files/a".
        zipSubFolder(out, sourceFile, sourceFile.getParent().length());
      } else {
        byte data[] = new byte[2048];
        FileInputStream fi = new FileInputStream(sourcePath);
        BufferedInputStream origin = new BufferedInputStream(fi, 2048);
        try {
          ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
          out.putNextEntry(entry);
          int count;
          while ((count = origin.read(data, 0, 2048)) != -1) {
            out.write(data, 0, count);
          }
        } finally {
          origin.close();
        }
      }

      // Closing here writes the end of the archive before retVal is set, so an error at that stage
      // still yields false.
      out.close();
      retVal = true;
    } catch (Exception e) {
      printStackTrace(e);
    }
    return retVal;
  }

  /**
   * Recurses depth first and adds only regular files, so empty folders are absent from the
   * archive. Files are copied in 2048-byte chunks, and each input stream is closed even if writing
   * fails.
   */
  private static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {

    File[] fileList = folder.listFiles();
    BufferedInputStream origin;
    for (File file : fileList) {
      if (file.isDirectory()) {
        zipSubFolder(out, file, basePathLength);
      } else {
        byte data[] = new byte[2048];
        String unmodifiedFilePath = file.getPath();
        String relativePath = unmodifiedFilePath
                .substring(basePathLength);
        Utils.log("ZIP SUBFOLDER", "Relative Path : " + relativePath);
        FileInputStream fi = new FileInputStream(unmodifiedFilePath);
        origin = new BufferedInputStream(fi, 2048);
        try {
          ZipEntry entry = new ZipEntry(relativePath);
          out.putNextEntry(entry);
          int count;

          while ((count = origin.read(data, 0, 2048)) != -1) {
            out.write(data, 0, count);
          }
        } finally {
          origin.close();
        }
      }
    }
  }

  /**
   * "a/b/c.txt" gives "c.txt", and "a/b/" gives "b", because split drops trailing empty strings.
   */
  private static String getLastPathComponent(String filePath) {
    String[] segments = filePath.split("/");
    return segments[segments.length - 1];
  }

  /**
   * Follows 301/302 redirects by hand, because automatic following is turned off below. Each hop
   * is checked for a market scheme or the Play host before connecting. The chain ends at the first
   * non-redirect response, at an empty Location, at an already visited URL, after 20 hops, or at any exception.
   */
  public static void extraHomePageUrl(Context context, String url, boolean isDebug) {
    // Runs on the shared thread pool. playUrl and debugSB are written in doInBackground and read
    // afterwards in onPostExecute on the main thread.
    new AsyncTask<Void, Void, Void>() {
      private String playUrl = null;
      private StringBuilder debugSB = null;

      @Override
      protected Void doInBackground(Void... voids) {
        if (isDebug && debugSB == null) {
          debugSB = new StringBuilder();
        }
        HttpURLConnection conn = null;
        try {
          URL u;
          Set<String> visited = new HashSet<>();
          int i = 0;
          // The first pass runs with conn null, and later passes continue only after a 301 or 302,
          // so a 303 or 307 ends the chain.
          while (conn == null || conn.getResponseCode() == 301 || conn.getResponseCode() == 302) {
            String _url;
            if (conn == null) {
              // Keeps URL punctuation and existing %-escapes but escapes other characters, so a
              // space becomes "%20".
              _url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
            } else {
              _url = conn.getHeaderField("Location");
              _url = Uri.encode(_url, "@#&=*+-_.,:!?()/~'%");
              if (isStringsEquals(_url, "")) return null;
            }
            // A repeated URL makes add return false, and the size check allows at most 20 distinct
            // URLs.
            if (!visited.add(_url) || visited.size() > 20) return null;

            if (isMarketScheme(_url)) {
              playUrl = _url;
              if (isDebug) debugSB.append(i).append(". isMarketScheme: [").append(_url).append("]\n");
              return null;
            }

            u = new URL(_url);

            if (isGooglePlay(u)) {
              playUrl = _url;
              if (isDebug) debugSB.append(i).append(". isGooglePlay: [").append(_url).append("]\n");
              return null;
            }

            // Only one connection is open at a time; the finally block closes the last one.
            if (conn != null) conn.disconnect();
            conn = (HttpURLConnection) u.openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Each Location header must be inspected here, and automatic following would hide
            // those steps.
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            if (isDebug) {
              debugSB.append(i).append(". url: [").append(_url).append("] - ").append(conn.getResponseCode()).append("\n");
              i++;
            }
          }

        } catch (Exception e) {
          printStackTrace(e);
        } finally {
          if (conn != null) conn.disconnect();
        }

        return null;
      }

      private boolean isGooglePlay(URL u) {
        return isStringsEqualsNonCaseSensitive(u.getHost(), "play.google.com");
      }

      private String changeScheme(String sourcePrefix, String url) {
        if (url.indexOf(sourcePrefix) == 0) {
          return "market://" + url.substring(sourcePrefix.length());
        }

        return url;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        // Debug mode only shows and copies the trace and never opens the link. Otherwise playUrl,
        // if one was found, is opened with ACTION_VIEW, and nothing happens when none was found.
        if (isDebug) {
          if (this.debugSB != null) {
            Utils.copyTextToClipboard(context, "", debugSB.toString());
            showAlert(context, "redirects", debugSB.toString());
          }
        } else {
          if (playUrl != null) {
            try {
              Uri uriUrl = Uri.parse(playUrl);
              Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
              launchBrowser.setData(uriUrl);
              context.startActivity(launchBrowser);
            } catch (Exception e) {
              printStackTrace(e);
            }
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static boolean isInetProtocol(String url) {
    String url_lc = url.toLowerCase();
    String[] prefixes = {"http://", "https://"};
    for (String e : prefixes) {
      if (url_lc.indexOf(e) == 0) return true;
    }

    return false;
  }

  public static boolean isIP(String url) {
    try {
      Pattern pattern = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(\\S*)");
      return pattern.matcher(url.trim()).matches();
    } catch (Exception e) {
      printStackTrace(e);
    }

    return false;
  }

  /**
   * The whole URL, with a lower-case http or https scheme, must match one of four patterns:
   * "z=photo" on vk.com, "#imgrc=" after "search?" on a google domain, "#photoLayer" on an ".ok."
   * host, or "images" after yandex.ru.
   */
  public static boolean isNonSwipeUrl(String url) {
    if (isStringEmpty(url)) return false;
    try {
      String[] patterns = {
              "^(http:|https:)(\\S*)vk\\.com\\/(\\S*)(z=photo)(\\S*)$"
              ,"^(http:|https:)(\\S*)google\\.(\\S*)(search\\?)(\\S*)(#imgrc=)(\\S*)$"
              , "^(http:|https:)(\\S*)\\.ok\\.(\\S*)(#photoLayer)(\\S*)(\\S*)$"
              , "^(http:|https:)(\\S*)yandex\\.ru(\\S*)images(\\S*)$"
      };
      for (String regex : patterns) {
        Pattern pattern = Pattern.compile(regex);
        if (pattern.matcher(url).matches()) return true;
      }
    } catch (Exception e) {
      printStackTrace(e);
    }

    return false;
  }
  public static boolean isTorrentUrl(String url) {
    if (isStringEmpty(url)) return false;
    try {
      if (Pattern.compile("^(http:|https:)(\\S*)rutracker\\.org\\/(\\S*)(dl\\.php\\?)(\\S*)$").matcher(url).matches()) return true;
    } catch (Exception e) {
      printStackTrace(e);
    }

    return false;
  }

  public static boolean isNonFabUrl(String url) {
    if (isStringEmpty(url)) return false;
    try {
      if (Pattern.compile("^(http:|https:)(\\S*)google\\.(\\S*)\\/maps(\\S*)$").matcher(url).matches()) return true;
    } catch (Exception e) {
      printStackTrace(e);
    }

    return false;
  }
  public static String getUrlPath(String url) {
    String out = url;
    try {
      Uri uri = Uri.parse(url);
      out = uri.getHost() + uri.getPath();
    } catch (Exception e) {

    }

    return out;
  }

  /**
   * The square's side is the shorter edge: tall bitmaps keep their top part and wide ones their
   * centre, so a 300x100 bitmap keeps x from 100 to 200. On success the input bitmap is recycled
   * and must not be used again. On any failure, including out-of-memory, the input is returned
   * untouched, as are null and already square bitmaps.
   */
  public static Bitmap squareBitmap(Bitmap bitmap) {
    Bitmap squaredBitmap = bitmap;
    if (squaredBitmap != null && squaredBitmap.getWidth() != squaredBitmap.getHeight()) {
      try {
        if (squaredBitmap.getHeight() > squaredBitmap.getWidth()) {
          squaredBitmap = Bitmap.createBitmap(squaredBitmap, 0, 0, squaredBitmap.getWidth(), squaredBitmap.getWidth());
        } else {
          squaredBitmap = Bitmap.createBitmap(squaredBitmap, (squaredBitmap.getWidth() - squaredBitmap.getHeight()) / 2, 0, squaredBitmap.getHeight(), squaredBitmap.getHeight());
        }

        bitmap.recycle();
        bitmap = squaredBitmap;
      } catch (OutOfMemoryError | Exception error) {
        printStackTrace(error);
      }
    }
    return bitmap;
  }

  /**
   * OR-ing with 0xFF000000 forces full alpha, so only pure white RGB gives -1, and 0x00FFFFFF also
   * counts as white. Rows are read one at a time into a reused array. Null and zero-sized bitmaps
   * count as blank.
   */
  public static boolean isBitmapBlank(Bitmap image) {
    if (image == null) return true;
    final int[] row = new int[image.getWidth()];
    for (int row_number = 0; row_number < image.getHeight(); row_number++) {
      image.getPixels(row, 0, image.getWidth(), 0, row_number, image.getWidth(), 1);
      for (int i = 0; i < row.length; i++) {
        if ((row[i] | 0xFF000000) != -1) return false;
      }
    }
    return true;
  }

  /**
   * True means the URL went to another app and should not be loaded. False means the caller should
   * load it: "about:blank", http, https, no base context, a magnet link with the torrent service
   * off, or an unknown scheme nothing accepts. The listed app schemes, mailto, tel and intent
   * return true even when starting the activity throws. Unparsable input gets scheme "" and takes
   * the default branch.
   */
  public static boolean handleUrl(Context context, String url) {
    if (isStringsEquals(url, "about:blank")) {
      return false;
    }

    context = getBaseContext(context);
    if (context == null) {
      return false;
    }

    switch (getScheme(url)) {
      case "fb":
      case "instagram":
      case "twitter":
      case "market":
      case "vk":
      case "sms":
      case "maps":
      case "tg":
      case "skype":
      case "viber":
      case "whatsapp":
        try {
          context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        } catch (Exception e) {
          printStackTrace(e);
        }
        return true;

      case "magnet":
        if (TorrentUtils.isTorrentTaskServiceEnabled(context)) {
          TorrentUtils.addMagnet(context, url);
          return true;
        }
        break;

      case "mailto":
        try {
          MailTo mailto = MailTo.parse(url);
          Intent i = new Intent(Intent.ACTION_SEND);
          i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto.getTo()});
          i.putExtra(Intent.EXTRA_TEXT, mailto.getBody());
          i.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
          i.putExtra(Intent.EXTRA_CC, mailto.getCc() != null ? new String[]{mailto.getCc()} : null);
          i.setType("message/rfc822");
          context.startActivity(i);
        } catch (Exception e) {
          printStackTrace(e);
        }
        return true;

      case "tel":
        try {
          context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse(url)));
        } catch (Exception e) {
          printStackTrace(e);
        }
        return true;

      case "intent":
        try {
          // Clearing the component and selector and adding BROWSABLE limits delivery to activities
          // that accept browsable links.
          Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.setComponent(null);
          intent.setSelector(null);
          context.startActivity(intent);
        } catch (Exception e) {
          printStackTrace(e);
        }
        return true;

      case "https":
      case "http":
        return false;

      default:
        try {
          // Only a started activity gives true; a failure breaks out to the final false.
          context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
          return true;
        } catch (Exception e) {
          printStackTrace(e);
        }
        break;
    }
    return false;
  }

  public static void rutrackerHardcode(Context context, String url) {
    if (TorrentUtils.isTorrentTaskServiceEnabled(context) && isTorrentUrl(url)) {
      Context activity = getBaseContext(context);
      if (activity instanceof Activity) {
        TorrentUtils.downloadTorrent(activity, url);
      }
    }
  }

  public static int getSettingsVersionCode(Context context) {
    SharedPreferences prefs = Utils.getNonsyncPrefs(context);
    return prefs.getInt("version_code", 0);
  }

  public static long getSettingsInstallDate(Context context) {
    SharedPreferences prefs = Utils.getNonsyncPrefs(context);
    return prefs.getLong("install_date", 0);
  }

  /**
   * With no stored "install_date", the default 0 makes the result the current epoch time in
   * milliseconds.
   */
  public static long getInstallDateDelta(Context context) {
    SharedPreferences prefs = Utils.getNonsyncPrefs(context);
    long installDate = prefs.getLong("install_date", 0);
    long currentDate = System.currentTimeMillis();
    return currentDate - installDate;
  }

  /**
   * Filled on the first call and kept for the life of the process, so later installs or removals
   * are not seen. A failed lookup caches false.
   */
  private static Boolean mIsInstagramAppInstalled = null;
  public static boolean isInstagramAppInstalled(Context context) {
    if (mIsInstagramAppInstalled == null) {
      mIsInstagramAppInstalled = false;
      try {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo("com.instagram.android", 0);
        if (ai != null) mIsInstagramAppInstalled = true;
      } catch (Exception e) {
        // do nothing
      }
    }
    return mIsInstagramAppInstalled;
  }

  /**
   * The extension is lower-cased, so "A.JPG" counts; only jpg, jpeg and png are accepted.
   */
  public static boolean isUrlImage(String url) {
    String ext = getFileExt(url).toLowerCase();
    switch (ext) {
      case "jpg":
      case "jpeg":
      case "png":
        return true;
      default:
        return false;
    }
  }

  /**
   * Downloads in the background to "instagram_share" in the external storage root, then on the
   * main thread shares the file as an image limited to the Instagram package. Every call uses that
   * one file name. The analytics event is sent only if startActivity does not throw.
   */
  public static void shareToInstagram(Context context, String url, String pageUrl) {
    Toast.makeText(context, R.string.popup_download_begin, Toast.LENGTH_LONG).show();

    new AsyncTask<Void, Void, Void>() {
      private File mFile;

      @Override
      protected Void doInBackground(Void... voids) {
        mFile = new File(Environment.getExternalStorageDirectory(), "instagram_share");
        downloadFileToFile(url, mFile);
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        try {
          if (mFile != null && mFile.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
            share.setPackage("com.instagram.android");
            context.startActivity(share);
            BrimevoApplication.analyticsUserEvent("share_to_instagram", pageUrl);
          }
        } catch (Exception e) {
          printStackTrace(e);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Passes a device summary into feedback_body and opens a mail app through a mailto Uri. Any
   * Throwable, such as a missing mail app, is swallowed.
   */
  public static void sendFeedback(Context context) {
    try {
      String body = context.getString(
              R.string.feedback_body,
              "manufacturer: " + Build.MANUFACTURER +
                      "\nbrand: " + Build.BRAND +
                      "\nproduct: " + Build.PRODUCT +
                      "\nmodel: " + Build.MODEL +
                      "\nandroid: " + Build.VERSION.RELEASE +
                      "\napp_version: " + Utils.getVersionCode(context));
      Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "android@vendor.example", null));
      mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subj));
      mail.putExtra(Intent.EXTRA_TEXT, body);
      context.startActivity(mail);
    } catch (Throwable ignore) {
    }
  }

  /**
   * Compares the weighted sum 0.299 R + 0.587 G + 0.114 B against 140: pure red gives 76.2 and is
   * dark, while pure green gives 149.7 and is light.
   */
  public static boolean isColorDark(int color) {
    double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    return brightness < 140.0;
  }

  /**
   * Release "13" and model "X1" give "... Android 13; X1 Build/..."; the rest of the string stays
   * fixed.
   */
  static public String getDefaultUserAgent(Context context) {
    String userAgentTemplate = "Mozilla/5.0 (Linux; Android $ANDROID_VERSION$; $DEVICE_NAME$ Build/53.1.A.2.2) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/123.0.0.0 Mobile Safari/537.36";

    return userAgentTemplate.replace("$ANDROID_VERSION$", Build.VERSION.RELEASE)
            .replace("$DEVICE_NAME$", Build.MODEL);
  }
}
