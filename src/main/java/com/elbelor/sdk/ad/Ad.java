/*
 * Holds the AdViewRepresenter set for an ad; the getter returns null until setAdViewRepresenter is
 * called.
 */
package com.elbelor.sdk.ad;

public class Ad {
    private AdViewRepresenter adViewRepresenter;

    public Ad(String placement, AdDisplayOptions dimension) {
    }

    public AdViewRepresenter getAdViewRepresenter() {
        return adViewRepresenter;
    }

    public void setAdViewRepresenter(AdViewRepresenter adViewRepresenter) {
        this.adViewRepresenter = adViewRepresenter;
    }
}
