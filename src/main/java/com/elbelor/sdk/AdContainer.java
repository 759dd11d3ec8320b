package com.elbelor.sdk;

import com.elbelor.sdk.ad.Ad;

import java.util.List;

/** The ads prepared for one placement. */
public class AdContainer {
    private final List<Ad> ads;

    public AdContainer(String placement, List<Ad> ads) {
        this.ads = ads;
    }

    public List<Ad> getAds() {
        return ads;
    }
}
