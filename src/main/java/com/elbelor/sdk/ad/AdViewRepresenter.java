package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

/** Puts a network's banner view into a VPAdView and passes its lifecycle on. */
public interface AdViewRepresenter {
    /**
     * Adds the network's view as a child of vpAdView and reports to listener.
     */
    void addViewToParent(VPAdView vpAdView, VPAdView.Listener listener);
    void resume();
    void pause();
    void destroy();
    int getWidth();
    int getHeight();
    VPAdView.Listener getAdViewListener();
}
