/*
 * A banner view fetches a placement's passback items from the core and lets AdAdapter try them in
 * turn through an AdRequestOptions. The first prepared ad's view representer is attached to this
 * layout and kept so that resume, pause and destroy reach it.
 */
package com.elbelor.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.elbelor.sdk.ad.AdDisplayOptions;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.VPLog;

import java.util.List;

/** A banner: shows the first ad the placement's items prepare. */
public class VPAdView extends FrameLayout {
    private static final String TAG = "VPAdView";

    public interface Listener {
        void onLoaded();
        void onClosed();
    }

    public interface VideoListener {
    }

    private AdViewRepresenter representer;

    public VPAdView(Context context) {
        super(context);
    }

    public void load(final String placement, final AdDisplayOptions options, final Listener listener) {
        // The request carries the placement, options and callbacks, so AdAdapter can report the
        // result of whichever item succeeds.
        final AdRequestOptions request = new AdRequestOptions(getContext(), placement, options, new AdListener() {
            @Override
            public void adPrepared(AdContainer container) {
                // Uses only the first ad of the container; a later load replaces the stored
                // representer.
                representer = container.getAds().get(0).getAdViewRepresenter();
                representer.addViewToParent(VPAdView.this, listener);
            }

            @Override
            public void adNotFound() {
                VPLog.v(TAG, "no ad for " + placement);
            }
        });
        ElbeLor.getInstance().getCore().fetchItems(placement, options, new VPCore.ItemsListener() {
            @Override
            public void fetched(List<PassbackItem> items) {
                if (items.isEmpty()) {
                    // An empty list, which also covers failed requests, goes to the same not-found
                    // path that adapters use.
                    request.getListener().adNotFound();
                } else {
                    AdAdapter.requestAdNext(request, items);
                }
            }
        });
    }

    public void resume() {
        if (representer != null) representer.resume();
    }

    public void pause() {
        if (representer != null) representer.pause();
    }

    public void destroy() {
        if (representer != null) representer.destroy();
        // Cleared so that later resume or pause calls do nothing.
        representer = null;
    }
}
