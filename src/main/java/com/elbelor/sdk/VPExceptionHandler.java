/*
 * Logs a reported exception at error level with its stack trace.
 */
package com.elbelor.sdk;

import android.util.Log;

public class VPExceptionHandler {
    private static final String TAG = "VPExceptionHandler";

    public static void report(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
