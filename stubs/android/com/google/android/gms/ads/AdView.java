// Stand-in for Google Mobile Ads (ad service): a banner view that loads as AdRequest answers.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, adListener, new Runnable() {
            @Override
            public void run() {}
        });
    }

    /**
     * Empty here; the real AdView pauses and resumes its ad's extra processing.
     */
    public void resume() {}
    public void pause() {}
    public void destroy() { removeAllViews(); }
}
