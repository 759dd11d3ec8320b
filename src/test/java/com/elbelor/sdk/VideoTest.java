/*
 * Drives video placements through their lifecycle. The backend serves one video item, and
 * openInterstitial makes the SDK ask for VPVideoActivity. The test builds that activity from the
 * recorded intent, since Robolectric records started activities instead of launching them.
 * Playback events are fired by hand through the shadow VideoView's listeners, and outcomes are
 * read as Unity messages. The tests cover each way out: completion with rewards, cancel or
 * playback error, back press, a tap for a purchase or a link, and opening from cache with the
 * backend stopped.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoTest extends HostTestBase {
    static JSONObject video() throws Exception {
        // cachedVideoOpensWithoutTheBackend expects this exact url as the VideoView's URI.
        return new JSONObject().put("network", "video").put("url", "http://127.0.0.1/v.mp4").put("contentSeq", "seq1").put("campaignId", "cmp1")
                .put("rewards", new JSONArray().put(new JSONObject().put("name", "gem").put("quantity", 5)));
    }

    /** Opens the placement as Unity does and starts the activity the SDK asked for. */
    private VPVideoActivity open(String placement, JSONObject item) throws Exception {
        // Each call replaces the placement's items with this one item, so opening the same
        // placement again serves the newest item.
        backend.placements.put(placement, new JSONArray().put(item));
        // Clearing first makes unity wait for this open's message, not one left over from an
        // earlier open in the same test.
        UnityPlayer.messages.clear();
        binder.openInterstitial(placement);
        unity("OnOpenInterstitial");
        return start();
    }

    private VPVideoActivity start() {
        // getNextStartedActivity removes the intent it returns, so each open must be matched by
        // exactly one start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VPVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VPVideoActivity.class, intent).setup().get();
    }

    private static VideoView videoView(VPVideoActivity video) {
        // The activity is expected to put the VideoView as the first child of its content view.
        return (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void watchedVideoRewardsThenCloses() throws Exception {
        VPVideoActivity video = open("v", video());
        // Gives work the activity posted two looper passes before playback events are fired by
        // hand.
        settle(2);
        // Robolectric's VideoView never plays, so completion is fired directly, with a null
        // MediaPlayer.
        shadowOf(videoView(video)).getOnCompletionListener().onCompletion(null);
        assertEquals("v seq1", unity("OnVideoCompletedWatching").get("placement") + " " + unity("OnVideoCompletedWatching").get("contentSeq"));
        // The reward carries the item's campaignId, cmp1, next to the name gem and quantity 5.
        JSONObject reward = unity("OnRequestRewards").getJSONArray("rewards").getJSONObject(0);
        assertEquals("gem 5 cmp1", reward.get("name") + " " + reward.get("quantity") + " " + reward.get("campaignId"));
        unity("OnCloseInterstitial");
        assertTrue(video.isFinishing());
    }

    @Test
    public void openingCanceledBeforeItPlaysOrOnAPlaybackError() throws Exception {
        backend.placements.put("v", new JSONArray().put(video()));
        binder.openInterstitial("v");
        unity("OnOpenInterstitial");
        // The cancel arrives after OnOpenInterstitial but before the activity is built, so the
        // activity is expected to finish at once with REASON_CANCELED_BY_HANDLER.
        binder.cancelOpeningVideo();
        VPVideoActivity video = start();
        assertEquals(VPVideoActivity.REASON_CANCELED_BY_HANDLER, unity("OnVideoCanceled").getInt("reason"));
        assertTrue(video.isFinishing());
        video = open("v", video());
        shadowOf(videoView(video)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(VPVideoActivity.REASON_PLAYBACK_ERROR, unity("OnVideoCanceled").getInt("reason"));
    }

    @Test
    public void backPressWhilePlayingAborts() throws Exception {
        VPVideoActivity video = open("v", video());
        settle(2);
        // Setting 30000 ms lets the test check the duration that the abort message reports.
        shadowOf(videoView(video)).setDuration(30000);
        video.onBackPressed();
        assertEquals(30000, unity("OnVideoAborted").getInt("duration"));
        unity("OnCloseInterstitial");
        assertTrue(video.isFinishing());
    }

    @Test
    public void tapAsksForThePurchaseOrOpensTheLink() throws Exception {
        JSONObject purchase = new JSONObject().put("name", "pack").put("productId", "prod1").put("quantity", 2).put("contentId", "c1");
        VPVideoActivity video = open("buy", video().put("purchase", purchase));
        videoView(video).performClick();
        JSONObject asked = unity("OnRequestPurchase");
        assertEquals("pack prod1 2 cmp1 c1", asked.get("name") + " " + asked.get("productId") + " " + asked.get("quantity") + " "
                + asked.get("campaignId") + " " + asked.get("contentId"));
        // The link item adds only link and no purchase, so the tap is expected to take the URL
        // path.
        video = open("link", video().put("link", "https://example.com/offer"));
        videoView(video).performClick();
        assertEquals("https://example.com/offer", unity("OnRequestOpenUrl").get("url"));
        // Besides telling Unity, the SDK is expected to start an intent whose data is the link
        // itself.
        assertEquals("https://example.com/offer", shadowOf(video).getNextStartedActivity().getDataString());
    }

    @Test
    public void cachedVideoOpensWithoutTheBackend() throws Exception {
        backend.placements.put("vc", new JSONArray().put(video()));
        binder.cacheInterstitial("vc");
        unity("OnCacheInterstitial");
        assertTrue(binder.hasCachedInterstitial("vc"));
        // With the backend stopped, the open can be served only from what cacheInterstitial
        // stored.
        backend.stop();
        binder.openInterstitial("vc");
        settle(2);
        assertEquals("http://127.0.0.1/v.mp4", shadowOf(videoView(start())).getVideoURIString());
    }
}
