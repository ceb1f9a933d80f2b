/*
 * Static helpers for Android apps, grouped into a few families that call into each other. The
 * converters (obj2*, map2*, json2*) coerce loosely typed values from maps, JSON and strings into
 * numbers, booleans, dates and strings, and return a default instead of throwing. The network
 * helpers open HttpURLConnection requests to fetch text, files, images or wallpapers, and the
 * asynchronous ones do the work on AsyncTask's thread pool and report to a listener on the main
 * thread. The file-name helpers turn a Content-Disposition header or a URL path into a safe name,
 * which downloadFileWithDownloadManager then hands to DownloadManager. The one shared mutable
 * state is mCalendar, which isDayBefore rewrites on every call, and printStackTrace and
 * log(String) have empty bodies, so failures reported through them produce no output.
 */
package com.calvotor.common_lib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calvotor.common_lib.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.IDN;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of static routines for mobile applications
 *
 */

public class Utils {

  private static final String TAG = "QWEQWE";

  /**
   * Shared by every isDayBefore call, and so by isToday, isYesterday and isBeforeYesterday; each
   * call overwrites its time twice, so no value stays in it between calls.
   */
  private static Calendar mCalendar = Calendar.getInstance();

  /**
   * Same value as ViewGroup.LayoutParams.MATCH_PARENT, so it can be passed wherever a layout width
   * or height is expected.
   */
  public static final int MATCH_PARENT = -1;

  /**
   * Same value as ViewGroup.LayoutParams.WRAP_CONTENT.
   */
  public static final int WRAP_CONTENT = -2;


  /**
   * Time unit: milliseconds in a minute
   */
  public static final long MILLIS_IN_MINUTE = 60L * 1000;

  /**
   * Time unit: milliseconds in an hour
   */
  public static final long MILLIS_IN_HOUR = 60L * MILLIS_IN_MINUTE;

  /**
   * Time unit: milliseconds in a day
   */
  public static final long MILLIS_IN_DAY = 24L * MILLIS_IN_HOUR;


  /**
   * Called from setWallpaper's onPostExecute on the main thread; isOk is true only when the
   * download and WallpaperManager.setStream both finished without an exception.
   */
  public static interface OnSetWallpaperResultListener {
    void onResult(boolean isOk);
  }

  /**
   * A null message is dropped. A null or empty prefix leaves the message as it is; otherwise the
   * two are joined with one space, so ("Net", "done") becomes "Net done". Everything ends in
   * log(String), which has an empty body.
   */
  public static void log(final String prefix, final String message) {
    if (message != null) {
      String msg = prefix != null && !prefix.isEmpty() ? (prefix + " " + message) : message;
      log(msg);
    }
  }


  /**
   * Prints the edges in left, top, right, bottom order; a null rect throws NullPointerException
   * before anything is logged.
   */
  public static void logRect(Rect r, String prefix) {
    log(prefix, "left: " + r.left + ", top: " + r.top + ", right: " + r.right + ", bottom: " + r.bottom);
  }


  public static void logRect(RectF r, String prefix) {
    log(prefix, "left: " + r.left + ", top: " + r.top + ", right: " + r.right + ", bottom: " + r.bottom);
  }


  /**
   * Joda-Time formats the day number, the full month name and the year using the default locale; a
   * null date throws NullPointerException.
   */
  public static void logDate(Date date, String prefix) {
    log(prefix, DateTimeFormat.forPattern("d MMMM y").print(date.getTime()));
  }


  public static void logThread() {
    Thread thread = Thread.currentThread();
    log(
            String.format(Locale.getDefault(),
                    "Thread id [%d], thread name [%s]",
                    thread.getId(),
                    thread.getName()
            )
    );
  }


  /**
   * Printing both ids lets a reader see whether the caller runs on the main looper's thread: the
   * two ids match only there.
   */
  public static void logThreadAndMainThread() {
    Thread currentThread = Thread.currentThread();
    Thread mainThread = Looper.getMainLooper().getThread();
    log(
            String.format(Locale.getDefault(),
                    "Thread id [%d], thread name [%s], Main thread id [%d]",
                    currentThread.getId(),
                    currentThread.getName(),
                    mainThread.getId()
            )
    );
  }


  /**
   * Logs one line per key. Bundle.get returns any value type, and a null value prints as the word
   * null. A null bundle throws NullPointerException.
   */
  public static void logBundle(String prefix, Bundle bundle) {
    for (String key : bundle.keySet()) {
      Object obj = bundle.get(key);
      log(
              "[" + prefix + "]" +
              "  key [" + key + "]" +
              "  data [" + (obj == null ? "null" : obj.toString()) + "]"
      );
    }
  }


  /**
   * Random type-4 UUID in its 36-character text form; the file-name helpers below use it as a
   * fallback name.
   */
  public static String createUUID() {
    return UUID.randomUUID().toString();
  }


  /**
   * Both null and "" count as empty; a string of only spaces does not.
   */
  public static boolean isStringEmpty(String s) {
    return (s == null) || (s.length() == 0);
  }


  /**
   * Null-safe equality: two nulls are equal, and a null never equals a non-null string.
   */
  public static boolean isStringsEquals(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }


  /**
   * Both sides are lowercased with the default locale before comparing, so the result can depend
   * on the device language for letters whose case mapping is locale-specific.
   */
  public static boolean isStringsEqualsNonCaseSensitive(String s1, String s2) {
    String s1Low = s1 == null ? null : s1.toLowerCase();
    String s2Low = s2 == null ? null : s2.toLowerCase();
    return s1Low == null ? s2Low == null : s1Low.equals(s2Low);
  }


