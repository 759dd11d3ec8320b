/*
 * Reports a point amount with an error message, or a failure with only a message.
 */
package com.elbelor.sdk.offerwall;

public interface GetPointListener {
    void got(int point, String errorMsg);
    void failedToGet(String errorMsg);
}
