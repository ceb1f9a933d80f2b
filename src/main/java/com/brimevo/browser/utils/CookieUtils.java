/*
 * Saves WebView cookies, clears them, and later puts them back. createBackup records each
 * non-incognito tab URL's cookie string in a static map, flushes, copies the WebView cookie file
 * into the files folder and clears all cookies. restoreBackup clears, copies the file back,
 * deletes the backup and re-sets the mapped cookies. The backup file's existence acts as the flag:
 * createBackup does nothing while it exists, and restoreBackup does nothing without it. The map
 * lives only in memory, so after a restart only the file is restored.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.WebView.TabBrowser;
import com.brimevo.browser.WebView.TabManager;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import static com.calvotor.common_lib.utils.Utils.printStackTrace;

/** Кук файлы. */
public class CookieUtils {

  /** Создать бекап куков. */
  public static void createBackup(Context context) {
    try {
      File backupFile = getCookieFileBackup(context);
      if (!backupFile.exists()) {
        // The map is filled before clearing, which would leave nothing to read. Flushing first
        // makes the copied file match memory.
        createBackupMap();
        flushCookies();
        Utils.copyFile(getCookieFile(context), getCookieFileBackup(context));
        clearCookies();
      }
    } catch (Exception e) {
      printStackTrace(e);
    }
  }

  /** Восстановить куки из бекапа. */
  public static void restoreBackup(Context context) {
    try {
      File backupFile = getCookieFileBackup(context);
      if (backupFile.exists()) {
        clearCookies();
        getCookieFile(context).delete();
        Utils.copyFile(getCookieFileBackup(context), getCookieFile(context));
        getCookieFileBackup(context).delete();
        restoreBackupMap();
        flushCookies();
        mBackupCookies = null;
      }
    } catch (Exception e) {
      printStackTrace(e);
    }
  }

  private static File getCookieFile(Context context) {
    return new File(context.getDir("webview", Context.MODE_PRIVATE), "Cookies");
  }

  private static File getCookieFileBackup(Context context) {
    return new File(context.getFilesDir(), "cookies.backup");
  }

  /** Сохранение кукисов на диск. */
  private static void flushCookies() {
    CookieManager.getInstance().flush();
  }

  /** Очистка куков. */
  private static void clearCookies() {
    // Removal runs asynchronously and its result is ignored, so cookies may still be present when
    // this returns.
    CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
      @Override
      public void onReceiveValue(Boolean value) {
      }
    });
  }

  private static HashMap<String, String> mBackupCookies;

  private static void createBackupMap() {
    mBackupCookies = new HashMap<>();
    CookieManager cookieManager = CookieManager.getInstance();
    TabManager tabManager = BrimevoApplication.getTabManager();
    TabBrowser browser;
    for (int i = 0; i < tabManager.size(); i++) {
      browser = tabManager.getTab(i);
      if (!browser.isIncognitoMode()) {
        String url = browser.getUrl();
        if (!mBackupCookies.containsKey(url)) {
          mBackupCookies.put(url, cookieManager.getCookie(url));
        }
      }
    }
  }

  private static void restoreBackupMap() {
    if (mBackupCookies == null) {
      return;
    }

    CookieManager cookieManager = CookieManager.getInstance();
    Set<String> urls = mBackupCookies.keySet();
    for (String url : urls) {
      cookieManager.setCookie(url, mBackupCookies.get(url));
    }
  }
}
