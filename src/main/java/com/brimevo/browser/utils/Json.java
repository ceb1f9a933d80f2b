/*
 * Null-tolerant helpers over org.json. get walks a path of String keys and Integer indexes through
 * nested objects and arrays, returning null on any failure. Each typed getter feeds that result
 * into an obj2* converter, which falls back to a fixed value (0, false, empty string, empty
 * container, or the current time for dates) instead of throwing. The *WithDefault variants use has
 * to choose between the caller's default and the converted value, and the put overloads, create
 * and prettyString likewise swallow JSON errors.
 */
package com.brimevo.browser.utils;

import android.content.Context;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    public interface OnEnumerate {
        /**
         * Called once per array element by arrayEnumerate, with the element's index and object.
         */
        void enumerate(int index, JSONObject jsonObject) throws JSONException;
    }

    public static Integer obj2int(Object api_obj) {
        return obj2int(api_obj, 0);
    }

    /**
     * Integers pass through and strings go through Integer.decode, so "0x10" gives 16 and "010"
     * gives 8; any other type, or a string that fails to parse, yields default_value.
     */
    public static Integer obj2int(Object api_obj, int default_value) {
        Integer result = default_value;
        try {
            if (api_obj != null) {
                if (api_obj instanceof Integer)
                    result = ((Integer) api_obj).intValue();
                else if (api_obj instanceof String)
                    result = Integer.decode((String) api_obj);
            }
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * Handles Integer, Long and decodable strings; anything else, or a failed parse, gives 0.
     */
    public static long obj2long(Object api_obj) {
        long result = 0;
        try {
            if (api_obj != null) {
                if (api_obj instanceof Integer)
                    result = ((Integer) api_obj).longValue();
                else if (api_obj instanceof Long)
                    result = (Long) api_obj;
                else if (api_obj instanceof String)
                    result = Long.decode((String) api_obj);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The fallback is the current time, not the epoch: null, an Integer or an unparsable string
     * all return now; Long and numeric strings are read as epoch milliseconds.
     */
    public static Date obj2date(Object api_obj) {
        Date result = new Date();
        try {
            if (api_obj != null) {
                if (api_obj instanceof Date)
                    result = (Date) api_obj;
                else if (api_obj instanceof Long)
                    result = new Date((Long) api_obj);
                else if (api_obj instanceof String)
                    result = new Date(Long.decode((String) api_obj));
            }
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * Accepts Double, Float, String (through Utils.string2double), Integer and Long; any other
     * type gives 0.0.
     */
    public static Double obj2double(Object api_obj) {
        Double result = 0.0;
        try {
            if (api_obj != null) {
                if (api_obj instanceof Double)
                    result = (Double) api_obj;
                else if (api_obj instanceof Float)
                    result = ((Float) api_obj).doubleValue();
                else if (api_obj instanceof String)
                    result = com.calvotor.common_lib.utils.Utils.string2double((String) api_obj);
                else if (api_obj instanceof Integer)
                    result = ((Integer) api_obj).doubleValue();
                else if (api_obj instanceof Long)
                    result = ((Long) api_obj).doubleValue();
            }
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * Returns "" if the bytes cannot be turned into a String.
     */
    private static String unicodeFromByteArray(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Converts only Integer, String, Double, Long and byte[]; other types, including Boolean and
     * JSONObject.NULL, give "".
     */
    public static String obj2string(Object api_obj) {
        String result = "";
        if (api_obj != null) {
            if (api_obj instanceof Integer)
                result = String.valueOf((Integer) api_obj);
            else if (api_obj instanceof String)
                result = (String) api_obj;
            else if (api_obj instanceof Double)
                result = String.valueOf((Double) api_obj);
            else if (api_obj instanceof Long)
                result = Long.toString((Long) api_obj);
            else if (api_obj instanceof byte[])
                result = unicodeFromByteArray((byte[]) api_obj);
        }

        return result;
    }

    /**
     * Numbers are true when nonzero; other types are false.
     */
    public static boolean obj2bool(Object api_obj) {
        Boolean result = false;
        if (api_obj != null) {
            if (api_obj instanceof Boolean)
                result = (Boolean) api_obj;
            else if (api_obj instanceof Integer)
                result = ((Integer) api_obj) != 0;
            else if (api_obj instanceof Long)
                result = ((Long) api_obj) != 0;
            else if (api_obj instanceof String) {
                String val = obj2string(api_obj).toLowerCase();
                // Strings are compared lowercased: "False" and "0" are false, "" is false, and any
                // other text such as "yes" is true.
                result = val.length() > 0 && !"false".equals(val) && !"0".equals(val);
            }
        }
        return result;
    }

    /**
     * With no keys the input itself is returned. Example: get(obj, "items", 0, "name") reads
     * obj.items[0].name.
     */
    public static Object get(Object json_obj, Object... keys) {
        Object result = json_obj;
        try {
            for (Object key : keys) {
                // Any key that is not a String is cast to Integer, so another type ends in a
                // ClassCastException and a null result.
                if (key instanceof String)
                    result = ((JSONObject) result).get((String) key);
                else
                    result = ((JSONArray) result).get((Integer) key);
            }
        } catch (Throwable e) {
            // A missing key, an out-of-range index or a wrong container type all collapse to null.
            result = null;
        }
        return result;
    }

    public static boolean has(JSONArray json_array, Object... keys) {
        // A JSON null is stored as JSONObject.NULL, which is not Java null, so has returns true
        // for an explicit null value.
        return get(json_array, keys) != null;
    }

    public static boolean has(JSONObject json_array, Object... keys) {
        return get(json_array, keys) != null;
    }

    /**
     * The default applies only when the path is missing. If the path exists but the value does not
     * convert, the converter's fallback is returned, so {"a":"abc"} with default true gives true,
     * while getIntWithDefault with default 5 gives 0.
     */
    public static boolean getBoolWithDefault(JSONObject json_obj, boolean default_val, Object... keys) {
        return has(json_obj, keys) ? getBool(json_obj, keys) : default_val;
    }

    public static boolean getBool(JSONObject json_obj, Object... keys) {
        return obj2bool(get(json_obj, keys));
    }

    public static boolean getBool(JSONArray json_obj, Object... keys) {
        return obj2bool(get(json_obj, keys));
    }

    public static String getStringWithDefault(JSONObject json_obj, String default_val, Object... keys) {
        return has(json_obj, keys) ? getString(json_obj, keys) : default_val;
    }

    public static String getString(JSONObject json_obj, Object... keys) {
        return obj2string(get(json_obj, keys));
    }

    public static String getString(JSONArray json_obj, Object... keys) {
        return obj2string(get(json_obj, keys));
    }

    public static boolean isStringEquals(String comparison, JSONArray json_obj, Object... keys) {
        // The comparison value is read through the common library's Json.getString, not the
        // getString in this class.
        return Utils.isStringsEquals(comparison, com.calvotor.common_lib.utils.Json.getString(json_obj, keys));
    }

    public static boolean isStringEquals(String comparison, JSONObject json_obj, Object... keys) {
        return Utils.isStringsEquals(comparison, com.calvotor.common_lib.utils.Json.getString(json_obj, keys));
    }

    public static int getIntWithDefault(JSONObject json_obj, int default_val, Object... keys) {
        return has(json_obj, keys) ? getInt(json_obj, keys) : default_val;
    }

    public static int getInt(JSONObject json_obj, Object... keys) {
        return obj2int(get(json_obj, keys));
    }

    public static int getInt(JSONArray json_obj, Object... keys) {
        return obj2int(get(json_obj, keys));
    }

    public static long getLongWithDefault(JSONObject json_obj, long default_val, Object... keys) {
        return has(json_obj, keys) ? getLong(json_obj, keys) : default_val;
    }

    public static long getLong(JSONObject json_obj, Object... keys) {
        return obj2long(get(json_obj, keys));
    }

    public static long getLong(JSONArray json_obj, Object... keys) {
        return obj2long(get(json_obj, keys));
    }

    public static double getDoubleWithDefault(JSONObject json_obj, double default_val, Object... keys) {
        return has(json_obj, keys) ? getDouble(json_obj, keys) : default_val;
    }

    public static double getDouble(JSONObject json_obj, Object... keys) {
        return obj2double(get(json_obj, keys));
    }

    public static double getDouble(JSONArray json_obj, Object... keys) {
        return obj2double(get(json_obj, keys));
    }

    public static float getFloatWithDefault(JSONObject json_obj, float default_val, Object... keys) {
        return has(json_obj, keys) ? getFloat(json_obj, keys) : default_val;
    }

    public static float getFloat(JSONObject json_obj, Object... keys) {
        // Goes through the double conversion and then narrows to float, so precision beyond float
        // is lost.
        return (float) obj2double(get(json_obj, keys)).doubleValue();
    }

    public static float getFloat(JSONArray json_obj, Object... keys) {
        return (float) obj2double(get(json_obj, keys)).doubleValue();
    }

    public static Date getDateWithDefault(JSONObject json_obj, Date default_val, Object... keys) {
        return has(json_obj, keys) ? getDate(json_obj, keys) : default_val;
    }

    public static Date getDate(JSONObject json_obj, Object... keys) {
        return obj2date(get(json_obj, keys));
    }

    public static Date getDate(JSONArray json_obj, Object... keys) {
        return obj2date(get(json_obj, keys));
    }

    public static JSONObject getJsonWithDefault(JSONObject json_obj, JSONObject default_val, Object... keys) {
        return has(json_obj, keys) ? getJson(json_obj, keys) : default_val;
    }

    public static JSONObject getJson(JSONObject json_obj, Object... keys) {
        Object result = get(json_obj, keys);
        // A value of any other type gives a new empty object rather than null, so callers can
        // chain without null checks.
        return result != null && result instanceof JSONObject ? (JSONObject) result : new JSONObject();
    }

    public static JSONObject getJson(JSONArray json_obj, Object... keys) {
        Object result = get(json_obj, keys);
        return result != null && result instanceof JSONObject ? (JSONObject) result : new JSONObject();
    }

    public static JSONArray getArrayWithDefault(JSONObject json_obj, JSONArray default_val, Object... keys) {
        return has(json_obj, keys) ? getArray(json_obj, keys) : default_val;
    }

    public static JSONArray getArray(JSONObject json_obj, Object... keys) {
        Object result = get(json_obj, keys);
        return result != null && result instanceof JSONArray ? (JSONArray) result : new JSONArray();
    }

    public static JSONArray getArray(JSONArray json_obj, Object... keys) {
        Object result = get(json_obj, keys);
        return result != null && result instanceof JSONArray ? (JSONArray) result : new JSONArray();
    }

    public static ArrayList<String> getStringsArrayWithDefault(JSONObject json_obj, ArrayList<String> default_val, Object... keys) {
        return has(json_obj, keys) ? getStringsArray(json_obj, keys) : default_val;
    }

    /**
     * Only String elements are collected: ["a", 1, "b"] gives [a, b], and a missing or non-array
     * value gives an empty list.
     */
    public static ArrayList<String> getStringsArray(JSONObject json_obj, Object... keys) {
        Object result = get(json_obj, keys);

        ArrayList<String> values = new ArrayList<>();
        if (result != null && result instanceof JSONArray) {
            JSONArray array = (JSONArray) result;
            for (int i = 0; i < array.length(); i++) {
                try {
                    Object obj = array.get(i);
                    if (obj instanceof String)
                        values.add((String) obj);
                } catch (Throwable e) {
                }
            }
        }
        return values;
    }

    public static ArrayList<Object> getObjectArrayWithDefault(JSONObject json_obj, ArrayList<Object> default_val, Object... keys) {
        return has(json_obj, keys) ? getObjectArray(json_obj, keys) : default_val;
    }

    /**
     * Keeps every element that the array returns, including nested objects, arrays and
     * JSONObject.NULL.
     */
    public static ArrayList<Object> getObjectArray(JSONObject json_obj, Object... keys) {
        Object result = get(json_obj, keys);

        ArrayList<Object> values = new ArrayList<>();
        if (result != null && result instanceof JSONArray) {
            JSONArray array = (JSONArray) result;
            for (int i = 0; i < array.length(); i++) {
                try {
                    Object obj = array.get(i);
                    values.add(obj);
                } catch (Throwable e) {
                }
            }
        }
        return values;
    }

    public static ArrayList<JSONObject> getArrayListWithDefault(JSONObject json_obj, ArrayList<JSONObject> default_val, Object... keys) {
        return has(json_obj, keys) ? getArrayList(json_obj, keys) : default_val;
    }

    /**
     * One entry is added per index, whatever the element type, by Utils.jsonArray2json.
     */
    public static ArrayList<JSONObject> getArrayList(JSONObject json_obj, Object... keys) {
        Object result = get(json_obj, keys);

        if (result != null && result instanceof JSONArray) {
            JSONArray array = (JSONArray) result;
            ArrayList<JSONObject> values = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                values.add(com.calvotor.common_lib.utils.Utils.jsonArray2json(array, i));
            }
            return values;
        }
        return new ArrayList<>();
    }

    /**
     * Does nothing unless the path resolves to a JSONArray.
     */
    public static void arrayEnumerate(OnEnumerate onEnumerate, JSONObject json_obj, Object... keys) {
        Object result = get(json_obj, keys);

        if (result != null && result instanceof JSONArray) {
            JSONArray array = (JSONArray) result;
            for (int i = 0; i < array.length(); i++)
                try {
                    // Elements that are not objects make getJSONObject throw, and exceptions
                    // thrown by the callback are swallowed too; either way the loop moves on, and
                    // indexes still count the skipped elements.
                    onEnumerate.enumerate(i, array.getJSONObject(i));
                } catch (Throwable e) {
                }
        }
    }

    /**
     * Reads a resource name through the common library's Json.getString and looks it up among this
     * package's drawables; getIdentifier returns 0 for an unknown name, and a thrown error also
     * gives 0.
     */
    public static int findDrawable(Context context, JSONObject json_obj, Object... keys) {
        try {
            return context.getResources().getIdentifier(com.calvotor.common_lib.utils.Json.getString(json_obj, keys), "drawable", context.getPackageName());
        } catch (Throwable ignored) {
        }
        return 0;
    }

    public static int findDrawable(Context context, JSONArray json_obj, Object... keys) {
        try {
            return context.getResources().getIdentifier(com.calvotor.common_lib.utils.Json.getString(json_obj, keys), "drawable", context.getPackageName());
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Writes the negation of what Utils.json2bool reads for name, so a missing key is written as
     * whatever that negation yields.
     */
    public static void boolInvert(JSONObject object, String name) {
        try {
            object.put(name, !Utils.json2bool(object, name));
        } catch (Throwable e) {
        }
    }

    /**
     * Each put overload drops any JSONException, such as a null key, and leaves the object as it
     * was.
     */
    public static void put(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String key, double value) {
        try {
            json.put(key, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String key, JSONArray arr) {
        try {
            json.put(key, arr);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String key, JSONObject obj) {
        try {
            json.put(key, obj);
        } catch (Throwable e) {
        }
    }

    /**
     * Invalid or null text yields an empty object, never an exception.
     */
    public static JSONObject create(String json) {
        try {
            return new JSONObject(json);
        } catch (Throwable e) {
            return new JSONObject();
        }
    }

    /**
     * Example: {"a":[1,2]} becomes "\n{\n\t\"a\":\n\t[\n\t\t1,\n\t\t2\n\t]\n}". Every opening
     * bracket starts on a new line, so the output begins with a newline.
     */
    public static String prettyString(JSONObject json) {
        StringBuilder sb = new StringBuilder();

        int i = 0;
        String temp = "";
        boolean str = false;
        boolean esc = false;

        while (i < json.toString().length()) {
            char cur = json.toString().charAt(i);

            // String tracking flips on every '"' character that is not escaped by a backslash.
            if (cur == '"' && !esc)
                str = !str;
            // Outside a string esc is always false; inside a string, a backslash escapes the next
            // character only if it is not itself escaped, so in \\" the quote still ends the
            // string.
            esc = str && cur == '\\' && !esc;

            // Only brackets, braces and commas outside strings change the layout; everything else,
            // including ':' and string contents, is copied as is.
            if (!str && (cur == '{' || cur == '[')) {
                sb.append("\n" + temp + cur + "\n");
                temp += "\t";
                sb.append(temp);
            } else if (!str && (cur == '}' || cur == ']')) {
                // Removes one tab, so the closing bracket lines up with its opening one.
                temp = temp.replaceFirst("\t", "");
                sb.append("\n" + temp + cur);
            } else if (!str && cur == ',') {
                // Each element after a comma starts a new line at the current depth.
                sb.append(cur + "\n" + temp);
            } else {
                sb.append(cur);
            }

            i++;
        }

        return sb.toString();
    }
}
