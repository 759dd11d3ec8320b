package com.elbelor.sdk;

/** Asked before the video activity closes; mode is VPVideoActivity.MODE_COMPLETED or MODE_ABORTED. */
public interface VideoActivityClosingHandler {
    /**
     * The activity stays open until the handler's continueClosing is called.
     */
    void handleClosing(String placement, String contentSeq, int mode, VPVideoActivity.BeforeClosingHandler handler);
}
