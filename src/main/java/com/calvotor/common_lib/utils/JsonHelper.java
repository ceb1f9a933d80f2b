package com.calvotor.common_lib.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON text to plain Java collections and back. Objects become HashMap, arrays ArrayList, JSON
 * null becomes null. Bad input gives null and never throws.
 */
public class JsonHelper {

    public static Map<String, Object> toMap(String json) {
        try {
            if (Utils.isStringEmpty(json)) return null;
            return toMap(new JSONObject(json));
        } catch (Exception ex) {
            Utils.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Elements keep the types org.json gives them: Integer, Long, Double, Boolean, String, and
     * Map/ArrayList for nested values.
     */
    public static ArrayList<?> toList(String json) {
        try {
            if (Utils.isStringEmpty(json)) return null;
            return toList(new JSONArray(json));
        } catch (Exception ex) {
            Utils.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Collection values are stored as their JSON text ("tabs":"[1,2]"), so after fromFile they read
     * back with Utils.map2string and turn into a list with toList.
     */
    public static void toFile(Map<String, Object> map, String path) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Collection) {
                    value = new JSONArray((Collection) value).toString();
                }
                json.put(entry.getKey(), JSONObject.wrap(value));
            }

            OutputStream os = new FileOutputStream(path);
            try {
                os.write(json.toString().getBytes("UTF-8"));
                os.flush();
            } finally {
                os.close();
            }
        } catch (Exception ex) {
            Utils.printStackTrace(ex);
        }
    }

    /**
     * A missing or unreadable file gives null.
     */
    public static Map<String, Object> fromFile(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) return null;

            // inputStreamToString closes the stream.
            return toMap(Utils.inputStreamToString(new FileInputStream(f)));
        } catch (Exception ex) {
            Utils.printStackTrace(ex);
        }
        return null;
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray json) throws Exception {
        ArrayList<Object> list = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(fromJson(json.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
