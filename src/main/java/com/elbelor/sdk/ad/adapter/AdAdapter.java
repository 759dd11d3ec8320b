/*
 * Base for ad network adapters and the passback chain between them. Each adapter gets its current
 * item and the items still left. On failure it calls one of the *Next helpers, which look up the
 * next adapter in AdAdapterSelector by the first item's network and forward the rest. The
 * arguments pick the call: request options mean a banner request; otherwise the cache flag chooses
 * caching over opening.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elbelor.sdk.ad.AdRequestOptions;

import java.util.ArrayList;
import java.util.List;

/** One ad network. The *Next helpers hand the first item of a list to its network's adapter, with the rest as passback. */
public abstract class AdAdapter {
    public abstract void openInterstitial(Activity activity, PassbackItem currentItem, @NonNull List<PassbackItem> passbackItems);

    public abstract void cacheInterstitial(Activity activity, PassbackItem currentItem, @NonNull List<PassbackItem> passbackItems);

    public abstract boolean hasCachedInterstitial(String placement);

    public abstract void requestAd(AdRequestOptions options, PassbackItem currentItem, @NonNull List<PassbackItem> passbackItems);

    public static void openInterstitialNext(Activity activity, List<PassbackItem> items) {
        next(items, activity, null, false);
    }

    public static void cacheInterstitialNext(Activity activity, List<PassbackItem> items) {
        next(items, activity, null, true);
    }

    public static void requestAdNext(AdRequestOptions options, List<PassbackItem> items) {
        next(items, null, options, false);
    }

    /** Runs on a later turn of the main looper, once the failed item has cleaned up after itself. */
    private static void next(final List<PassbackItem> items, final Activity activity, final AdRequestOptions options, final boolean cache) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PassbackItem> rest = new ArrayList<>(items);
                // remove(0) throws on an empty list, so callers must pass at least one item, as
                // VideoAdAdapter.requestAd checks first. The copy leaves the caller's list
                // unchanged; for example, [BAD, GOOD] runs BAD's adapter with [GOOD] as its
                // passback.
                PassbackItem item = rest.remove(0);
                AdAdapter adapter = AdAdapterSelector.getInstance().getAdapter(item.getNetwork());
                // options are checked before the cache flag, so the false flag that requestAdNext
                // passes is never read.
                if (options != null) {
                    adapter.requestAd(options, item, rest);
                } else if (cache) {
                    adapter.cacheInterstitial(activity, item, rest);
                } else {
                    adapter.openInterstitial(activity, item, rest);
                }
            }
        });
    }
}
