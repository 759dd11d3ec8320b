/*
 * Called when the offerwall closes, with a flag saying whether an update is needed.
 */
package com.elbelor.sdk.offerwall;

public interface OnOfferwallClosedListener {
    void closed(boolean need_update);
}
