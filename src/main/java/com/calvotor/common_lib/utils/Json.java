/*
 * Reads values from org.json trees by a path of keys and converts loosely typed values to Java
 * types, returning a default instead of throwing. Each typed getter walks the path with get and
 * passes the result, or null on any failure, to the matching obj2 converter.
 */
package com.calvotor.common_lib.utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {

    public static Integer obj2int(Object obj) {
        return obj2int(obj, 0);
    }

    /**
     * Accepts an Integer, or a String parsed by Integer.decode, so "0x1A" gives 26 and "010" gives
     * 8 as octal; any other type, including Long and Double, or an unparsable string gives
     * defaultVal.
     */
    public static Integer obj2int(Object obj, int defaultVal) {
        Integer value = defaultVal;
        try {
            if (obj != null) {
                if (obj instanceof Integer) value = (Integer) obj;
                else if (obj instanceof String) value = Integer.decode((String) obj);
            }
        } catch (Throwable e) {
        }
        return value;
    }


    public static Date obj2date(Object obj) {
        // Null, unknown types and unparsable strings yield the current time, not null; Long and
        // numeric String values count as epoch milliseconds.
        Date value = new Date();
        try {
            if (obj != null) {
                if (obj instanceof Date) value = (Date) obj;
                else if (obj instanceof Long) value = new Date((Long) obj);
                else if (obj instanceof String) value = new Date(Long.decode((String) obj));
            }
        } catch (Throwable e) {
        }
        return value;
    }

    public static Double obj2double(Object obj) {
        // Anything unconvertible yields 0.0; strings go through Utils.string2double, and any
        // exception from it is swallowed.
        Double value = 0.0;
        try {
            if (obj != null) {
                if (obj instanceof Double) value = (Double) obj;
                else if (obj instanceof Float) value = ((Float) obj).doubleValue();
                else if (obj instanceof String) value = Utils.string2double((String) obj);
                else if (obj instanceof Integer) value = ((Integer) obj).doubleValue();
                else if (obj instanceof Long) value = ((Long) obj).doubleValue();
            }
        } catch (Throwable e) {
        }
        return value;
    }

    private static String unicodeFromByteArray(byte[] byteArray) {
        String result = "";
        try{
            result = new String(byteArray, "UTF-8");
        }catch (Throwable e){
        }
        return result;
    }

    public static String obj2string(Object obj) {
        String value = "";
        // Only Integer, String, Double, Long and byte[] (decoded as UTF-8) are converted; any
        // other type, such as Boolean or a nested JSON value, gives an empty string.
        if (obj != null) {
            if (obj instanceof Integer) value = String.valueOf(obj);
            else if (obj instanceof String) value = (String) obj;
            else if (obj instanceof Double) value = String.valueOf(obj);
            else if (obj instanceof Long) value = Long.toString((Long)obj);
            else if (obj instanceof byte[]) value = unicodeFromByteArray((byte[])obj);
        }
        return value;
    }

    public static boolean obj2bool(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj instanceof Boolean) result = (Boolean) obj;
            else if (obj instanceof Integer) result = ((Integer) obj) != 0;
            else if (obj instanceof Long) result = ((Long) obj) != 0;
            else if (obj instanceof String) {
                // Case-insensitive: an empty string, "false" or "0" is false, and any other text,
                // such as "no", is true.
                String str = obj2string(obj).toLowerCase();
                result = str.length() > 0 && !"false".equals(str) && !"0".equals(str);
            }
        }
        return result;
    }


    private static Object get(Object json, Object... path) {
        Object res;
        try {
            res = json;
            // String keys index a JSONObject and other keys are cast to Integer to index a
            // JSONArray, e.g. get(json, "items", 0, "id"); a missing key, wrong container type or
            // null step throws and becomes null.
            for (Object key : path) {
                if (key instanceof String)
                    res = ((JSONObject) res).get((String) key);
                else
                    res = ((JSONArray) res).get((Integer) key);
            }
        } catch (Throwable e) {
            res = null;
        }
        return res;
    }

    public static boolean getBool(Object json, Object... path) {
        return obj2bool(get(json, path));
    }

    public static String getString(Object json, Object... path) {
        return obj2string(get(json, path));
    }

    public static int getInt(JSONObject json, Object... path) {
        return obj2int(get(json, path));
    }

    public static double getDouble(JSONObject json, Object... path) {
        return obj2double(get(json, path));
    }

    public static Date getDate(JSONObject json, Object... path) {
        return obj2date(get(json, path));
    }

    public static JSONObject getJson(JSONObject json, Object... path) {
        Object obj = get(json, path);
        return obj instanceof JSONObject ? (JSONObject) obj : null;
    }

    public static JSONArray getArray(JSONObject json, Object... path) {
        Object obj = get(json, path);
        return obj instanceof JSONArray ? (JSONArray) obj : null;
    }

}
