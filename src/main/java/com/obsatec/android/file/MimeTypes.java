package com.obsatec.android.file;

import java.util.HashMap;
import java.util.Locale;

/**
 * File extension to mime type table, filled by MimeTypeParser from res/xml/mimetypes.
 */
public class MimeTypes {
    private HashMap<String, String> mMimeTypes = new HashMap<>();

    void put(String extension, String mimeType) {
        mMimeTypes.put(extension.toLowerCase(Locale.US), mimeType);
    }

    /**
     * The type for the file name's extension (".torrent" style keys), or "" when unknown; never
     * null.
     */
    public String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) return "";
        String mimeType = mMimeTypes.get(fileName.substring(dot).toLowerCase(Locale.US));
        return mimeType == null ? "" : mimeType;
    }
}
