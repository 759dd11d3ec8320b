/*
 * SDK error codes, each carrying the message text passed to failure callbacks.
 */
package com.elbelor.sdk;

public class Error {
    public enum ErrorCode {
        VPErrorTypeEmptyInterstitial("There is no interstitial to show.");

        private final String errorMessage;

        ErrorCode(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
