/*
 * An immutable bundle carried along a banner passback chain. AdAdapter.requestAdNext hands the
 * same instance to each adapter in turn, and VideoAdAdapter calls its listener's adNotFound when
 * the chain runs out.
 */
package com.elbelor.sdk.ad;

import android.content.Context;

import com.elbelor.sdk.AdListener;

/** One banner request: where it shows, for which placement, how, and who hears the result. */
public class AdRequestOptions {
    private final Context context;
    private final String placement;
    private final AdDisplayOptions dimension;
    /**
     * May be null; VideoAdAdapter checks it before calling adNotFound.
     */
    private final AdListener listener;

    public AdRequestOptions(Context context, String placement, AdDisplayOptions dimension, AdListener listener) {
        this.context = context;
        this.placement = placement;
        this.dimension = dimension;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public String getPlacement() {
        return placement;
    }

    public AdDisplayOptions getDimension() {
        return dimension;
    }

    public AdListener getListener() {
        return listener;
    }
}
