package com.elbelor.sdk.ad;

public class Ad {
    private final String placement;
    private final AdDisplayOptions dimension;
    private AdViewRepresenter adViewRepresenter;

    public Ad(String placement, AdDisplayOptions dimension) {
        this.placement = placement;
        this.dimension = dimension;
    }

    public AdViewRepresenter getAdViewRepresenter() {
        return adViewRepresenter;
    }

    public void setAdViewRepresenter(AdViewRepresenter adViewRepresenter) {
        this.adViewRepresenter = adViewRepresenter;
    }
}
