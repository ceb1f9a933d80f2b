package com.calvotor.common_lib.utils;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Класс для обработки входящей строки и поиска в ней ссылок
 */

public class UrlString {

    private static class UrlPosition {
        String url;
        int start, end;
    }

    public static SpannableString extractLinks(String textPrevious) {

        ArrayList<UrlPosition> urls = new ArrayList<>();
        String data = textPrevious;
        Matcher m = Patterns.WEB_URL.matcher(data);
        // Collects matches first and then spans the unchanged text, so matcher offsets map
        // straight onto the SpannableString.
        while (m.find()) {
            UrlPosition urlString = new UrlPosition();
            urlString.url = m.group();
            urlString.start = m.start();
            urlString.end = m.end();
            urls.add(urlString);
        }
        SpannableString ss = new SpannableString(textPrevious);
        for (UrlPosition u : urls) {
            ss.setSpan(new URLSpan(u.url), u.start, u.end, 0);
        }

        return ss;
    }
}
