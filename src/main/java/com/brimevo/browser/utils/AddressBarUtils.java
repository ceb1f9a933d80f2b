package com.brimevo.browser.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import com.calvotor.common_lib.utils.Utils;

import java.util.regex.Pattern;

/**
 * Decides whether typed text is an address or a search, and reads hosts from addresses.
 */
public class AddressBarUtils {

    // "scheme://..." or one of the schemes written without "//".
    private static final Pattern SCHEME = Pattern.compile(
            "^([a-z][a-z0-9+.\\-]*://|(about|javascript|mailto|data|tel|sms|intent|magnet|market):).*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Also works for text without a scheme ("vk.com/feed" gives "vk.com"). Empty when there is no
     * host.
     */
    public static String getHost(String url) {
        try {
            if (Utils.isStringEmpty(url)) return "";
            String host = Uri.parse(buildAddress(url)).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return "";
    }

    /**
     * Trimmed text, with "http://" in front when it has no scheme.
     */
    public static String buildAddress(String query) {
        String address = query.trim();
        if (!hasScheme(address)) {
            address = "http://" + address;
        }
        return address;
    }

    /**
     * An address for address-like text, otherwise the engine's search URL for the text.
     */
    public static String buildURL(Context context, String text, SearchEngine searchEngine) {
        if (isURL(context, text)) {
            return buildAddress(text);
        }
        return searchEngine.getSearchUrl(text);
    }

    /**
     * True for text with a scheme, an IP address, or a domain with a known top-level domain,
     * without spaces.
     */
    public static boolean isURL(Context context, String text) {
        if (Utils.isStringEmpty(text)) return false;
        String s = text.trim();
        if (s.length() == 0 || s.matches(".*\\s.*")) return false;
        if (hasScheme(s)) return true;
        if (AppUtils.isIP(s)) return true;
        return Patterns.WEB_URL.matcher(s).matches();
    }

    public static boolean isSsl(String url) {
        return url != null && url.trim().toLowerCase().startsWith("https://");
    }

    private static boolean hasScheme(String text) {
        return SCHEME.matcher(text).matches();
    }
}
