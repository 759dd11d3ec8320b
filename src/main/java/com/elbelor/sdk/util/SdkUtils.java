/*
 * Provides a main-thread check and helpers for serialized data, meaning JSON object text.
 */
package com.elbelor.sdk.util;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkUtils {
    private static final String TAG = "SdkUtils";

    public static boolean isMainThread() {
        // A thread with no looper gets null from myLooper and so is reported as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Serialized data is a JSON object. */
    public static boolean isSerializedData(String data) {
        try {
            new JSONObject(data);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    /** The object's entries as strings; malformed data gives an empty map. */
    public static Map<String, String> parseSerializedData(String data) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException | NullPointerException e) {
            VPLog.v(TAG, "not serialized data : " + data);
            // A failure partway through clears the map, so callers get every entry or none; null
            // input also ends up here.
            map.clear();
        }
        return map;
    }
}
