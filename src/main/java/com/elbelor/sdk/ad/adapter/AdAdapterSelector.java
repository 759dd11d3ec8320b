package com.elbelor.sdk.ad.adapter;

import java.util.HashMap;
import java.util.Map;

/** One adapter per network, and the adapters that hold a cached interstitial per placement. */
public class AdAdapterSelector {
    /**
     * Built eagerly, so both adapters exist before any lookup.
     */
    private static final AdAdapterSelector instance = new AdAdapterSelector();

    private final Map<String, AdAdapter> adapters = new HashMap<>();
    private final Map<String, AdAdapter> cachedInterstitialAdapters = new HashMap<>();

    private AdAdapterSelector() {
        // The keys are item network names. An unknown name gets null from getAdapter.
        adapters.put("adx", new GoogleAdXAdapter());
        adapters.put("video", new VideoAdAdapter());
    }

    public static AdAdapterSelector getInstance() {
        return instance;
    }

    public AdAdapter getAdapter(String network) {
        return adapters.get(network);
    }

    public void pushCachedInterstitialAdapter(String placement, AdAdapter adapter) {
        // A later cache for the same placement replaces the earlier adapter.
        cachedInterstitialAdapters.put(placement, adapter);
    }

    /** The adapter whose interstitial for the placement is still cached, or null. */
    public AdAdapter getCachedInterstitialAdapter(String placement) {
        AdAdapter adapter = cachedInterstitialAdapters.get(placement);
        // The entry stays after its adapter drops the item. This check makes such a stale entry
        // count as absent.
        return adapter != null && adapter.hasCachedInterstitial(placement) ? adapter : null;
    }
}
