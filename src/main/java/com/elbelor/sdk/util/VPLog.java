/*
 * Logs verbose and debug messages only when the set level allows; the default DEBUG level keeps
 * verbose output off, since VERBOSE sits below DEBUG.
 */
package com.elbelor.sdk.util;

import android.util.Log;

public class VPLog {
    private static int level = Log.DEBUG;

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, msg);
    }
}
