/*
 * Reports the points used with an error message, or a failure with only a message.
 */
package com.elbelor.sdk.offerwall;

public interface UsePointListener {
    void used(int point, String errorMsg);
    void failedToUse(String errorMsg);
}
