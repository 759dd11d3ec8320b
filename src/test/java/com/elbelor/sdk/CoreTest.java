/*
 * Host tests for the web bridge, event tracking, user info, lifecycle events and toasts. Bridge
 * tests feed vpbridge URLs to HybridBridge.shouldOverrideUrlLoading. Tracking tests read the
 * events the fake backend received, in order, through the event helper.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.elbelor.sdk.unity.android.VPUnityBinder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CoreTest extends HostTestBase {
    @Test
    public void bridgeInitHandsTheUserInfoToThePage() throws Exception {
        ElbeLor.setUserId("u7");
        WebView webView = new WebView(activity);
        // The bridge claims a vpbridge URL by returning true, and answers init by loading a
        // javascript call whose single argument is the user info JSON.
        assertTrue(new HybridBridge(activity, webView).shouldOverrideUrlLoading("vpbridge://requestToInit"));
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:window.VP._initDoneFromBridge(";
        assertTrue(url, url.startsWith(prefix));
        // Removing the prefix and the closing parenthesis leaves the JSON argument.
        JSONObject params = new JSONObject(url.substring(prefix.length(), url.length() - 1));
        assertEquals("u7", params.getJSONObject("user").getString("userId"));
    }

    @Test
    public void bridgeTracksEventsPurchasesAndAsks() throws Exception {
        HybridBridge bridge = new HybridBridge(activity, new WebView(activity));
        // The p parameter is itself an encoded query; eventCategory, eventName, eventLabel and
        // eventValue become an event's category, action, label and value.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrack?p=" + Uri.encode("eventCategory=c&eventName=n&eventLabel=l&eventValue=2.5"));
        // A revenueAmount makes it a purchase, with eventName as the action and revenueAmount as
        // the amount.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrack?p=" + Uri.encode("eventName=buy&revenueAmount=9.5&currency=USD&orderId=o1&productId=p1"));
        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrackAsk?ask=X");
        JSONObject event = event(0);
        assertEquals("event c n l 2.5", event.get("type") + " " + event.get("category") + " " + event.get("action") + " " + event.get("label") + " " + event.get("value"));
        JSONObject purchase = event(1);
        assertEquals("purchase buy 9.5 USD o1 p1", purchase.get("type") + " " + purchase.get("action") + " " + purchase.get("amount") + " "
                + purchase.get("currency") + " " + purchase.get("orderId") + " " + purchase.get("productId"));
        assertEquals("X", event(2).getString("ask"));
        // Each bridge call sends exactly one backend event.
        assertEquals(3, backend.events.size());
    }

    @Test
    public void bridgeSetsOnlyNumericLevelsAndLeavesOtherSchemes() {
        HybridBridge bridge = new HybridBridge(activity, new WebView(activity));
        bridge.shouldOverrideUrlLoading("vpbridge://requestToSetUserInfo?key=level&val=7");
        // A non-numeric level is ignored, so the earlier 7 stays.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToSetUserInfo?key=level&val=high");
        assertEquals("7", ElbeLor.getUserInfo().get("level"));
        // A URL with another scheme returns false, even when its path names a known command.
        assertFalse(bridge.shouldOverrideUrlLoading("https://example.com/requestToInit"));
    }

    @Test
    public void binderTracksEachCallAsOneStampedEvent() throws Exception {
        binder.trackEvent("opened");
        binder.trackEventDouble("paid", 3);
        binder.trackEventDouble("c", "a", "l", 4);
        binder.trackEventDict("dict", "{\"k\":\"v\"}");
        binder.trackPurchaseEvent("c", "a", "l", 1.5, "EUR", "o", "p", "cmp", "cnt");
        binder.trackAttributedFacebookDeepLink("fb://deep");
        JSONObject first = event(0);
        // Every event carries the stamps added by EventModel, and the action is the tracked name.
        assertEquals("app1 Android Unity 1.2 false opened", first.get("appId") + " " + first.get("sdkType") + " " + first.get("sdkVersion") + " " + first.get("test") + " " + first.get("action"));
        assertEquals(3.0, event(1).getDouble("value"), 0);
        assertEquals("c a l 4", event(2).get("category") + " " + event(2).get("action") + " " + event(2).get("label") + " " + event(2).getInt("value"));
        // The dictionary string becomes a nested params object.
        assertEquals("v", event(3).getJSONObject("params").get("k"));
        assertEquals("1.5 EUR o p cmp cnt", event(4).get("amount") + " " + event(4).get("currency") + " " + event(4).get("orderId") + " "
                + event(4).get("productId") + " " + event(4).get("campaignId") + " " + event(4).get("contentId"));
        assertEquals("fb://deep", event(5).get("url"));
        // setTest turns on the test stamp for later events.
        VPUnityBinder.setTest(true);
        binder.trackEvent("tested");
        assertTrue(event(6).getBoolean("test"));
    }

    @Test
    public void firstLifecyclePairIsTheOnlyOneHeard() throws Exception {
        binder.onStart();
        binder.onStop();
        binder.unityOnStart();
        binder.unityOnStop();
        binder.onStart();
        binder.destroy();
        binder.trackEvent("after");
        StringBuilder actions = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            actions.append(event(i).get("action")).append(' ');
        }
        // There are five events: start and end from the first pair, start and end from the Unity
        // pair, then after; the second onStart and the destroy add none before after.
        assertEquals("start end start end after ", actions.toString());
    }

    @Test
    public void binderUserInfoGoesWithTheNextEvent() throws Exception {
        binder.setUserId("u1");
        binder.setUserServerId("s1");
        binder.setUserGender("F");
        binder.setUserBirth("19900102");
        binder.setUserAccountType("guest");
        binder.setUserLevel(12);
        binder.setUserFriends(2.5);
        // The JSON object replaces only serverId, and the malformed string after it changes
        // nothing, so userId stays u1.
        binder.setUserInfo("{\"serverId\":\"s2\"}");
        binder.setUserInfo("{\"userId\":");
        binder.trackEvent("e");
        JSONObject user = event(0).getJSONObject("user");
        assertEquals("u1 s2 F 19900102 guest 12 2.5", user.get("userId") + " " + user.get("serverId") + " " + user.get("gender") + " "
                + user.get("birth") + " " + user.get("accountType") + " " + user.get("level") + " " + user.get("friends"));
    }

    @Test
    public void showToastShowsItsText() {
        binder.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
