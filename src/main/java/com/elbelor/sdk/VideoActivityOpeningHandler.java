package com.elbelor.sdk;

/** Asked before a video plays; it answers through the handler. */
public interface VideoActivityOpeningHandler {
    /**
     * Nothing plays until continueOpeningVideo is called. cancelOpeningVideo reports a cancel and
     * finishes.
     */
    void handleOpening(String placement, VPVideoActivity.BeforeOpeningHandler handler);
}
