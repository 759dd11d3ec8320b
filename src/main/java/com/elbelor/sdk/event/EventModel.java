/*
 * Collects event fields in insertion order and turns them into a JSON event stamped with user
 * info, app id, SDK type and version, test flag and current time. The stamps are written after the
 * fields, so a field with one of those keys is overwritten.
 */
package com.elbelor.sdk.event;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventModel {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public EventModel put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public JSONObject toJsonEvent(UserInfo userInfo) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            // Map values become nested JSON objects; putOpt skips an entry whose key or value is
            // null.
            json.putOpt(field.getKey(), field.getValue() instanceof Map ? new JSONObject((Map<?, ?>) field.getValue()) : field.getValue());
        }
        json.put("user", new JSONObject(userInfo));
        json.put("appId", ElbeLor.getInstance().getAppId());
        json.put("sdkType", ElbeLor.SDK_TYPE);
        json.put("sdkVersion", ElbeLor.SDK_VERSION);
        json.put("test", ElbeLor.isTest());
        json.put("time", System.currentTimeMillis());
        return json;
    }
}
