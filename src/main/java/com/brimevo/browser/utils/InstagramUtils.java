/*
 * Turns an Instagram profile URL into that profile's picture URL, and caches the answers per user
 * in a static map. loadImage returns true when the URL matches and either a cached answer is
 * delivered synchronously or a lookup task is started; it returns false otherwise. Each lookup is
 * a new task instance that fetches the profile's media JSON in the background and takes
 * items[0].user.profile_picture. Only a non-empty result is cached and delivered, so after a
 * failure the listener is never called and the next request tries again.
 */
package com.brimevo.browser.utils;

import android.os.AsyncTask;

import com.calvotor.common_lib.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InstagramUtils extends AsyncTask<Void, Void, Void> {
    public interface OnImageUrlListener {
        void imageUrlReady(String imageUrl);
    }

    private String mUserId, mImageUrl;
    private OnImageUrlListener mListener;
    /**
     * Maps a user path segment to its picture URL, and is shared by all instances for the life of
     * the process.
     */
    private static HashMap<String, String> mCache = new HashMap<>();

    public static boolean loadImage(String url, OnImageUrlListener listener) {
        try {
            // The contains check is a cheap filter before compiling the stricter pattern.
            if (url.contains("instagram")) {
                String regex = "^https:\\/\\/www\\.instagram\\.com\\/(\\S*)(\\/|)$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url.trim());
                if (matcher.matches()) {
                    String user = matcher.group(1);
                    if (!com.calvotor.common_lib.utils.Utils.isStringEmpty(user)) {
                        // Strips that one trailing slash, giving "someuser"; inner slashes are
                        // kept, so a deeper path becomes the whole key.
                        if (user.endsWith("/"))
                            user = user.substring(0, user.length() - 1);
                        String imageUrl = mCache.get(user);
                        if (com.calvotor.common_lib.utils.Utils.isStringEmpty(imageUrl)) {
                            InstagramUtils instagram = new InstagramUtils();
                            instagram.mUserId = user;
                            instagram.mListener = listener;
                            // A new instance is needed for each lookup, because an AsyncTask can
                            // be executed only once.
                            instagram.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else
                            listener.imageUrlReady(imageUrl);
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            com.calvotor.common_lib.utils.Utils.printStackTrace(e);
        }
        return false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String response = com.calvotor.common_lib.utils.Utils.requestGet("https://www.instagram.com/" + mUserId + "/media/");
            JSONObject json = new JSONObject(response);
            // Any missing key, an empty items array or an unparsable response throws here and
            // leaves mImageUrl null.
            mImageUrl = json.getJSONArray("items").getJSONObject(0).getJSONObject("user").getString("profile_picture");
        } catch (Throwable e) {
            com.calvotor.common_lib.utils.Utils.printStackTrace(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Failures are neither cached nor reported.
        if (mListener != null && !com.calvotor.common_lib.utils.Utils.isStringEmpty(mImageUrl)) {
            mCache.put(mUserId, mImageUrl);
            mListener.imageUrlReady(mImageUrl);
        }
    }
}
