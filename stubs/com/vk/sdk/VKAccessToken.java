package com.vk.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Stand-in for the social network's SDK: the access token and its storage in the default
 * SharedPreferences, one string per key ("access_token=...&user_id=...&expires_in=...&created=...").
 * Called members only.
 */
public class VKAccessToken {
    public String accessToken;
    public String userId;
    /** Seconds from creation; 0 means it never expires. */
    int expiresIn;
    long created;

    public void saveTokenToSharedPreferences(Context ctx, String tokenKey) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(tokenKey, serialize()).commit();
    }

    public static VKAccessToken tokenFromSharedPreferences(Context ctx, String key) {
        return tokenFromUrlString(PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, null));
    }

    public static void removeTokenAtKey(Context ctx, String key) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(key).commit();
    }

    boolean isExpired() {
        return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
    }

    private String serialize() {
        return "access_token=" + encode(accessToken) + "&user_id=" + encode(userId)
                + "&expires_in=" + expiresIn + "&created=" + created;
    }

    /**
     * Returns null when the string is null or holds no access_token. A token without "created"
     * is taken as created now.
     */
    static VKAccessToken tokenFromUrlString(String urlString) {
        if (urlString == null) {
            return null;
        }
        VKAccessToken token = new VKAccessToken();
        token.created = System.currentTimeMillis();
        for (String pair : urlString.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String name = pair.substring(0, index);
            String value = decode(pair.substring(index + 1));
            try {
                if (name.equals("access_token")) {
                    token.accessToken = value;
                } else if (name.equals("user_id")) {
                    token.userId = value;
                } else if (name.equals("expires_in")) {
                    token.expiresIn = Integer.parseInt(value);
                } else if (name.equals("created")) {
                    token.created = Long.parseLong(value);
                }
            } catch (NumberFormatException e) {
                // a malformed number keeps the default
            }
        }
        if (token.accessToken == null || token.accessToken.length() == 0) {
            return null;
        }
        return token;
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