  /**
   * Applies the display density and rounds to the nearest pixel: 10 dp at density 2.625 is 26.25,
   * which becomes 26.
   */
  public static int DPtoPixels(Context context, int dp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics()));
  }

  /**
   * Float overload with no rounding, for sizes that need fractional pixels.
   */
  public static float DPtoPixels(Context context, float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics());
  }

  /**
   * SP also applies the user's font scale: 14 sp at density 3 and font scale 1.15 gives 48.3,
   * which rounds to 48.
   */
  public static int SPtoPixels(Context context, int sp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) sp, context.getResources().getDisplayMetrics()));
  }


  /**
   * Inverse of the dp conversion, ignoring font scale: 300 px at density 2 gives 150 dp.
   */
  public static float PixelsToDP(Context context, float px) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    float dp = px / (displayMetrics.density);
    return dp;
  }

  public static float SPtoPixels(Context context, float sp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
  }


  /**
   * Whole values lose the fraction, so 3.0 becomes "3" and 3.5 stays "3.5". Math.round saturates
   * at the long range, so 1e20 fails the equality test and prints as "1.0E20"; NaN rounds to 0,
   * fails the test and prints "NaN".
   */
  public static String double2string(double d) {
    if (Math.round(d) == d) {
      return String.valueOf(Math.round(d));
    } else {
      return String.valueOf(d);
    }
  }

  /**
   * Base 10 only. Null, blank, non-numeric or out-of-int-range input all give 0, so a result of 0
   * cannot tell a parsed "0" from a failure.
   */
  public static int string2int(String s) {
    try {
      return Integer.parseInt(s, 10);
    } catch (Throwable ex) {
      return 0;
    }
  }

  /**
   * Tries Java's locale-independent syntax first, then the default locale's NumberFormat.
   * NumberFormat reads only the leading number, so "12abc" gives 12; on an English locale "1,234"
   * fails the first parse and gives 1234. Null, or text that neither parser accepts, gives 0.0.
   */
  public static double string2double(String s) {
    try {
      double d = Double.parseDouble(s);
      return d;
    } catch (Exception ex) {
      try {
        double d = NumberFormat.getInstance().parse(s).doubleValue();
        return d;
      } catch (Exception ex2) {
        return 0.0d;
      }
    }
  }


  /**
   * Reads the default display size in pixels through WindowManager; any exception leaves the Point
   * at (0, 0), and the width, height, min and max helpers below then return 0.
   */
  public static Point getDisplaySize(Context context) {
    Point res = new Point();
    try {
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      display.getSize(res);
    } catch (Throwable ex) {
    }
    return res;
  }


  public static int getDisplayWidth(Context context) {
    return getDisplaySize(context).x;
  }

  /**
   * Pixel width divided by density: 1080 px at density 2.625 gives about 411.4 dp.
   */
  public static float getDisplayWidthInDp(Context context) {
    Point p = getDisplaySize(context);
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return p.x / displayMetrics.density;
  }


  public static int getDisplayHeight(Context context) {
    return getDisplaySize(context).y;
  }

  public static float getDisplayHeightInDp(Context context) {
    Point p = getDisplaySize(context);
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return p.y / displayMetrics.density;
  }


  /**
   * Reads the resource configuration, not the display size, so it follows the orientation the
   * resources were loaded for.
   */
  public static boolean isLandscape(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }


  /**
   * Shorter side of the display, independent of rotation: a 1080 x 2340 display gives 1080 in both
   * orientations.
   */
  public static int getDisplayMin(Context context) {
    Point p = getDisplaySize(context);
    return p.x < p.y ? p.x : p.y;
  }


  public static int getDisplayMax(Context context) {
    Point p = getDisplaySize(context);
    return p.x > p.y ? p.x : p.y;
  }


  public static void setFocusAndShowKeyboard(Activity activity, EditText editText) {
    setFocusAndShowKeyboard(activity, editText, false);
  }


  /**
   * Acts only when requestFocus succeeds. It then sets the window's soft-input mode to always
   * visible and toggles the keyboard with SHOW_FORCED. A null activity still moves focus but shows
   * no keyboard.
   */
  public static void setFocusAndShowKeyboard(final Activity activity, final EditText editText, final boolean postDelay) {

    if (editText != null && editText.requestFocus()) {
      if (activity != null) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        }
      }
    }

  }


  /**
   * Hides the keyboard for whichever view holds focus; when no view has focus nothing happens.
   * Exceptions are swallowed.
   */
  public static void hideKeyboard(Activity activity) {

    if (activity != null) {
      try {
        View view = activity.getCurrentFocus();
        if (view != null) {
          hideKeyboard(activity, view);
        }
      } catch (Throwable ex) {
      }
    }

  }


  /**
   * Two independent steps: hide the input method through the view's window token, then, for an
   * Activity, set the window to always-hidden so the keyboard stays down when focus comes back. A
   * null view skips only the first step.
   */
  public static void hideKeyboard(Context context, View view) {

    if (context != null) {
      try {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (context instanceof Activity) {
          ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

      } catch (Throwable ex) {
      }
    }

  }


  /**
   * Hashes s.getBytes() in the platform default charset and writes each byte as two lowercase hex
   * digits, padding 0x0a to "0a", for a 32-character result. Returns "" only when the MD5
   * algorithm is unavailable; a null s throws NullPointerException.
   */
  public static String md5(final String s) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      StringBuilder hexString = new StringBuilder();
      for (byte aMessageDigest : messageDigest) {
        String h = Integer.toHexString(0xFF & aMessageDigest);
        while (h.length() < 2)
          h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();

    } catch (NoSuchAlgorithmException e) {
      printStackTrace(e);
    }
    return "";
  }


  /**
   * Raw 16-byte digest of the same input md5 hashes; null when the algorithm is unavailable.
   */
  public static byte[] md5byteArray(final String s) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();
      return messageDigest;
    } catch (NoSuchAlgorithmException e) {
      printStackTrace(e);
    }
    return null;
  }


  /**
   * versionName followed by versionCode in parentheses; "" when the package lookup fails.
   */
  public static String getBuildNumber(Context context) {
    String result = "";
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      result = pi.versionName + " (" + pi.versionCode + ")";
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return result;
  }


  /**
   * Reads the int versionCode of this package; 0 when the lookup fails.
   */
  public static int getVersionCode(Context context) {
    int result = 0;
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      result = pi.versionCode;
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return result;
  }


  /**
   * The context is not read. The timestamp is printed in the default time zone, so the same build
   * shows different clock times on devices set to different zones.
   */
  public static String getBuildDate(Context context) {
    String result = "";
    try {
      // build time, epoch milliseconds
      result = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(1716538210772L);
    } catch (Exception ex) {
      printStackTrace(ex);
    }

    return result;
  }


  /**
   * Untitled alert that puts the build number and build date on separate lines.
   */
  public static void showVersionInfo(Context context) {
    showAlert(context,
            "",
            "Build number: " + Utils.getBuildNumber(context) + "\t\n" +
                    "Build date: " + Utils.getBuildDate(context)
    );
  }


  public static void showAlert(Context context, String msg) {
    showAlert(context, "", msg);
  }


  /**
   * Message dialog whose single OK button cancels it. AlertDialog needs a context that can host a
   * window, normally an Activity; failures such as a bad window token are swallowed and nothing is
   * shown.
   */
  public static void showAlert(Context context, String title, String msg) {

    try {
      new AlertDialog.Builder(context).
              setTitle(title).
              setMessage(msg).
              setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                }
              }).show();
    } catch (Throwable ex) {
    }
  }


  /**
   * Native heap in use, then the VM's total, free and maximum heap, all in bytes with the locale's
   * grouping separators, such as 12,345,678.
   */
  public static void showMemoryInfo(Context context) {
    Locale l = Locale.getDefault();
    showAlert(
            context,
            "Memory",
            String.format(l, "Native Allocated Memory: %,d\n",
                    Debug.getNativeHeapAllocatedSize()) +
                    "---------------\n" +
                    String.format(l, "VM Heap Size: %,d\n", Runtime.getRuntime().totalMemory()) +
                    String.format(l, "FreeMemory: %,d\n", Runtime.getRuntime().freeMemory()) +
                    String.format(l, "Max VM Heap Size: %,d\n", Runtime.getRuntime().maxMemory())
    );
  }


  /**
   * These four checks return true unconditionally, so any branch guarded by them always takes the
   * newer-platform path; normalizeUrl relies on this.
   */
  public static boolean isAndroid3_0() {
    return true;
  }


  public static boolean isAndroid4_4() {
    return true;
  }


  public static boolean isAndroid5_0() {
    return true;
  }


  public static boolean isAndroid6_0() {
    return true;
  }


  /**
   * Returns phone's physical memory size
   *
   * @param context Context
   * @return memory in bytes
   */
  public static long getPhoneRam(Context context) {

    long totalMemory = 0;

    // totalMemory stays 0 when the ActivityManager service is unavailable.
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      activityManager.getMemoryInfo(mi);
      totalMemory = mi.totalMem;
    }

    return totalMemory;
  }


  /**
   * Set background drawable to view
   *
   * @param view     View to set
   * @param drawable Drawable to set
   */
  public static void setBackgroundForView(View view, Drawable drawable) {
    view.setBackground(drawable);
  }


  /**
   * Determine if the point lies inside the rectangle, borders included
   *
   * @param point Point to check
   * @param rect  Rect to check against
   * @return boolean
   */
  public static boolean ptInRect(Point point, Rect rect) {
    return point.x >= rect.left && point.x <= rect.right &&
            point.y >= rect.top && point.y <= rect.bottom;
  }


  /**
   * Decodes as UTF-8 line by line and appends "\n" after each line, so "\r\n" endings become "\n"
   * and the result ends with a newline even when the input did not. The stream is closed on both
   * paths. On failure, including a null stream, it returns "" and discards any text already read.
   */
  public static String inputStreamToString(InputStream is) {
    try {
      BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      StringBuilder total = new StringBuilder();
      String line;
      while ((line = r.readLine()) != null) {
        total.append(line).append("\n");
      }

      r.close();
      is.close();

      return total.toString();

    } catch (Exception ex) {
      printStackTrace(ex);
      try {
        is.close();
      } catch (Exception ex2) {
      }
    }

    return "";
  }


  /**
   * Returns null when the response has no entity; otherwise the content passes through
   * gzipInputStream, so a gzip body is expanded before it is decoded as UTF-8.
   */
  public static String responseToString(HttpResponse response) throws JSONException, IOException {
    HttpEntity he = response.getEntity();
    if (he == null)
      return null;
    return inputStreamToString(gzipInputStream(he.getContent()));
  }


  /**
   * Request works with GET parameters when they are entered at the end of the link<br>
   *
   * @param link URL string
   * @return String result
   */
  public static String requestGet(String link) {
    return requestGet(link, null);
  }


  /**
   * Request works with GET parameters when they are entered at the end of the link<br>
   *
   * @param link      URL string
   * @param userAgent Custom userAgent
   * @return String result
   */
  public static String requestGet(String link, String userAgent) {
    // Any failure, including an error status that makes getInputStream throw, yields "", which
    // cannot be told apart from an empty body.
    String result = "";

    try {
      HttpURLConnection httpConnection = (HttpURLConnection) new URL(link).openConnection();

      // A null userAgent keeps the connection's default User-Agent header.
      if (userAgent != null) {
        httpConnection.setRequestProperty("User-Agent", userAgent);
      }

      httpConnection.setRequestMethod("GET");
      DataInputStream in = new DataInputStream(httpConnection.getInputStream());

      // inputStreamToString already closes the stream, so the close on the next line is a second
      // close.
      result = inputStreamToString(in);
      in.close();

    } catch (Exception ex) {
      printStackTrace(ex);
    }

    return result;
  }


  /**
   * A Long is narrowed by dropping its high 32 bits, so 4294967297L becomes 1. Strings go through
   * Integer.decode, so "0x1F" is 31 and "010" is octal 8. Other types such as Double, and strings
   * that fail to parse, give 0.
   */
  public static Integer obj2int(Object obj) {
    try {
      if (obj != null) {
        if (obj instanceof Integer) {
          return (Integer) obj;

        } else if (obj instanceof Long) {
          long l = (Long) obj;
          return (int) l;

        } else if (obj instanceof String) {
          return Integer.decode((String) obj);
        }
      }
    } catch (Exception ex) {
    }
    return 0;
  }


  /**
   * Same conversion as the overload above, with defaultValue returned in place of 0 for null,
   * unsupported types and parse failures.
   */
  public static Integer obj2int(Object obj, int defaultValue) {
    try {
      if (obj != null) {
        if (obj instanceof Integer) {
          return (Integer) obj;

        } else if (obj instanceof Long) {
          long l = (Long) obj;
          return (int) l;

        } else if (obj instanceof String) {
          return Integer.decode((String) obj);
        }

      }
    } catch (Exception ex) {
      return defaultValue;
    }
    return defaultValue;
  }


  /**
   * A null map or a missing key gives 0, the second through obj2int(null).
   */
  public static Integer map2int(Map<String, Object> map, String key) {
    if (map == null)
      return 0;
    try {
      return Utils.obj2int(map.get(key));
    } catch (Exception ex) {
      return 0;
    }
  }


  /**
   * A missing key or a null json gives null, while an explicit JSON null comes back as
   * JSONObject.NULL, so callers checking for null see the two cases differently.
   */
  public static Object json2obj(JSONObject json, String key) {
    try {
      Object obj = json.get(key);
      return obj;
    } catch (Exception ex) {
      return null;
    }
  }


  /**
   * getInt handles numbers and numeric strings; if it throws, the value is read as text and passed
   * to Integer.decode, so "0x10" gives 16. Anything else gives 0.
   */
  public static Integer json2int(JSONObject json, String key) {
    try {
      return json.getInt(key);
    } catch (Exception ex) {
      try {
        String s = Utils.json2string(json, key);
        return Integer.decode(s);
      } catch (Exception ex2) {
        return 0;
      }
    }
  }


  /**
   * Same two-step approach as json2int for long values: getLong first, then Long.decode on the
   * text, then 0.
   */
  public static long json2long(JSONObject json, String key) {
    try {
      return json.getLong(key);
    } catch (Exception ex) {
      try {
        String s = Utils.json2string(json, key);
        return Long.decode(s);
      } catch (Exception ex2) {
        return 0;
      }
    }
  }


  /**
   * A missing, null or non-array value gives a new empty JSONArray, so callers can loop without a
   * null check; anything added to it does not reach json.
   */
  public static JSONArray json2jsonArray(JSONObject json, String key) {
    try {
      return json.getJSONArray(key);
    } catch (Exception ex) {
      return new JSONArray();
    }
  }


  /**
   * A missing or non-object value gives a new empty JSONObject, detached from json.
   */
  public static JSONObject json2json(JSONObject json, String key) {
    try {
      return json.getJSONObject(key);
    } catch (Exception ex) {
      return new JSONObject();
    }
  }


  /**
   * An out-of-range index or a non-object element gives a new empty JSONObject.
   */
  public static JSONObject jsonArray2json(JSONArray jsonArray, int index) {
    try {
      return jsonArray.getJSONObject(index);
    } catch (Exception ex) {
      return new JSONObject();
    }
  }


  /**
   * Goes through obj2bool, so true, a non-zero integer and any string other than "", "false" and
   * "0" count as true; JSONObject.NULL is not a handled type and gives false.
   */
  public static boolean json2bool(JSONObject json, String key) {
    try {
      Object obj = json.get(key);
      return obj2bool(obj);
    } catch (Exception ex) {
      return false;
    }
  }


  /**
   * Only Float and String inputs are converted; a Double, an Integer or an unparsable string gives
   * 0.0f.
   */
  public static Float obj2float(Object obj) {
    try {
      if (obj != null) {
        if (obj instanceof Float) {
          return (Float) obj;

        } else if (obj instanceof String) {
          return Float.valueOf((String) obj);
        }
      }
    } catch (Exception ex) {
    }
    return 0.0f;
  }


  /**
   * The broadest numeric converter: Double, Float, Integer and Long are cast, and strings go
   * through string2double with its locale fallback. Any other type gives 0.0.
   */
  public static Double obj2double(Object obj) {
    try {
      if (obj != null) {
        if (obj instanceof Double) {
          return (Double) obj;

        } else if (obj instanceof Float) {
          return (double) ((Float) obj);

        } else if (obj instanceof String) {
          return string2double((String) obj);
        } else if (obj instanceof Integer) {
          return (double) ((Integer) obj);
        } else if (obj instanceof Long) {
          return (double) ((Long) obj);

        }
      }
    } catch (Exception ex) {
    }
    return 0.0d;
  }


  /**
   * A null map or a missing key gives 0.0f; the value itself follows obj2float's narrower rules.
   */
  public static Float map2float(Map<String, Object> map, String key) {
    if (map == null)
      return 0.0f;
    try {

      return Utils.obj2float(map.get(key));

    } catch (Exception ex) {
      return 0.0f;
    }
  }


  /**
   * An Integer is widened, and strings go through Long.decode, which accepts a sign, hex and
   * octal. Double and other types give 0.
   */
  public static Long obj2long(Object obj) {
    try {
      if (obj != null) {
        if (obj instanceof Integer) {
          return ((Integer) obj).longValue();

        } else if (obj instanceof Long) {
          return (Long) obj;

        } else if (obj instanceof String) {
          return Long.decode((String) obj);
        }
      }
    } catch (Exception ex) {
    }
    return 0L;
  }


  /**
   * A Long or a numeric string is read as epoch milliseconds; a formatted date string fails
   * Long.decode. Every failure or unsupported type returns the current time, so a bad value looks
   * like "now".
   */
  public static Date obj2date(Object obj) {
    try {
      if (obj != null) {
        if (obj instanceof Date) {
          return (Date) obj;

        } else if (obj instanceof Long) {
          return new Date((Long) obj);

        } else if (obj instanceof String) {
          return new Date(Long.decode((String) obj));
        }
      }
    } catch (Exception ex) {
    }
    return new Date();
  }


  /**
   * Applies obj2long's rules to map.get(key); a null map gives 0.
   */
  public static Long map2long(Map<String, Object> map, String key) {
    if (map == null)
      return 0L;
    try {

      Object obj = map.get(key);
      if (obj != null) {
        if (obj instanceof Integer) {
          return ((Integer) obj).longValue();

        } else if (obj instanceof Long) {
          return (Long) obj;

        } else if (obj instanceof String) {
          return Long.decode((String) obj);
        }
      }

    } catch (Exception ex) {
    }
    return 0L;
  }


  /**
   * Applies obj2double's rules to map.get(key); a null map gives 0.0.
   */
  public static Double map2double(Map<String, Object> map, String key) {
    if (map == null)
      return 0.0d;
    try {

      Object obj = map.get(key);
      if (obj != null) {
        if (obj instanceof Double) {
          return (Double) obj;

        } else if (obj instanceof Float) {
          return (double) ((Float) obj);

        } else if (obj instanceof String) {
          return string2double((String) obj);
        } else if (obj instanceof Integer) {
          return (double) ((Integer) obj);
        } else if (obj instanceof Long) {
          return (double) ((Long) obj);

        }
      }

    } catch (Exception ex) {
    }
    return 0.0d;
  }


  /**
   * Numbers that org.json parses from text come back as Integer, Long or Double, and obj2double
   * handles all three; a missing key gives 0.0.
   */
  public static Double json2double(JSONObject json, String key) {
    try {
      Object obj = json.get(key);
      return Utils.obj2double(obj);
    } catch (Exception ex) {
      return 0.0d;
    }
  }


  /**
   * "" only when UTF-8 is unsupported; malformed byte sequences are replaced during decoding
   * rather than rejected.
   */
  private static String unicodeFromByteArray(byte[] bytes) {
    try {
      return new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      printStackTrace(e);
      return "";
    }
  }


  /**
   * Handles Integer, String, Double, Long and byte[] (as UTF-8); Float, Boolean and any other
   * object give "" rather than their toString text.
   */
  public static String obj2string(Object obj) {
    if (obj != null) {
      if (obj instanceof Integer) {
        return String.valueOf(obj);
      } else if (obj instanceof String) {
        return (String) obj;
      } else if (obj instanceof Double) {
        return String.valueOf(obj);
      } else if (obj instanceof Long) {
        return Long.toString((Long) obj);
      } else if (obj instanceof byte[]) {
        return unicodeFromByteArray((byte[]) obj);
      }
    }
    return "";
  }


  /**
   * A null map throws inside the try and gives "", as does a missing key.
   */
  public static String map2string(Map<String, Object> map, String key) {
    try {
      return Utils.obj2string(map.get(key));
    } catch (Exception ex) {
      return "";
    }
  }


  /**
   * An explicit JSON null is JSONObject.NULL, which obj2string does not handle, so it gives "".
   */
  public static String json2string(JSONObject json, String key) {
    try {
      return Utils.obj2string(json.get(key));
    } catch (Exception ex) {
      return "";
    }
  }


  /**
   * A missing key gives null, and a value that is not a Map throws ClassCastException at the cast,
   * which is caught and also gives null. The generic key and value types are not checked.
   */
  public static Map<String, Object> map2map(Map<String, Object> map, String key) {
    try {
      Object o = map.get(key);
      if (o != null) {
        return (Map<String, Object>) o;
      }
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return null;
  }


  /**
   * An out-of-range index or a non-Map element gives null.
   */
  public static Map<String, Object> list2map(List list, int index) {
    try {
      Object o = list.get(index);
      if (o != null) {
        return (Map<String, Object>) o;
      }
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return null;
  }


  /**
   * The cast needs an ArrayList in particular; any other List implementation throws and the method
   * returns null.
   */
  public static ArrayList<Object> map2list(Map<String, Object> map, String key) {
    try {
      Object o = map.get(key);
      if (o != null) {
        return (ArrayList<Object>) o;
      }
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return null;
  }


  /**
   * As map2list, but reads a list element by index; an out-of-range index also gives null.
   */
  public static ArrayList<Object> list2list(List list, int index) {
    try {
      Object o = list.get(index);
      if (o != null) {
        return (ArrayList<Object>) o;
      }
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return null;
  }


  /**
   * Expects text in yyyy-MM-dd'T'HH:mm:ss form followed by a five-character offset. The offset is
   * replaced by +0000, so the clock time is read as UTC: a value ending in 10:00:00+0300 is parsed
   * as 10:00 UTC. map2timezone reads the dropped offset. Any failure returns the current time.
   */
  public static long map2timestamp(Map<String, Object> map, String key) {
    try {
      String ts = map2string(map, key);
      ts = ts.substring(0, ts.length() - 5) + "+0000";
      SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
      return simpleDateFormat1.parse(ts).getTime();
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return System.currentTimeMillis();
  }


  /**
   * Reads the last five characters as sign, hours and minutes: "+0530" gives 330 and "-0800" gives
   * -480. Any sign other than '-' counts as positive. Text shorter than five characters or not
   * numeric gives 0.
   */
  public static int map2timezone(Map<String, Object> map, String key) {
    try {
      String s = map2string(map, key);
      int sLen = s.length();
      int minutes = Integer.parseInt(s.substring(sLen - 2));
      int hours = Integer.parseInt(s.substring(sLen - 4, sLen - 2));
      String sign = s.substring(sLen - 5, sLen - 4);
      int ret = hours * 60 + minutes;
      return sign.equals("-") ? (-ret) : ret;
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return 0;
  }


  /**
   * Strings are lowercased and only "", "false" and "0" are false, so "no" and "off" are true. A
   * non-zero Integer or Long is true. Null and other types, Double included, are false.
   */
  public static boolean obj2bool(Object obj) {
    boolean ret = false;
    if (obj != null) {
      if (obj instanceof Boolean) {
        ret = (boolean) obj;

      } else if (obj instanceof Integer) {
        int i = (int) obj;
        ret = (i != 0);

      } else if (obj instanceof Long) {
        long l = (long) obj;
        ret = (l != 0);

      } else if (obj instanceof String) {
        String s = Utils.obj2string(obj).toLowerCase();
        ret = !(s.length() == 0 || s.equals("false") || s.equals("0"));
      }
    }
    return ret;
  }


  public static boolean map2boolean(Map<String, Object> map, String key) {
    return map2bool(map, key);
  }


  /**
   * A null map throws inside the try and gives false.
   */
  public static boolean map2bool(Map<String, Object> map, String key) {
    try {
      Object obj = map.get(key);
      return obj2bool(obj);
    } catch (Exception ex) {
    }
    return false;
  }


  /**
   * The context is not read.
   */
  public static boolean downloadFile(Context context, String url, File path) {
    return downloadFile(url, path);
  }


  /**
   * Names the file after the URL's last path segment, or a bare UUID when there is none; a file of
   * the same name in path is overwritten.
   */
  public static boolean downloadFile(String url, File path) {
    String fileName = getFileNameFromUrl(url, null);
    File file = new File(path, fileName);
    return downloadFileToFile(url, file);
  }


  public static boolean downloadFileToFile(String url, File file) {
    return downloadFileToFile(url, file, null);
  }


  /**
   * Sends a Referer header when one is given, plus any cookies WebView's CookieManager holds for
   * the URL, so a download started from a page keeps its session. Returns true only after the
   * whole body has been copied.
   */
  public static boolean downloadFileToFile(String url, File file, String referer) {
    boolean bRet = false;
    HttpURLConnection urlConnection = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;

    try {
      //{{ network
      urlConnection = (HttpURLConnection) new URL(url).openConnection();

      if (!isStringEmpty(referer)) {
        urlConnection.setRequestProperty("Referer", referer);
      }

      String cookie = CookieManager.getInstance().getCookie(url);
      if (!isStringEmpty(cookie)) {
        urlConnection.setRequestProperty("Cookie", cookie);
      }

      urlConnection.connect();

      int statusCode = urlConnection.getResponseCode();
      // Any status other than 200, 206 and 304 included, returns false; the finally block still
      // closes the streams and disconnects.
      if (statusCode != HttpURLConnection.HTTP_OK)
        return false;

      inputStream = urlConnection.getInputStream();

      //}} network
      //{{ save to file

      outputStream = new FileOutputStream(file);
      // Copies 4 KB at a time until read returns -1 at the end of the body.
      byte[] buff = new byte[4096];
      int len;
      while ((len = inputStream.read(buff)) != -1) {
        outputStream.write(buff, 0, len);
      }
      //}} save to file

      bRet = true;

    } catch (Exception ex) {
      printStackTrace(ex);
    } finally {
      // Output is closed first. If that close throws, the input close is skipped, but disconnect
      // below still runs.
      try {
        if (outputStream != null)
          outputStream.close();
        if (inputStream != null)
          inputStream.close();
      } catch (Exception ex) {
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    return bRet;
  }


  /**
   * Decodes the whole body at full size. Returns null when the body is not a decodable image or on
   * any network error.
   */
  public static Bitmap downloadImage(String url) {
    InputStream input = null;
    Bitmap result = null;
    HttpURLConnection connection = null;

    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setDoInput(true);

      if (connection instanceof HttpsURLConnection) {
        httpsTrustAllCerts((HttpsURLConnection) connection);
      }

      connection.connect();
      input = connection.getInputStream();
      result = BitmapFactory.decodeStream(input);

    } catch (Exception ex) {
      printStackTrace(ex);
    } finally {
      try {
        if (input != null)
          input.close();
      } catch (Exception ex) {
      }
      if (connection != null) {
        connection.disconnect();
      }
    }

    return result;
  }


  /**
   * Splits the header on ';' and uses only the first parameter that starts with filename=, with
   * quotes removed and any path stripped: attachment; filename="a/b.pdf" gives "b.pdf". A value
   * that itself contains '=' splits into more than two parts and gives "". A null header throws
   * NullPointerException.
   */
  public static String getFileNameFromContentDisposition(String s) {
    String fileName = "";
    String[] arr = s.split(";");
    for (String s1 : arr) {
      s1 = s1.trim();
      if (s1.startsWith("filename=")) {
        String[] arr2 = s1.split("=");
        if (arr2.length == 2) {
          fileName = arr2[1];
          fileName = fileName.replace("\"", "").trim();
          fileName = stripPathFromFileName(fileName);
        }
        // Stops at the first filename= parameter even when its value was rejected, so a later one
        // is never tried.
        break;
      }
    }

    return fileName;
  }


  /**
   * Keeps only the text after the last '/' or '\\'; with neither, pos is -1 and the whole name is
   * kept. "." and ".." become "" so the name cannot refer to a directory.
   */
  private static String stripPathFromFileName(String filename) {
    int pos = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
    String name = filename.substring(pos + 1).trim();
    return (name.equals(".") || name.equals("..")) ? "" : name;
  }


  /**
   * Receives a non-null name on the main thread; it can be "" when neither the headers nor the URL
   * supplied one.
   */
  public static interface OnGetFileNameFromUrlListener {
    void result(String filename);
  }


  public static void getFileNameFromUrlAsync(final String url, OnGetFileNameFromUrlListener listener) {
    getFileNameFromUrlAsync(url, null, listener);
  }


  /**
   * Makes an extra request just to read Content-Type and Content-Disposition, on AsyncTask's
   * thread pool, then reports on the main thread. The header name is used first; if it is missing,
   * the URL's last path segment is used and an extension is derived from the content type.
   */
  public static void getFileNameFromUrlAsync(final String url, final String referer, final OnGetFileNameFromUrlListener listener) {
    new AsyncTask<Void, Void, Void>() {

      // Written in doInBackground and read in onPostExecute; AsyncTask's ordering of the two calls
      // makes the background write visible on the main thread.
      private String mFileName = null;


      @Override
      protected Void doInBackground(Void... args) {

        String ext = "";
        String contentType = "";
        HttpURLConnection connection = null;
        try {
          connection = (HttpURLConnection) new URL(url).openConnection();

          if (!isStringEmpty(referer)) {
            connection.setRequestProperty("referer", referer);
          }

          connection.connect();
          connection.setInstanceFollowRedirects(false);

          contentType = connection.getContentType();

          String contentDisposition = connection.getHeaderField("Content-Disposition");
          // Takes everything after the first filename=, so any parameters that follow stay in the
          // name. A missing header throws NullPointerException and a header without filename=
          // throws an index error; both are caught and leave mFileName null.
          String filename = contentDisposition.split("filename=")[1];
          filename = filename.replace("filename=", "").replace("\"", "").trim();
          mFileName = stripPathFromFileName(filename);

        } catch (Exception ex) {
          printStackTrace(ex);
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }

        // Fallback: the URL's name gets an extension only when it has no dot. A path ending in
        // report with type application/pdf gives "report.pdf"; an empty name with "text/html;
        // charset=utf-8" gives a UUID plus ".html". An unknown type leaves ext empty, giving a
        // trailing dot such as "report.".
        if (isStringEmpty(mFileName)) {
          mFileName = getFileNameFromUrlInt(url);
          if (!mFileName.contains(".") && !isStringEmpty(contentType)) {
            String mimeExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            if (isStringEmpty(mimeExt)) {
              if (contentType.startsWith("text/html")) {
                ext = "html";
              }
            } else {
              ext = mimeExt;
            }
            if (isStringEmpty(mFileName)) {
              mFileName = createUUID() + "." + ext;
            } else {
              mFileName = mFileName + "." + ext;
            }

          }

        }

        return null;
      }


      // Same signature as AsyncTask.onPostExecute, so it overrides it and runs on the main thread;
      // the listener must not be null.
      protected void onPostExecute(Void result) {
        listener.result(mFileName);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }


  /**
   * URL.getFile includes the query, so the segment after the last '/' can carry "?x=1";
   * getValidFileName then cuts at '?': a URL ending in /dir/file.txt?x=1 gives "file.txt", and one
   * ending in "/" gives "". A malformed URL leaves "".
   */
  private static String getFileNameFromUrlInt(String link) {
    String fileName = "";
    try {
      URL url = new URL(link);
      fileName = url.getFile();
    } catch (Exception ex) {
    }

    int pos = fileName.lastIndexOf("/");
    fileName = (pos >= 0) ? fileName.substring(pos + 1) : "";
    fileName = isStringsEquals(fileName, "/") ? "" : fileName;

    fileName = getValidFileName(fileName);

    return fileName;
  }


  private static String getValidFileName(String filename) {

    if (isStringEmpty(filename))
      return "";

    // the name is cut at the first invalid character
    String invalidChars = "|\\?*<\":>+[]/'";
    // Checking each invalid character in turn and cutting at its first position leaves the text
    // before the earliest invalid character: "a:b?c" gives "a", and a name that starts with one
    // becomes "".
    try {
      for (int i = 0; i < invalidChars.length(); i++) {
        char c = invalidChars.charAt(i);
        int pos = filename.indexOf(c);
        if (pos >= 0) {
          filename = filename.substring(0, pos);
          if (filename.length() == 0)
            return "";
        }
      }
    } catch (Exception ex) {
    }

    if (filename.equals(".") || filename.equals(".."))
      return "";

    return filename;
  }


  /**
   * The suffix is added only to the UUID fallback, never to a name taken from the URL: suffix
   * "jpg" gives a UUID followed by ".jpg".
   */
  public static String getFileNameFromUrl(String url, String suffix) {
    String fileName = getFileNameFromUrlInt(url);

    if (isStringEmpty(fileName)) {
      if (isStringEmpty(suffix)) {
        fileName = createUUID();
      } else {
        fileName = createUUID() + "." + suffix;
      }
    }

    return fileName;
  }


  /**
   * Any failure, such as a missing service, is swallowed and the clipboard keeps its old content.
   */
  public static void copyTextToClipboard(Context context, String label, String value) {
    try {
      ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(label, value);
      if (clipboard != null) {
        clipboard.setPrimaryClip(clip);
      }
    } catch (Throwable ex) {
    }
  }


  /**
   * True only when an active network reports both available and connected; this reflects the link
   * state, not whether a particular server can be reached.
   */
  public static boolean isInet(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = (cm != null) ? cm.getActiveNetworkInfo() : null;
    return activeNetwork != null &&
            activeNetwork.isAvailable() &&
            activeNetwork.isConnected();
  }


  /**
   * title is a string resource id used as the chooser heading; subject and text go into the
   * standard send extras as plain text.
   */
  public static void shareIntent(Context context, String subject, String text, int title) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    Intent i = Intent.createChooser(shareIntent, context.getString(title));
    context.startActivity(i);
  }


  /**
   * Moves the shared calendar to now plus daysFromToday (negative means past), saves that day of
   * year and year, then loads date and compares both fields. This compares calendar days in the
   * default time zone, not 24-hour spans: 23:59 yesterday and 00:01 today are one day apart.
   * Comparing the year as well keeps the first day of a year from matching the last day of
   * another.
   */
  public static boolean isDayBefore(Date date, int daysFromToday) {
    mCalendar.setTime(new Date());
    mCalendar.add(Calendar.DATE, daysFromToday);
    int targetDayOfYear = mCalendar.get(Calendar.DAY_OF_YEAR);
    int targetYear = mCalendar.get(Calendar.YEAR);
    mCalendar.setTime(date);
    return (mCalendar.get(Calendar.DAY_OF_YEAR) == targetDayOfYear &&
            mCalendar.get(Calendar.YEAR) == targetYear);
  }


  /**
   * Positive for past dates. Integer division truncates toward zero, so 47 hours ago gives 1 and
   * 23 hours ahead gives 0. It counts elapsed 24-hour spans, unlike the calendar-day checks.
   */
  public static long getDaysFromToday(Date date) {
    long dt1 = (new Date()).getTime();
    long dt2 = date.getTime();
    long days = (dt1 - dt2) / MILLIS_IN_DAY;

    return days;
  }


  /**
   * True only for the calendar day two days back, not for any earlier date.
   */
  public static boolean isBeforeYesterday(Date date) {
    return isDayBefore(date, -2);
  }


  public static boolean isYesterday(Date date) {
    return isDayBefore(date, -1);
  }


  public static boolean isToday(Date date) {
    return isDayBefore(date, 0);
  }


  public static boolean isToday(long dt) {
    return isDayBefore(new Date(dt), 0);
  }


  /**
   * Uses its own Calendar, not the shared mCalendar, so it does not disturb isDayBefore.
   */
  public static boolean isCurrentYear(Date date) {

    Calendar cal = Calendar.getInstance();
    int currentYear = cal.get(Calendar.YEAR);
    cal.setTime(date);
    int entryYear = cal.get(Calendar.YEAR);
    return (entryYear == currentYear);
  }


  /**
   * Looks up the platform's status_bar_height dimension by name; when the lookup gives no id the
   * result is 0.
   */
  public static int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }


  /**
   * Writes the raw bytes of a Parcel, which bundleFromFile reads back; every value in the bundle
   * must be parcelable. An existing file at filename is overwritten and errors are swallowed.
   */
  public static void bundleToFile(Bundle bundle, String filename) {
    Parcel parcel = Parcel.obtain();
    try {
      bundle.writeToParcel(parcel, 0);
      OutputStream os = new BufferedOutputStream(new FileOutputStream(filename));
      try {
        os.write(parcel.marshall());
        os.flush();
      } finally {
        os.close();
      }

    } catch (Exception ex) {
      printStackTrace(ex);
    } finally {
      // Returns the Parcel to the pool on every path, including after an exception.
      parcel.recycle();
    }
  }


  /**
   * A missing file gives null straight away; the finally block still recycles the parcel. The file
   * is read with a single read call into an array sized from its length, and any error gives null.
   */
  public static Bundle bundleFromFile(String filename) {
    Parcel parcel = Parcel.obtain();
    Bundle res = null;
    try {

      File f = new File(filename);

      if (!f.exists())
        return null;

      FileInputStream is = new FileInputStream(f);
      byte[] bb = new byte[(int) f.length()];
      try {
        is.read(bb);
      } finally {
        is.close();
      }

      parcel.unmarshall(bb, 0, bb.length);
      // unmarshall leaves the position at the end of the data, so it must be rewound to 0 or
      // readBundle would read nothing.
      parcel.setDataPosition(0);

      res = parcel.readBundle();

    } catch (Exception ex) {
      printStackTrace(ex);
    } finally {
      parcel.recycle();
    }

    return res;
  }


  /**
   * -1, 0 or 1 in the same sense as Long.compare.
   */
  public static int compare(long i1, long i2) {
    return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
  }


  /**
   * Follows the same pattern; a NaN on either side fails both tests and returns 1.
   */
  public static int compareDouble(double i1, double i2) {
    return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
  }


  public static int compareInt(int i1, int i2) {
    return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
  }


  public static int compareLong(long i1, long i2) {
    return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
  }


  /**
   * Nulls sort before every non-null string, and two nulls are equal.
   */
  public static int compareString(String str1, String str2) {
    if (str1 == null && str2 != null) {
      return -1;
    } else if (str1 != null && str2 == null) {
      return 1;
    } else if (str1 == null) {
      return 0;
    } else {
      return str1.compareTo(str2);
    }
  }


  public static int compareStringIgnoreCase(String str1, String str2) {
    if (str1 == null && str2 != null) {
      return -1;
    } else if (str1 != null && str2 == null) {
      return 1;
    } else if (str1 == null) {
      return 0;
    } else {
      return str1.compareToIgnoreCase(str2);
    }
  }


  /**
   * A null date becomes Long.MIN_VALUE, so it sorts before every real date and equals another
   * null.
   */
  public static int compareDate(Date date1, Date date2) {
    long t1 = (date1 == null) ? Long.MIN_VALUE : date1.getTime();
    long t2 = (date2 == null) ? Long.MIN_VALUE : date2.getTime();
    return Utils.compareLong(t1, t2);
  }


  /**
   * Masks out the screen size bits; an undefined size (0) also falls at or below SMALL and counts
   * as small.
   */
  public static boolean isSmall(Context context) {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            <= Configuration.SCREENLAYOUT_SIZE_SMALL;
  }


  /**
   * True for LARGE and XLARGE screens.
   */
  public static boolean isTablet(Context context) {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }


  public static boolean isTabletBig(Context context) {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }


  /**
   * Marks, peeks at two bytes and resets, so the returned stream starts at the first byte either
   * way. GZIP_MAGIC is compared low byte first because gzip files begin with 0x1f then 0x8b. A
   * stream shorter than two bytes leaves zeros in magic and comes back unwrapped.
   */
  public static InputStream gzipInputStream(InputStream is) {

    BufferedInputStream bis = new BufferedInputStream(is);

    try {
      bis.mark(2);
      byte[] magic = new byte[2];
      bis.read(magic);
      bis.reset();

      if (magic[0] == (byte) (GZIPInputStream.GZIP_MAGIC) &&
              magic[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)) {
        return new GZIPInputStream(bis);
      }

    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return bis;
  }


  /**
   * Depth-first: children are deleted before their directory, since File.delete removes only empty
   * directories. listFiles returns null on an I/O error, which throws NullPointerException to the
   * caller. Delete results are not checked.
   */
  public static void deleteDirectoryTree(File directory) {
    if (directory.isDirectory()) {
      for (File child : directory.listFiles()) {
        deleteDirectoryTree(child);
      }
    }

    directory.delete();
  }


  /**
   * Sets a 12 dp left padding and keeps the other three sides.
   */
  public static void fixCheckBox(Context context, CheckBox checkBox) {
    int left = Utils.DPtoPixels(context, 12);
    checkBox.setPadding(left, checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
  }


  public static void setWallpaper(Context context, String url) {
    setWallpaper(context, url, null);
  }


  /**
   * p > 0 excludes a leading dot, so ".hidden" gives "" while "a.tar.gz" gives "gz"; null gives
   * "".
   */
  public static String getFileExt(String filename) {
    if (filename != null) {
      int p = filename.lastIndexOf(".");
      if (p > 0) {
        return filename.substring(p + 1);
      }
    }
    return "";
  }


  /**
   * Streams the response body straight into WallpaperManager.setStream on a pool thread, without
   * buffering it into a Bitmap. The nested finally blocks close the stream and then disconnect,
   * even when setStream throws.
   */
  public static void setWallpaper(final Context context, final String url, final OnSetWallpaperResultListener listener) {

    new AsyncTask<Void, Void, Void>() {

      // Set on the background thread and read in onPostExecute on the main thread.
      private boolean mIsOk = false;

      @Override
      protected Void doInBackground(Void... arg0) {
        try {

          WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
          HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
          try {
            urlConnection.setRequestMethod("GET");
            DataInputStream in = new DataInputStream(urlConnection.getInputStream());

            try {
              wallpaperManager.setStream(in);
            } finally {
              in.close();
            }
          } finally {
            urlConnection.disconnect();
          }

          mIsOk = true;

        } catch (Exception e) {
          printStackTrace(e);
        }

        return null;
      }


      protected void onPostExecute(Void result) {
        if (listener != null)
          listener.onResult(mIsOk);
      }

    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

  }


  /**
   * Checks in order: both arguments non-null, source exists and is not a directory, canonical
   * paths differ (so the same file under another path is refused), the destination's parent exists
   * or can be created, and an existing destination is writable. Then doCopyFile overwrites the
   * destination.
   */
  public static void copyFile(File srcFile, File destFile) throws IOException {
    if (srcFile == null) {
      throw new NullPointerException("Source must not be null");
    }
    if (destFile == null) {
      throw new NullPointerException("Destination must not be null");
    }
    if (srcFile.exists() == false) {
      throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
    }
    if (srcFile.isDirectory()) {
      throw new IOException("Source '" + srcFile + "' exists but is a directory");
    }
    if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
      throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
    }
    File parentFile = destFile.getParentFile();
    if (parentFile != null) {
      // mkdirs returns false when the directory already exists, so the isDirectory test keeps that
      // case from being an error.
      if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
        throw new IOException("Destination '" + parentFile + "' directory cannot be created");
      }
    }
    if (destFile.exists() && destFile.canWrite() == false) {
      throw new IOException("Destination '" + destFile + "' exists but is read-only");
    }
    doCopyFile(srcFile, destFile);
  }


  /**
   * Copies in 10 KB blocks until read returns 0 or less; the nested finally blocks close the
   * output and then the input even when a write fails. Does no checks of its own; copyFile is the
   * validating entry point.
   */
  public static void doCopyFile(File srcFile, File destFile) throws IOException {

    InputStream in = new FileInputStream(srcFile);
    try {
      OutputStream out = new FileOutputStream(destFile);
      try {
        byte[] buf = new byte[1024 * 10];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }


  // Does nothing: the connection keeps the default certificate and host name checks.
  public static void httpsTrustAllCerts(HttpsURLConnection urlConnection) throws Exception {
  }


  /**
   * Compares the default locale's language with four codes; getUnits uses the result to switch to
   * three plural forms.
   */
  public static boolean isRussianLocale() {
    Locale l = Locale.getDefault();
    String lang = l.getLanguage();
    return isStringsEquals(lang, "ru") || isStringsEquals(lang, "be") ||
            isStringsEquals(lang, "kk") || isStringsEquals(lang, "uk");
  }


  /**
   * array is a string-array resource. With the locale check true and three entries, 10 to 20 take
   * the third form, and otherwise the last digit decides: 21 takes the first, 23 the second, 25
   * the third. Otherwise only two forms are used: counts above 1 take the second, so 0 and 1 take
   * the first.
   */
  public static String getUnits(Context context, int array, int count) {
    String[] dt = context.getResources().getStringArray(array);

    String s;
    if (isRussianLocale() && dt.length == 3) {
      if (count >= 10 && count <= 20) {
        s = dt[2];
      } else {
        int c2 = count % 10;
        if (c2 == 1) {
          s = dt[0];
        } else if (c2 == 2 || c2 == 3 || c2 == 4) {
          s = dt[1];
        } else {
          s = dt[2];
        }
      }
    } else {
      s = (count > 1) ? dt[1] : dt[0];
    }

    return s;
  }


  /**
   * Subtracts the years, then one more when this year's birthday has not come yet; months are
   * compared 0-based from both calendars. With a year difference of 30, today on day 10 and the
   * birthday on day 15 of the same month, the result is 29. A birthday in the future gives 0.
   */
  public static int getAge(DateTime birthday) {
    GregorianCalendar today = new GregorianCalendar();
    int currentYear = today.get(Calendar.YEAR);
    int currentMonth = today.get(Calendar.MONTH);
    int currentDay = today.get(Calendar.DATE);

    GregorianCalendar birthDate = new GregorianCalendar();
    birthDate.set(birthday.getYear(), birthday.getMonthOfYear() - 1, birthday.getDayOfMonth());
    int birthDateYear = birthDate.get(Calendar.YEAR);
    int birthDateMonth = birthDate.get(Calendar.MONTH);
    int birthDateDay = birthDate.get(Calendar.DATE);

    int age = currentYear - birthDateYear;
    if ((currentMonth < birthDateMonth) || ((currentMonth == birthDateMonth && (currentDay < birthDateDay)))) {
      age--;
    }
    age = (age < 0) ? 0 : age;
    return age;
  }


  /**
   * For each signing certificate, hashes its bytes with "SHA", which the JCA resolves to SHA-1,
   * then Base64-encodes with DEFAULT flags, which already ends each entry with a newline before
   * another "\n" is added. Failure returns "".
   */
  public static String getFacebookKeyHash(Context context) {
    StringBuilder sb = new StringBuilder();
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT)).append("\n");
      }
    } catch (Exception ex) {
      printStackTrace(ex);
    }

    return sb.toString();
  }


  /**
   * arr holds unit labels indexed by powers of 1024, with arr[0] for bytes: 500 gives "500 " plus
   * arr[0], 5000 gives exponent 1 and "4.9 " plus arr[1], in the default locale. When arr is too
   * short for the exponent the index error is caught and "<size> bytes" is returned.
   */
  public static String printableByteCount(long size, String[] arr) {
    try {
      long unit = 1024;
      if (size < unit) {
        return size + " " + arr[0];
      }
      int exp = (int) (Math.log(size) / Math.log(unit));
      String result = String.format(Locale.getDefault(),
              "%.1f %s",
              size / Math.pow(unit, exp),
              arr[exp]
      );
      return result;
    } catch (Exception ex) {
      printStackTrace(ex);
    }
    return size + " bytes";
  }


  /**
   * Ids of 0 or less suppress the matching toast.
   */
  public static void downloadFileWithDownloadManager(Context context,
                                                     String url,
                                                     int textToastOk,
                                                     int textToastError) {
    downloadFileWithDownloadManager(context, url, null, null, textToastOk, textToastError);
  }


  /**
   * First resolves a file name through getFileNameFromUrlAsync, which sends its own request, then
   * enqueues the real download into the public Downloads folder from the main-thread callback. The
   * success toast confirms the download was queued, not that it finished.
   */
  public static void downloadFileWithDownloadManager(final Context context,
                                                     final String url,
                                                     final String referer,
                                                     final String mimeType,
                                                     final int textToastOk,
                                                     final int textToastError) {

    getFileNameFromUrlAsync(url,
            referer,
            new Utils.OnGetFileNameFromUrlListener() {
              @Override
              public void result(String filename) {

                if (Utils.isStringEmpty(filename))
                  filename = Utils.createUUID();

                try {

                  Uri uri = Uri.parse(url);
                  DownloadManager.Request request = new DownloadManager.Request(uri);
                  request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                  request.setVisibleInDownloadsUi(true);
                  request.allowScanningByMediaScanner();

                  if (!Utils.isStringEmpty(referer)) {
                    request.addRequestHeader("referrer", referer);
                  }

                  if (!Utils.isStringEmpty(mimeType)) {
                    request.setMimeType(mimeType);
                  }

                  request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                  try {
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (!Utils.isStringEmpty(cookie)) {
                      request.addRequestHeader("Cookie", cookie);
                    }
                  } catch (Throwable ex) {
                    Utils.printStackTrace(ex);
                  }

                  DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                  // enqueue only queues the request and DownloadManager does the transfer. If the
                  // service is missing, the NullPointerException is caught and the error toast
                  // shows.
                  downloadManager.enqueue(request);

                  if (textToastOk > 0) {
                    Toast.makeText(context, textToastOk, Toast.LENGTH_LONG).show();
                  }
                } catch (Throwable ex) {
                  if (textToastError > 0) {
                    Toast.makeText(context, textToastError, Toast.LENGTH_LONG).show();
                  }

                  Utils.printStackTrace(ex);
                }


              }
            });

  }


  /**
   * h, s and l are each in 0..1, with h a fraction of a full turn. Chroma c = (1 - |2l - 1|) * s,
   * h3 is the hue sector from 0 to 6, h5 is h3 mod 2, and x = c * (1 - |h5 - 1|). The sector picks
   * the order of c, x and 0, then m = l - c/2 is added. For h = 0, s = 1, l = 0.5: c = 1, x = 0,
   * giving 0xFFFF0000; h = 1/3 gives 0xFF00FF00.
   */
  public static int hslToRgb(float h, float s, float l) {

    float c = (1.0f - Math.abs(2.0f * l - 1.0f)) * s;

    float h2 = h * 360.0f;
    float h3 = h2 / 60.0f;
    float h5 = (h3 >= 4 ? h3 - 4 : h3 >= 2 ? h3 - 2 : h3);
    float h6 = Math.abs(h5 - 1.0f);
    float h7 = 1.0f - h6;
    float x = c * h7;

    float r;
    float g;
    float b;
    if (h3 < 1) {
      r = c;
      g = x;
      b = 0.0f;

    } else if (h3 < 2) {
      r = x;
      g = c;
      b = 0.0f;

    } else if (h3 < 3) {
      r = 0.0f;
      g = c;
      b = x;

    } else if (h3 < 4) {
      r = 0.0f;
      g = x;
      b = c;

    } else if (h3 < 5) {
      r = x;
      g = 0.0f;
      b = c;

    } else {
      r = c;
      g = 0.0f;
      b = x;

    }

    float m = l - 0.5f * c;
    float r1 = r + m;
    float g1 = g + m;
    float b1 = b + m;
    // Scales each channel to 0..255 with rounding; inputs outside 0..1 are not clamped, and alpha
    // is always 0xFF.
    int ir = (int) (r1 * 255 + 0.5f);
    int ig = (int) (g1 * 255 + 0.5f);
    int ib = (int) (b1 * 255 + 0.5f);
    int ir2 = (ir << 16);
    int ig2 = (ig << 8);
    int ia = 0xff;
    int ia2 = (ia << 24);
    return ir2 | ig2 | ib | ia2;
  }


  /**
   * Null stays null, and a separator is added only when missing, so "a" becomes "a/" on a platform
   * whose separator is "/".
   */
  public static String addSeparatorToPath(String pathname) {
    if (pathname == null)
      return null;
    return pathname.endsWith(File.separator) ? pathname : pathname + File.separator;
  }


  /**
   * Any exception, NameNotFoundException included, counts as not installed.
   */
  public static boolean isAppInstalled(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    try {
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (Exception e) {
      return false;
    }
  }


  /**
   * Empty body: exceptions reported through this method anywhere in the class are discarded.
   */
  public static void printStackTrace(Throwable ex) {
  }


  /**
   * Empty body, so log(prefix, message), logRect, logBundle and the other log helpers only build
   * strings.
   */
  public static void log(String message) {
  }


  public static void logLong(String message) {
  }


  public static void logLong(String prefix, String message) {
  }


  public static void logLongString(String message) {
  }


  /**
   * Keeps the last two host labels, or three when the second-to-last is "com": a.b.com.cc gives
   * b.com.cc and a.b.c gives b.c. Hosts with fewer than three labels are returned as they are. A
   * URI without a host throws on split and gives "".
   */
  public static String getTopLevelDomain(String url) {
    try {
      URI uri = new URI(url);
      String domain = uri.getHost();
      String[] parts = domain.split("\\.");
      int count = parts.length;
      if (count < 3) {
        return domain;
      }

      if (isStringsEquals(parts[count - 2], "com")) {
        domain = parts[count - 3] + "." + parts[count - 2] + "." + parts[count - 1];
      } else {
        domain = parts[count - 2] + "." + parts[count - 1];
      }

      return domain;
    } catch (Exception ex) {
      printStackTrace(ex);
    }

    return "";
  }


  public static int getColorAccent(Context context) {
    return getColor(context, R.attr.colorAccent);
  }


  public static int getColorPrimary(Context context) {
    return getColor(context, R.attr.colorPrimary);
  }


  /**
   * The style passed is a new TypedValue's data field, 0, so the attribute resolves against the
   * context's theme only. A missing attribute gives color 0. The TypedArray is recycled after
   * reading.
   */
  private static int getColor(Context context, int res) {
    TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[]{res});
    int color = a.getColor(0, 0);
    a.recycle();
    return color;
  }


  /**
   * Uppercases only the first character, using the default locale; an empty string throws
   * StringIndexOutOfBoundsException.
   */
  private static String toProperCase(String s) {
    return s.substring(0, 1).toUpperCase() + s.substring(1);
  }


  /**
   * Splits on '_' and capitalises each segment after the first without lowering the rest:
   * "user_name_id" becomes "userNameId" and "USER_NAME" becomes "USERNAME". Two underscores in a
   * row make an empty segment, and toProperCase throws on it.
   */
  public static String upperCase2camelCase(String v) {
    String[] arr = v.split("_");
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < arr.length; i++) {
      String less = arr[i];
      builder.append((i == 0) ? less : toProperCase(less));
    }
    return builder.toString();
  }


  /**
   * Anything other than an ASCII digit, an ASCII lowercase letter or '_' counts, so uppercase
   * letters are the usual delimiters.
   */
  private static boolean isDelimChar(char value) {
    return ((value < '0' || value > '9') && (value < 'a' || value > 'z') && (value != '_'));
  }


  public static String camelCase2upperCase(String v) {

    ArrayList<Integer> delims = new ArrayList<>();
    for (int i = 0; i < v.length(); i++) {
      char ch = v.charAt(i);
      if (isDelimChar(ch)) {
        delims.add(i);
      }
    }

    // runs of consecutive delimiters get a single separator
    try {
      // Within a run of adjacent delimiter positions only the first and the last are kept, the
      // last starting the next word: "getURLValue" has positions 3, 4, 5, 6 and keeps 3 and 6. A
      // run of three or more that reaches the end of the string keeps only its first, so "getABC"
      // keeps 3.
      int prev_delim = Integer.MIN_VALUE;
      int indicesToRemoveStart = -1;

      for (int i = 0; i < delims.size(); i++) {
        int delimIndex = delims.get(i);

        int k = 0;
        if (indicesToRemoveStart != -1) {
          if (delimIndex != prev_delim + 1) {
            k = i - 2 - indicesToRemoveStart;
          } else {
            if ((delimIndex == v.length() - 1)) {
              k = i - indicesToRemoveStart;
            } else if (i == delims.size() - 1) {
              k = i - 1 - indicesToRemoveStart;
            }
          }

        } else {
          if (delimIndex == prev_delim + 1) {
            indicesToRemoveStart = i - 1;
          }
        }

        if (k > 0) {
          for (int g = 0; g < k; g++) {
            int indexToRemove = indicesToRemoveStart + 1;
            delims.remove(indexToRemove);
            i--;
          }
          indicesToRemoveStart = -1;
        }
        prev_delim = delimIndex;
      }
    } catch (Exception ex) {
      printStackTrace(ex);
    }

    // Inserting from the highest index down keeps the lower positions valid; position 0 is skipped
    // so a leading capital gets no underscore. "userNameId" becomes "user_Name_Id" and then
    // "user_name_id".
    StringBuilder builder = new StringBuilder(v);
    for (int i = delims.size() - 1; i >= 0; i--) {
      int delimIndex = delims.get(i);
      if (delimIndex > 0) {
        builder.insert(delimIndex, "_");
      }
    }

    return builder.toString().toLowerCase();
  }


  /**
   * ACTION_DIAL opens the dialer with the number filled in and places no call; a failure such as a
   * missing dialer app is ignored.
   */
  public static void dial(Context context, String phoneNumber) {
    try {
      Intent intent = new Intent(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + phoneNumber));
      context.startActivity(intent);
    } catch (Exception ex) {
    }
  }


  /**
   * Writes a JPEG at quality 70 under a fixed name in the public Downloads folder, so each call
   * overwrites the previous file; errors are swallowed.
   */
  public static void saveBitmapToDownloads(Bitmap bm) {
    try {
      File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      File file = new File(path, "qweqwe.jpg");
      FileOutputStream fos = new FileOutputStream(file);
      try {
        bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
      } finally {
        fos.close();
      }
    } catch (Exception ex) {
      printStackTrace(ex);
    }
  }


  /**
   * '&' is replaced first so the ampersands in the entities added afterwards are not escaped
   * again: "a<b" becomes "a&lt;b". Null gives "".
   */
  public static String escapeXmlString(String xml) {
    if (xml == null)
      return "";
    return xml.replaceAll("&", "&amp;").
            replaceAll("<", "&lt;").
            replaceAll(">", "&gt;").
            replaceAll("\"", "&quot;").
            replaceAll("'", "&apos;");
  }


  /**
   * "&amp;" is decoded last so "&amp;lt;" becomes "&lt;" rather than "<".
   */
  public static String unescapeXmlString(String xml) {
    if (xml == null)
      return "";
    return xml.replaceAll("&lt;", "<").
            replaceAll("&gt;", ">").
            replaceAll("&quot;", "\"").
            replaceAll("&apos;", "\'").
            replaceAll("&amp;", "&");
  }


  /**
   * Left-pads with zeros to leadingZeros characters: (7, 3) gives "007"; strings already that long
   * are unchanged.
   */
  public static String int2str(int value, int leadingZeros) {
    String s = Integer.toString(value);
    int l = leadingZeros - s.length();
    if (l > 0) {
      switch (l) {
        case 1:
          s = '0' + s;
          break;

        case 2:
          s = "00" + s;
          break;

        default:
          while (s.length() < leadingZeros) {
            s = '0' + s;
          }
          break;
      }
    }

    return s;
  }


  /**
   * Private preferences file under a fixed name, shared by every caller in the app.
   */
  public static SharedPreferences getNonsyncPrefs(Context context) {
    return context.getSharedPreferences("non_sync_prefs", Context.MODE_PRIVATE);
  }


  /**
   * MimeTypeMap takes the extension from the URL and maps it; an unknown or missing extension
   * gives null.
   */
  public static String getMimeTypeByUrl(String url) {
    String type = null;
    String ext = MimeTypeMap.getFileExtensionFromUrl(url);
    if (ext != null) {
      type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
    return type;
  }


  /**
   * Lines are joined with no separator, so the asset's line breaks are lost. Any failure gives "".
   */
  public static String assets2string(Context context, String fileName) {
    try {
      StringBuilder buf = new StringBuilder();
      InputStream inputStream = context.getAssets().open(fileName);
      BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      String str;
      while ((str = in.readLine()) != null) {
        buf.append(str);
      }
      in.close();
      return buf.toString();
    } catch (Throwable ex) {
      printStackTrace(ex);
    }
    return "";
  }


  /**
   * Unwraps at most one level: returns the context if it is an Activity, otherwise its direct base
   * if that is one, otherwise the original context.
   */
  public static Context getBaseContext(Context context) {
    if (context instanceof Activity) {
      return context;
    }

    if (context instanceof ContextWrapper) {
      Context baseContext = ((ContextWrapper) context).getBaseContext();
      if (baseContext instanceof Activity) {
        return baseContext;
      }
    }

    return context;
  }


  /**
   * A view's context can be a wrapper such as a ContextThemeWrapper around its Activity;
   * getBaseContext unwraps one level of it.
   */
  public static Context getContext(View view) {
    return getBaseContext(view.getContext());
  }


  /**
   * The span covers the text present now; a later setText on the view replaces it without the
   * underline.
   */
  public static void setTextViewUnderline(TextView textView) {
    SpannableString content = new SpannableString(textView.getText());
    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    textView.setText(content);
  }


  /**
   * Parses the part after the first '?', or the whole string when there is none. Each pair splits
   * at its first '='; a pair without '=' throws and is skipped, and a repeated name keeps its last
   * value. "p?a=1&b=x%20y" gives a=1 and b="x y".
   */
  public static Map<String, String> parseUrlParams(String url) {
    Map<String, String> map = new HashMap<>();
    String[] arr = url.split("\\?");
    String s = (arr.length > 1) ? arr[1] : url;

    arr = s.split("&");
    for (String s1 : arr) {
      try {
        int p = s1.indexOf("=");
        String name = URLDecoder.decode(s1.substring(0, p), "UTF-8");
        String value = URLDecoder.decode(s1.substring(p + 1), "UTF-8");
        map.put(name, value);
      } catch (Exception ex) {
        printStackTrace(ex);
      }
    }

    return map;
  }


  public static void showToast(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }


  public static void showToastLong(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
  }


  public static void showToast(Context context, int text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }


  /**
   * Shallow copy: nested objects and arrays are shared between src and dst, and existing keys in
   * dst are overwritten.
   */
  public static void copyJson2Json(JSONObject src, JSONObject dst) {
    Iterator<String> iterator = src.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      try {
        Object value = src.get(key);
        dst.put(key, value);

      } catch (Exception ex) {
        printStackTrace(ex);
      }
    }
  }


  /**
   * A network id of -1 means Wi-Fi is on but not associated, so that case returns false.
   */
  public static boolean isWifi(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    return (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getNetworkId() != -1);
  }


  /**
   * Registering a null receiver for the sticky battery broadcast returns its last value without
   * keeping a registration. True when the status is charging or the plug is USB or AC.
   */
  public static boolean isCharged(Context context) {
    Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    boolean isCharged = false;
    if (intent != null) {
      int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
      isCharged = status == BatteryManager.BATTERY_STATUS_CHARGING;
      int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
      isCharged |= plugged == BatteryManager.BATTERY_PLUGGED_USB;
      isCharged |= plugged == BatteryManager.BATTERY_PLUGGED_AC;
    }

    return isCharged;
  }


  /**
   * Form-style encoding of the whole string: spaces become '+' and '/' becomes %2F, so it suits a
   * single query value. On failure the input comes back unchanged.
   */
  public static String urlEncode(String url) {
    try {
      url = URLEncoder.encode(url, "UTF-8");
    } catch (Exception ex) {
    }
    return url;
  }


  /**
   * With isAndroid5_0 returning true, the method returns its input as it is.
   */
  public static String normalizeUrl(String url) {
    if (isAndroid5_0())
      return url;

    try {
      URL url_ = new URL(url);

      Uri uri = new Uri.Builder()
              .scheme(url_.getProtocol())
              .authority(url_.getAuthority())
              .path(url_.getPath())
              .encodedQuery(url_.getQuery())
              .build();

      url = uri.toString();

    } catch (Exception ex) {
    }

    return url;
  }


  /**
   * Asks PackageManager whether this app's own package holds the permission.
   */
  public static boolean isHasPermission(Context context, String permission) {
    return context.getPackageManager().
            checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
  }


  /**
   * Uses reflection to read PopupMenu's private mPopup helper and call setForceShowIcon(true) on
   * it; any failure is swallowed and the menu shows without icons.
   */
  public static void setPopupMenuShowIcon(PopupMenu popupMenu) {
    try {
      Field[] fields = popupMenu.getClass().getDeclaredFields();
      for (Field field : fields) {
        if ("mPopup".equals(field.getName())) {
          field.setAccessible(true);
          Object menuPopupHelper = field.get(popupMenu);
          Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
          Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
          setForceIcons.invoke(menuPopupHelper, true);
          break;
        }
      }
    } catch (Throwable ex) {
      printStackTrace(ex);
    }
  }


  /**
   * Runs only when the URL contains an "xn--" label. IDN.toUnicode converts the host, the URL is
   * rebuilt, and then the whole string is URL-decoded, so %XX sequences in the path and query are
   * decoded and '+' becomes a space. Any failure returns the input.
   */
  public static String decodePunycodeUrl(String url) {
    if (url != null && url.contains("xn--")) {
      try {
        URL u = new URL(url);
        Uri uri = new Uri.Builder()
                .scheme(u.getProtocol())
                .authority(IDN.toUnicode(u.getAuthority()))
                .path(u.getPath())
                .encodedQuery(u.getQuery())
                .build();
        url = uri.toString();
        url = URLDecoder.decode(url, "UTF-8");
      } catch (Throwable ex) {
      }
    }

    return url;
  }


  /**
   * Weighted brightness with weights 0.299, 0.587 and 0.114, compared with the midpoint 128. Pure
   * green scores about 149.7 and counts as light, pure blue about 29 and counts as dark. Alpha is
   * ignored.
   */
  public static boolean isColorDark(int color) {
    return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) < 128;
  }


  /**
   * Legacy mode separates block-level elements with blank lines.
   */
  public static Spanned fromHtml(String html) {
    return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
  }


  /**
   * True only when the service exists, USE_FINGERPRINT is granted and sensor hardware is present;
   * enrolled fingerprints are not checked.
   */
  public static boolean isFingerprintAvailable(Context context) {
    FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
    return (fingerprintManager != null &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED &&
            fingerprintManager.isHardwareDetected());
  }


  /**
   * Java's % keeps the sign, so the remainder lies in (-360, 360) and one correction brings it
   * into [-180, 180]: 370 gives 10, -190 gives 170, 540 gives 180.
   */
  public static float normalizeAngle(float v) {
    v %= 360.0f;
    if (v < -180.0f) {
      v += 360.0f;
    } else if (v > 180.0f) {
      v -= 360.0f;
    }
    return v;
  }

}
