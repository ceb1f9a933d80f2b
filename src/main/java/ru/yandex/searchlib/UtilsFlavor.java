/*
 * Helpers for search input. One turns a suggest response array into SuggestSearchItems, another
 * checks whether any speech-recognition activity exists, and a third normalises phone numbers with
 * libphonenumber, using Russia as the default region.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SuggestSearchItem;

public class UtilsFlavor {
    /**
     * Plain entries become text suggestions. Three-element arrays whose first value is "nav"
     * become navigation suggestions built from a description and a link, and any other array is
     * skipped. For example, ["q", ["nav","D","L"], ["x"]] gives two items. A JSONException ends
     * parsing and returns the items collected so far; null input gives an empty list.
     */
    public static ArrayList<BaseSearchItem> parseJSONArray(JSONArray suggestions) {
        ArrayList<BaseSearchItem> suggestionsList = new ArrayList<>();
        if (suggestions != null) {
            try {
                int count = suggestions.length();

                for (int i = 0; i < count; ++i) {
                    Object obj = suggestions.get(i);
                    if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        if (array.length() == 3) {
                            if (array.getString(0).equals("nav")) {
                                String descr = array.getString(1);
                                String link = array.getString(2);
                                suggestionsList.add(new SuggestSearchItem(descr, link));
                            }
                        }
                    } else {
                        suggestionsList.add(new SuggestSearchItem((String)obj, false));
                    }
                }
            } catch (JSONException e) {
                Utils.e(e);
            }
        }
        return suggestionsList;
    }

    public static boolean isVoiceSearchAPIAvailable(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // True when at least one installed activity answers ACTION_RECOGNIZE_SPEECH.
        return !activities.isEmpty();
    }

    public static String cleanPhoneNumber(String phone) {
        String cleanedPhone;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // A number with no country prefix is parsed as Russian and then formatted in
            // international style with a "+" country code.
            Phonenumber.PhoneNumber number = util.parse(phone, "RU");
            cleanedPhone = util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Throwable th) {
            // Any failure, including a number that cannot be parsed, falls back to the input with
            // whitespace trimmed.
            cleanedPhone = phone.trim();
        }
        return cleanedPhone;
    }
}
