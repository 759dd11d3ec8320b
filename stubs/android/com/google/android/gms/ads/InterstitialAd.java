// Stand-in for Google Mobile Ads (ad service): an interstitial that loads as AdRequest answers;
// show() reports it opened, then closed, as if the user closed it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, adListener, new Runnable() {
            @Override
            public void run() { loaded = true; }
        });
    }

    /**
     * Fires unloaded too; Google Mobile Ads then shows nothing.
     */
    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
