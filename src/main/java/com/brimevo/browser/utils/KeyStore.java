/*
 * Keeps one random key per install and XORs strings with it to turn them into bytes and back. The
 * key is loaded lazily under a lock, either read from private preferences as Base64 or generated
 * and saved on first use, and then held in a static field for the life of the process. Both encode
 * and decode go through getKey, so either one may be called first, and a round trip only works
 * while the same key is in place.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.calvotor.common_lib.utils.Utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Кодировщик ключей, генерирует новый при первом запуске и хранит в SharedPreferences
 */
public class KeyStore {
    private static byte[] mKey = null;
    private static final Object mSync = new Object();
    private static final String PREF_NAME = "helper_speed_dial";
    private static final String PREF_KEY = "uniq_key";

    private static byte[] generateKey() {
        Random rand = new SecureRandom();
        // Key length is random from 16 to 31 bytes, because nextInt(16) yields 0..15, and every
        // byte is filled from SecureRandom.
        byte[] key = new byte[rand.nextInt(16) + 16];
        rand.nextBytes(key);
        return key;
    }

    private static byte[] getKey(Context context) {
        // The lock makes concurrent first calls agree on one key. If the stored string fails to
        // decode, the exception is logged and oldKey stays null, so a fresh key replaces it.
        synchronized (mSync) {
            if (mKey == null) {
                SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                byte[] oldKey = null;
                try {
                    if (pref.contains(PREF_KEY)) {
                        String keyString = pref.getString(PREF_KEY, "");
                        oldKey = android.util.Base64.decode(keyString, 0);
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                if (oldKey == null) {
                    byte[] newKey = generateKey();
                    String key = android.util.Base64.encodeToString(newKey, 0);
                    // apply() writes in the background, while mKey is set at once, so later calls
                    // in this process never wait on the write.
                    pref.edit().putString(PREF_KEY, key).apply();
                    mKey = newKey;
                } else {
                    mKey = oldKey;
                }
            }
            return mKey;
        }
    }

    public static byte[] encode(Context context, String input) {
        byte[] key = getKey(context);
        byte[] inputBytes = input.getBytes();
        byte[] output = new byte[inputBytes.length];
        for (int i = 0; i < output.length; i++) {
            // The key repeats cyclically: with a 20-byte key, input byte 25 is XORed with key byte
            // 5.
            output[i] = (byte) (inputBytes[i] ^ key[i % key.length]);
        }
        return output;
    }

    public static String decode(Context context, byte[] encode) {
        // XOR is its own inverse, so the same loop as encode restores the bytes; any exception is
        // logged and yields an empty string.
        try {
            byte[] key = getKey(context);
            byte[] output = new byte[encode.length];
            for (int i = 0; i < output.length; i++) {
                output[i] = (byte) (encode[i] ^ key[i % key.length]);
            }
            return new String(output, "UTF8");
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return "";
    }
}
