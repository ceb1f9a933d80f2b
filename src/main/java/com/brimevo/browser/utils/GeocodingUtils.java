/*
 * Decides once whether the device belongs to a fixed group of country codes, and stores the answer
 * as an int under key code in the private preferences GeocodingUtils. check runs the detection
 * only while nothing is stored. On a pool thread it tries the SIM country, then the network
 * country, then a geocoded last known passive location, then the default locale's country. On the
 * main thread it then stores 1 for a group member or 2 otherwise, and resets the search URL in the
 * second case. isRu counts an undetermined device as a member, and setRu forces membership.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.brimevo.browser.preferences.SettingsActivity;
import com.calvotor.common_lib.utils.Utils;

import java.util.List;
import java.util.Locale;

public class GeocodingUtils {

    /**
     * 0 means detection has not finished yet; getCode returns it as the default.
     */
    private static final int    CODE_NONE = 0;
    private static final int    CODE_RU   = 1;
    private static final int    CODE_EN   = 2;

    /**
     * Upper-case two-letter country codes; the SIM and location helpers upper-case their results
     * so they can match these.
     */
    private static final String[] RU_COUNTRIES = {"RU","EE","LV","LT","BY","UA","MD","GE","AM","AZ","KZ","UZ","TJ","KG","TM"};

    public static void check(final Context context) {
        int code = getCode(context);
        if (code == CODE_NONE) {
            // Runs on the thread pool rather than the serial executor, so it does not queue behind
            // other AsyncTasks.
            new AsyncTask<Void, Void, Void>() {
                // Written on the background thread and read in onPostExecute; AsyncTask makes the
                // background result visible on the main thread.
                String mRegion;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        mRegion = getRegionBySim(context);
                        if (Utils.isStringEmpty(mRegion)) {
                            mRegion = getRegionByLocation(context);
                            if (Utils.isStringEmpty(mRegion)) {
                                mRegion = Locale.getDefault().getCountry();
                            }
                        }
                    } catch (Exception ignored) {
                        Utils.printStackTrace(ignored);
                    }
                    return null;
                }

                // Null or empty regions count as members, so a device with no detectable country
                // is stored as code 1.
                private boolean isRu(String country) {
                    if (Utils.isStringEmpty(country)) {
                        return true;
                    }
                    for (String ru : RU_COUNTRIES) {
                        if (Utils.isStringsEquals(country, ru)) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The code is written before GeocodingUtils.isRu reads it back; apply()
                    // updates the in-memory preferences at once, so that read sees the new value.
                    context.getSharedPreferences("GeocodingUtils", Context.MODE_PRIVATE).edit()
                            .putInt("code", isRu(mRegion) ? CODE_RU : CODE_EN)
                            .apply();
                    // Only a non-member result, code 2, resets the search URL.
                    if (!GeocodingUtils.isRu(context)) {
                        SettingsActivity.resetSearchUrl(context);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Both 0 and 1 give true; for example, before check has finished, getCode returns 0 and this
     * method returns true.
     */
    public static boolean isRu(Context context) {
        int code = getCode(context);
        return code != CODE_EN;
    }

    public static void setRu(Context context) {
        context.getSharedPreferences("GeocodingUtils", Context.MODE_PRIVATE).edit()
                .putInt("code", CODE_RU)
                .apply();
    }

    private static int getCode(Context context) {
        return context.getSharedPreferences("GeocodingUtils", Context.MODE_PRIVATE)
                .getInt("code", CODE_NONE);
    }

    /**
     * Returns the SIM country upper-cased, so ua becomes UA; values not exactly two characters
     * long and any exception give an empty string.
     */
    private static String getRegionBySim(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase();
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase();
                }
            }
        }
        catch (Exception e) { }
        return "";
    }

    /**
     * Uses only the cached passive location and never requests a fix. A null location, a missing
     * permission, an empty address list or a missing country code all throw, which ends in an
     * empty string.
     */
    private static String getRegionByLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(
                    LocationManager.PASSIVE_PROVIDER);
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            return addresses.get(0).getCountryCode().toUpperCase();
        } catch (Throwable e) {
            Utils.printStackTrace(e);
            return "";
        }
    }

    /**
     * Check if locale is RU/BY/UA etc (RUZone)
     * @param context activity context
     * @return true if locale is RUZone
     */
    public static boolean isLocaleRuZone(Context context) {
        // Checks only the default locale's country, and ignores the stored code and the SIM and
        // location lookups.
        String country = Locale.getDefault().getCountry();
        for (String ru : RU_COUNTRIES) {
            if (Utils.isStringsEquals(country, ru)) {
                return true;
            }
        }
        return false;
    }
}
