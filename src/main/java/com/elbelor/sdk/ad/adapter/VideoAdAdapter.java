/*
 * Adapter for the video network. Caching stores the item under its SDK placement and registers
 * this adapter with AdAdapterSelector. Opening removes the cached item, uses it ahead of the
 * current one, and starts VPVideoActivity. A banner request always moves on to the next item.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPVideoActivity;
import com.elbelor.sdk.ad.AdRequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "video" network: interstitials play in VPVideoActivity; it has no banners. */
public class VideoAdAdapter extends AdAdapter {
    private final Map<String, PassbackItem> cachedItems = new HashMap<>();

    @Override
    public void openInterstitial(Activity activity, PassbackItem currentItem, @NonNull List<PassbackItem> passbackItems) {
        String placement = currentItem.getOriginalPlacement();
        // remove uses up the cache, so hasCachedInterstitial is false for this placement after an
        // open.
        PassbackItem cached = cachedItems.remove(placement);
        ElbeLor vp = ElbeLor.getInstance();
        vp.getListener().onReadyToOpenInterstitial(vp, placement);
        // When both exist, the cached item is played rather than currentItem.
        activity.startActivity(VPVideoActivity.newIntent(activity, cached != null ? cached : currentItem));
    }

    @Override
    public void cacheInterstitial(Activity activity, PassbackItem currentItem, @NonNull List<PassbackItem> passbackItems) {
        String placement = currentItem.getOriginalPlacement();
        // A second cache for the same placement replaces the earlier item.
        cachedItems.put(placement, currentItem);
        AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(placement, this);
        ElbeLor vp = ElbeLor.getInstance();
        vp.getListener().onCachedInterstitial(vp, placement);
    }

    @Override
    public boolean hasCachedInterstitial(String placement) {
        return cachedItems.containsKey(placement);
    }

    @Override
    public void requestAd(AdRequestOptions options, PassbackItem currentItem, @NonNull List<PassbackItem> passbackItems) {
        // Video has no banners, so the request goes straight to the next item, or reports
        // adNotFound when none remain and a listener is set.
        if (!passbackItems.isEmpty()) {
            requestAdNext(options, passbackItems);
        } else if (options.getListener() != null) {
            options.getListener().adNotFound();
        }
    }
}
