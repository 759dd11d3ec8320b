/*
 * Host tests for the interstitial and banner flows, driven through the Unity binder and VPAdView
 * against a fake backend whose placements hold lists of adx items. Each test puts items under a
 * placement, starts a flow and waits for the expected Unity messages or listener calls. The
 * backend, binder, activity and waiting helpers come from HostTestBase.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elbelor.sdk.ad.AdDisplayOptions;
import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdsTest extends HostTestBase {
    /**
     * GOOD is a unit id the tests expect to load, and BAD one they expect to fail with the network
     * error asserted below.
     */
    static final String GOOD = "ca-app-pub-1/2";
    static final String BAD = "rejected";

    /**
     * Each id becomes one adx item of 320 by 50; list order is passback order, so adx(BAD, GOOD)
     * tries BAD first.
     */
    static JSONArray adx(String... unitIds) throws Exception {
        JSONArray items = new JSONArray();
        for (String unitId : unitIds) {
            items.put(new JSONObject().put("network", "adx").put("placement", unitId).put("width", 320).put("height", 50));
        }
        return items;
    }

    @Test
    public void openInterstitialPassesBackToTheNextItem() throws Exception {
        backend.placements.put("p", adx(BAD, GOOD));
        binder.openInterstitial("p");
        assertEquals("p", unity("OnOpenInterstitial").get("placement"));
        unity("OnCloseInterstitial");
        // The open is the first recorded message, so the failed first unit sends nothing to Unity
        // before the second one opens.
        assertTrue(UnityPlayer.messages.get(0).contains("OnOpenInterstitial"));
    }

    @Test
    public void readyWaitsForContinueAndPassbackNeedsNoListener() throws Exception {
        final List<String> ready = new ArrayList<>();
        ElbeLor.BeforeOnReadyHandler handler = new ElbeLor.BeforeOnReadyHandler() {
            @Override
            public void beforeOnReady(Activity activity, String placement) {
                ready.add(placement);
            }

            @Override
            public boolean allowInvokingAfterOpening() {
                return false;
            }
        };
        ElbeLor vp = ElbeLor.getInstance();
        vp.setBeforeOnReadyHandler(handler);
        // With the listener removed, the passback from BAD to GOOD must still run and the ready
        // handler must still see the placement.
        vp.setListener(null);
        backend.placements.put("w", adx(BAD, GOOD));
        binder.openInterstitial("w");
        await(ready, "w");
        vp.setListener(binder);
        settle(5);
        // After settling, nothing reaches Unity until continueInvokingInterstitial is called, even
        // with the listener back.
        assertTrue(UnityPlayer.messages.isEmpty());
        handler.continueInvokingInterstitial();
        unity("OnOpenInterstitial");
    }

    @Test
    public void openInterstitialFailsWithTheNetworkErrorOrWhenEmpty() throws Exception {
        backend.placements.put("bad", adx(BAD, BAD));
        binder.openInterstitial("bad");
        // When every item fails, the error passed on is the network's own error text.
        assertEquals("Google AdX Error Code : 1", unity("OnFailToOpenInterstitial").get("error"));
        UnityPlayer.messages.clear();
        // No items were put under this placement, so the failure carries the empty-interstitial
        // message instead.
        binder.openInterstitial("none");
        assertEquals(Error.ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage(), unity("OnFailToOpenInterstitial").get("error"));
    }

    @Test
    public void cachedInterstitialOpensWithoutTheBackend() throws Exception {
        backend.placements.put("c", adx(GOOD));
        binder.cacheInterstitial("c");
        unity("OnCacheInterstitial");
        assertTrue(binder.hasCachedInterstitial("c"));
        // With the backend stopped the open can only come from the cache; afterwards the cache is
        // used up and a new cache attempt fails.
        backend.stop();
        binder.openInterstitial("c");
        unity("OnCloseInterstitial");
        assertFalse(binder.hasCachedInterstitial("c"));
        binder.cacheInterstitial("c");
        unity("OnFailToCacheInterstitial");
    }

    @Test
    public void backPressShowsTheEndingInterstitialThenFinishes() throws Exception {
        backend.placements.put("ending_interstitial", adx(GOOD));
        binder.cacheEndingInterstitial();
        unity("OnCacheInterstitial");
        // The back press reaches Unity first; the closing message follows only after
        // continueOnBackPressed, and then the activity is finishing.
        binder.onBackPressed(activity);
        unity("OnBackPressed");
        binder.continueOnBackPressed();
        unity("OnAppClosingAfterEndingInterstitial");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressFollowsTheManifestFlags() throws Exception {
        // Back presses are not overridden until the manifest metadata turns on the ending
        // interstitial.
        assertFalse(binder.isOverridingOnBackPressed(activity));
        metaData.putBoolean(VPUnityBinder.CONFIG_KEY_USE_ENDING_INTERSTITIAL, true);
        assertTrue(binder.isOverridingOnBackPressed(activity));
        // With the manual-close flag set and nothing cached, continuing reports that no ending
        // interstitial was found and leaves the activity open.
        metaData.putBoolean("com.elbelor.sdk.ad.manual_close_after_ending_interstitial_not_found", true);
        binder.onBackPressed(activity);
        binder.continueOnBackPressed();
        unity("OnEndingInterstitialNotFound");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bannerShowsTheGoogleAdOnePerActivity() throws Exception {
        backend.placements.put("banner", adx(GOOD));
        final List<String> heard = new ArrayList<>();
        VPAdView.Listener listener = new VPAdView.Listener() {
            @Override
            public void onLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onClosed() {
                heard.add("closed");
            }
        };
        VPAdView first = new VPAdView(activity);
        first.load("banner", new AdDisplayOptions.Builder().width(300).height(250).build(), listener);
        await(heard, "loaded");
        // The width of 300 set in the display options wins over the item's 320.
        assertEquals(300, ((AdView) first.getChildAt(0)).getAdSize().getWidth());
        VPAdView second = new VPAdView(activity);
        second.load("banner", new AdDisplayOptions.Builder().build(), listener);
        settle(20);
        // Only one banner loads per activity: the second view stays empty while the first lives,
        // and destroying the first reports closed after loaded.
        assertEquals(0, second.getChildCount());
        first.destroy();
        assertEquals("[loaded, closed]", heard.toString());
        heard.clear();
        second.load("banner", new AdDisplayOptions.Builder().build(), listener);
        await(heard, "loaded");
        // With default display options the item's own width of 320 is used.
        assertEquals(320, ((AdView) second.getChildAt(0)).getAdSize().getWidth());
        second.destroy();
        heard.clear();
        // Banners pass back too: BAD fails and GOOD loads.
        backend.placements.put("pb", adx(BAD, GOOD));
        new VPAdView(activity).load("pb", new AdDisplayOptions.Builder().build(), listener);
        await(heard, "loaded");
    }
}
