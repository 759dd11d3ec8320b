/*
 * Callbacks from the video activity: a cancel with its reason, a completed watch, and a back-press
 * abort with position and duration.
 */
package com.elbelor.sdk;

import android.app.Activity;

public interface VideoAdListener {
    void onCanceled(String placement, Activity activity, int reason);
    void onCompletedWatching(String placement, String contentSeq);
    void onAborted(String placement, int position, int duration);
}
