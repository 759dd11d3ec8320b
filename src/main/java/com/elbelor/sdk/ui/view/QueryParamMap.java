/*
 * Builds a map of URL-decoded query parameters, split on & and then on the first = of each pair.
 */
package com.elbelor.sdk.ui.view;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/** The decoded parameters of a raw query such as a=1&b=2. */
public class QueryParamMap extends HashMap<String, String> {
    public QueryParamMap(String rawQuery) {
        if (rawQuery == null) {
            return;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no = or an empty key are skipped; a value may be empty or contain more =
            // signs. A repeated key keeps its last value.
            if (eq > 0) {
                put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback returns the raw text.
            return s;
        }
    }

    /** 0 when absent or not a number */
    public float getFloat(String key) {
        try {
            return Float.parseFloat(get(key));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
