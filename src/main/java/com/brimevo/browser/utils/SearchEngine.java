/*
 * Lists the search sources the browser offers, each with an explicit integer id. For each engine
 * it builds a query URL from user text, chooses its icons and gives a display title, mostly from a
 * string-array resource by fixed index. Unknown ids and unlisted cases fall back to defaults that
 * differ from method to method.
 */
package com.brimevo.browser.utils;

import android.content.Context;

import com.brimevo.browser.R;
import com.calvotor.common_lib.utils.Utils;

import java.net.URLEncoder;

public enum SearchEngine {
    /**
     * Ids are explicit rather than ordinal(), so reordering the constants does not change them.
     */
    none(0), mailru(1), google(2), yandex(3), bing(4), duckDuckGo(5), file(6), wiki(7);

    private int mValue;

    /**
     * Linear search over values(); an unknown id such as 99 returns mailru, not none.
     */
    public static SearchEngine create(int value) {
        for (SearchEngine se : values()) {
            if (se.id() == value) {
                return se;
            }
        }
        return mailru;
    }

    private SearchEngine(int value) {
        mValue = value;
    }

    public int id() {
        return mValue;
    }

    public String getSearchUrl(String text) {
        // The text is URL-encoded as UTF-8 first, so spaces become "+"; if encoding throws, the
        // raw text is used.
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (Throwable ignored) {
        }
        switch (this) {
            case yandex:
                return "http://yandex.ru/yandsearch?text=" + text + "&clid=YOUR_CLID";
            case mailru:
                return "http://go.mail.ru/msearch?fr=ps" + "&q=" + text + "&gp=YOUR_GP_ID";
            case bing:
                return "http://www.bing.com/search?q=" + text;
            case duckDuckGo:
                return "https://duckduckgo.com/?q=" + text;
            case wiki:
                // The subdomain is chosen by Utils.isRussianLocale().
                if (Utils.isRussianLocale()) {
                    return "https://ru.wikipedia.org/w/index.php?search=" + text;
                } else {
                    return "https://en.wikipedia.org/w/index.php?search=" + text;
                }
            // none, file and any other unlisted constant fall through to the google URL.
            default:
            case google:
                return "https://www.google.com/search?q=" + text;
        }
    }

    public int getMenuDrawableId() {
        switch (this) {
            case yandex:
                return R.drawable.suggest_yandex_menu;
            case mailru:
                return R.drawable.suggest_mail_menu;
            case bing:
                return R.drawable.suggest_bing_menu;
            case duckDuckGo:
                return R.drawable.suggest_duckduckgo_menu;
            case wiki:
                return R.drawable.suggest_wiki_menu;
            case file:
                return R.drawable.suggest_file_menu;
            case google:
            // Only none reaches this default and gets the same menu icon as google.
            default:
                return R.drawable.suggest_google_menu;
        }
    }

    public int getDrawableId() {
        switch (this) {
            case yandex:
                return R.drawable.suggest_yandex;
            case mailru:
                return R.drawable.suggest_mail;
            case bing:
                return R.drawable.suggest_bing;
            case duckDuckGo:
                return R.drawable.suggest_duckduckgo;
            case wiki:
                return R.drawable.suggest_wiki;
            case google:
                return R.drawable.suggest_google;
            case file:
                return R.drawable.suggest_file;
            // none gets the clear icon here, unlike its fallback in getMenuDrawableId.
            default:
                return R.drawable.url_clear;
        }
    }

    public String getTitle(Context context) {
        // Assumes the array order mailru, google, yandex, bing, duckDuckGo at indices 0 to 4; wiki
        // and file titles come from elsewhere, and none gets an empty string.
        final String[] strings = context.getResources().getStringArray(R.array.settings_search_engine_list);
        switch (this) {
            case yandex:
                return strings[2];
            case mailru:
                return strings[0];
            case bing:
                return strings[3];
            case duckDuckGo:
                return strings[4];
            case wiki:
                return "Wikipedia";
            case google:
                return strings[1];
            case file:
                return context.getString(R.string.torrent_search_icon_title);
            default:
                return "";
        }
    }
}
