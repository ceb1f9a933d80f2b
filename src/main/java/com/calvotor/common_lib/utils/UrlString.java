/*
 * Wraps each web address found by Patterns.WEB_URL in a URLSpan whose target is the matched text.
 * All matches are collected first, then the spans are set; for "see example.com" the span covers 4
 * to 15 with url "example.com".
 */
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

    public static SpannableString extractLinks(String text) {

        ArrayList<UrlPosition> urls = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            UrlPosition urlPosition = new UrlPosition();
            urlPosition.url = m.group();
            urlPosition.start = m.start();
            urlPosition.end = m.end();
            urls.add(urlPosition);
        }
        SpannableString ss = new SpannableString(text);
        for (UrlPosition u : urls) {
            ss.setSpan(new URLSpan(u.url), u.start, u.end, 0);
        }

        return ss;
    }
}
