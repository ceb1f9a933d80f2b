/*
 * Limits how often analytics events are sent through the application. Per-event state is stored in
 * a private SharedPreferences file under keys built from category_action. singleEvent sends an
 * event only on its first call while that preference survives. The freq variants send an event
 * once at least freq calls fall within a window of 1, 7 or 30 days. They also send it at most once
 * per window.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimevo.browser.BrimevoApplication;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalyticsEventUtils {

    private static final String PREF_NAME = "AnalyticsEventUtils";

    public static void singleEvent(Context context, String category, String action) {
        final String key = category + "_" + action;
        final SharedPreferences shared = context.getSharedPreferences(PREF_NAME, 0);

        // The default of true lets the first call pass; the flag is cleared before sending, so
        // later calls return here.
        if (!shared.getBoolean("is" + key, true)) return;

        shared.edit().putBoolean("is" + key, false).apply();
        BrimevoApplication.analyticsUserEvent(category, action);
    }

    public static void freqEventWeek(Context context, String category, String action, int freq) {
        freqEventInt(context, category, action, freq, 7);
    }

    public static void freqEventMonth(Context context, String category, String action, int freq) {
        freqEventInt(context, category, action, freq, 30);
    }

    public static void freqEventDay(Context context, String category, String action, int freq) {
        freqEventInt(context, category, action, freq, 1);
    }

    private static void freqEventInt(Context context, String category, String action, int freq, int days) {
        // A freq of zero or less sends nothing and writes no state.
        if (freq <= 0) return;
        // The long literal keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
        // above Integer.MAX_VALUE, while 7 days is 604,800,000 ms.
        final long time_limit = days * 86400000L; //24 hours in millis
        final String key = category + "_" + action;

        final long time = new Date().getTime();
        final SharedPreferences shared = context.getSharedPreferences(PREF_NAME, 0);
        final SharedPreferences.Editor edit = shared.edit();

        if (freq == 1) {
            // The missing last date reads as 0, so the first call always sends.
            if (time - shared.getLong(key + "_last_event_date", 0) > time_limit) {
                BrimevoApplication.analyticsUserEvent(category, action);
                Utils.log(PREF_NAME + " event: " + category + "_" + action);
                edit.putLong(key + "_last_event_date", time);
            }
        } else {
            //Get previous value
            final int prev_count = shared.getInt(key + "_count", 0);
            final List<Long> dates_list = new ArrayList<>();
            // Stored timestamps are kept newest-first under key_0 to key_(count-1).
            for (int i = 0; i < prev_count; ++i) {
                dates_list.add(shared.getLong(key + "_" + Integer.toString(i), 0));
            }

            //add current date
            dates_list.add(0, time);
            if (dates_list.size() >= freq) {
                // If the freq-th newest timestamp falls inside the window, all freq timestamps do too.
                if (time - dates_list.get(freq - 1) < time_limit) {
                    if (time - shared.getLong(key + "_last_event_date", 0) > time_limit) {
                        BrimevoApplication.analyticsUserEvent(category, action);
                        Utils.log(PREF_NAME + " event: " + category + "_" + action);
                        edit.putLong(key + "_last_event_date", time);
                    }
                }
            }

            // Only the freq newest timestamps are kept; higher-numbered entries may stay in the
            // file but are never read, because the count limits the loop above.
            int real_count = Math.min(dates_list.size(), freq);
            edit.putInt(key + "_count", real_count);
            for (int i = 0; i < real_count; ++i) {
                edit.putLong(key + "_" + Integer.toString(i), dates_list.get(i));
            }
        }

        // A single apply writes every change from this call at once, asynchronously.
        edit.apply();
    }

}
