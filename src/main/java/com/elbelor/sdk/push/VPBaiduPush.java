package com.elbelor.sdk.push;

import android.content.Context;

import com.baidu.push.BaiduPush;
import com.elbelor.sdk.ElbeLor;

public class VPBaiduPush {
    /** Binds with Baidu push and sends the channel id as the push token. */
    public static void init(Context context, String apiKey) {
        ElbeLor.getInstance().registerPushToken(BaiduPush.bind(context, apiKey));
    }
}
