/*
 * Null-tolerant string checks: non-empty, and case-insensitive equality where two nulls count as
 * equal.
 */
package com.elbelor.sdk.util;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isSameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
