/*
 * Checks the binder's offerwall and conversion calls against the backend's points and conversions
 * maps, reading each outcome from the Unity messages. initU1 gives user u1 a balance of 100, inits
 * the offerwall and clears the messages, so later waits see only fresh replies. Stopping the
 * backend partway through a test turns the next call into its OnFailedTo message.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OfferwallTest extends HostTestBase {
    private void initU1() throws Exception {
        backend.points.put("u1", 100);
        binder.initOfferwall("u1");
        unity("OnOfferwallInited");
        UnityPlayer.messages.clear();
    }

    @Test
    public void initOfferwallNeedsTheBackend() throws Exception {
        initU1();
        backend.stop();
        binder.initOfferwall("u1");
        unity("OnFailedToInitOfferwall");
    }

    @Test
    public void getPointReadsTheBalance() throws Exception {
        initU1();
        binder.getPoint();
        assertEquals(100, unity("OnGetPoint").getInt("point"));
        backend.stop();
        binder.getPoint();
        unity("OnFailedToGetPoint");
    }

    @Test
    public void usePointSpendsOnlyWhatIsThere() throws Exception {
        initU1();
        binder.usePoint(30);
        // 30 spent from 100 leaves 70, both in the reply sent to Unity and in the backend's map.
        assertEquals(70, unity("OnUsePoint").getInt("point"));
        assertEquals(70, (int) backend.points.get("u1"));
        binder.usePoint(500);
        // 500 is more than the 70 left, so the backend answers 400 with "not enough points", and
        // the test expects that text to reach Unity as msg.
        assertEquals("not enough points", unity("OnFailedToUsePoint").get("msg"));
    }

    @Test
    public void closedOfferwallTellsWhetherTheBalanceChanged() throws Exception {
        initU1();
        binder.openOfferwall();
        Dialog dialog = shownDialog();
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/offerwall?user=u1"));
        // Raising the balance while the page is open makes the close report val 1; the second
        // open, with no change, reports 0.
        backend.points.put("u1", 150);
        dialog.dismiss();
        assertEquals(1, unity("OnOfferwallClosed").getInt("val"));
        UnityPlayer.messages.clear();
        binder.openOfferwall();
        shownDialog().dismiss();
        assertEquals(0, unity("OnOfferwallClosed").getInt("val"));
    }

    private static Dialog shownDialog() throws InterruptedException {
        // ShadowDialog keeps the latest dialog across opens; resetting it lets the second
        // openOfferwall's dialog be told apart from the first.
        ShadowDialog.reset();
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) settle(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void conversionsReportTheCampaignTheyComplete() throws Exception {
        backend.conversions.put("joinComplete", "camp1");
        binder.appExecute();
        binder.joinComplete();
        binder.missionComplete();
        assertEquals("appExecute joinComplete missionComplete", event(0).get("action") + " " + event(1).get("action") + " " + event(2).get("action"));
        assertEquals("camp1", unity("OnCompleteConversion").get("placement"));
        // The extra passes give any second reply time to arrive; only joinComplete maps to a
        // campaign, so exactly one message is expected.
        settle(5);
        assertEquals(1, UnityPlayer.messages.size());
    }
}
