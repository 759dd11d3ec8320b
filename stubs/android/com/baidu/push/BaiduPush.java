// Stand-in for Baidu push (push service): binds an app and hands back its channel id for the api key.
package com.baidu.push;

import android.content.Context;

import java.util.UUID;

public class BaiduPush {
    public static String bind(Context context, String apiKey) {
        return UUID.nameUUIDFromBytes((context.getPackageName() + "/" + apiKey).getBytes()).toString();
    }
}
