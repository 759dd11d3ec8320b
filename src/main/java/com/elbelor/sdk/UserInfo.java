/*
 * String map of user attributes; copy builds an independent instance from any map.
 */
package com.elbelor.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserInfo extends HashMap<String, String> {
    public static UserInfo copy(Map<String, String> map) {
        UserInfo userInfo = new UserInfo();
        userInfo.putAll(map);
        return userInfo;
    }
}
