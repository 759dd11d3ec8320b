/*
 * Runs one session through the SDK from start to end. It registers two ad placements on the
 * in-memory backend and drives the binder as Unity would: user id, level, an event and an
 * interstitial. It then passes a bridge URL through a WebView, loads a banner, and prints the
 * Unity message and backend event counts. Nothing is asserted directly; the run fails only if
 * await, unity or event(1) time out.
 */
package com.elbelor.sdk;

import android.webkit.WebView;

import com.elbelor.sdk.ad.AdDisplayOptions;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The start: plays Unity's and an app's part against the backend stand-in, and prints what each side got. */
public class HostExample extends HostTestBase {
    @Test
    public void run() throws Exception {
        backend.placements.put("main", AdsTest.adx("ca-app-pub-100/200"));
        backend.placements.put("banner", AdsTest.adx("ca-app-pub-100/300"));

        binder.setUserId("player1");
        binder.setUserLevel(3);
        binder.trackEvent("tutorial_done");
        binder.openInterstitial("main");
        unity("OnCloseInterstitial");

        WebView webView = new WebView(activity);
        new HybridBridge(activity, webView).shouldOverrideUrlLoading("vpbridge://requestToTrackAsk?ask=spring_sale");

        final List<String> heard = new ArrayList<>();
        VPAdView banner = new VPAdView(activity);
        activity.setContentView(banner);
        banner.load("banner", new AdDisplayOptions.Builder().build(), new VPAdView.Listener() {
            @Override
            public void onLoaded() {
                heard.add("banner loaded");
            }

            @Override
            public void onClosed() {
                heard.add("banner closed");
            }
        });
        // heard fills only when the main looper runs the listener, and await drives that looper,
        // so reading heard straight after load could find it empty.
        await(heard, "banner loaded");
        event(1);

        System.out.println("Unity received " + UnityPlayer.messages.size() + " messages; the banner: " + heard);
        System.out.println("The backend got " + backend.events.size() + " events");
    }
}
