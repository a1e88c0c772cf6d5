package com.selnedex.kw.user.utils;

import org.json.JSONObject;

/**
 * Lenient getters: a null object, a missing key or a JSON null give "" or 0. Numbers are
 * stringified and numeric strings are parsed. Nothing here throws.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key, 0);
    }

    public static double getDouble(JSONObject json, String key) {
        return json == null ? 0 : json.optDouble(key, 0);
    }
}
