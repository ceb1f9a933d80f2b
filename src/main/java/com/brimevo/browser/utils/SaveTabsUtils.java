package com.brimevo.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the browser was left through the menu's Exit item, which decides whether the
 * saved tabs come back on the next start.
 */
public class SaveTabsUtils {

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("SaveTabsUtils", Context.MODE_PRIVATE);
    }

    public static boolean isExitByExit(Context context) {
        return getSharedPreferences(context).getBoolean("isExitByExit", false);
    }

    /**
     * Written at once, since the process may end right after the exit.
     */
    public static void setIsExitByExit(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean("isExitByExit", value).commit();
    }
}
