/*
 * Full-screen player for one video ad item. The item travels through the launching Intent as JSON
 * text plus its original placement, and onCreate rebuilds it. An optional opening handler on the
 * ElbeLor singleton can delay or cancel playback. Completion reports the watch and any rewards,
 * and a back press during playback reports where it stopped. Both paths go through close, where an
 * optional closing handler decides when finish runs. finish is overridden so the close callback
 * fires at most once.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.elbelor.sdk.ad.adapter.PassbackItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Plays a video item's url, asking the opening handler before it plays and the closing handler before it closes. */
public class VPVideoActivity extends Activity {
    /**
     * REASON_* values are passed to VideoAdListener.onCanceled.
     */
    public static final int REASON_CANCELED_BY_HANDLER = 1;
    public static final int REASON_PLAYBACK_ERROR = 2;
    /**
     * MODE_* values tell the closing handler whether the video ended or was cut short.
     */
    public static final int MODE_COMPLETED = 0;
    public static final int MODE_ABORTED = 1;
    private static final String EXTRA_ITEM = "com.elbelor.sdk.item";
    private static final String EXTRA_PLACEMENT = "com.elbelor.sdk.placement";

    public interface BeforeOpeningHandler {
        void continueOpeningVideo();
        void cancelOpeningVideo();
    }

    public interface BeforeClosingHandler {
        void continueClosing();
    }

    /**
     * The listeners and handlers are read from the singleton each time they are used, so one set
     * while the video plays takes effect.
     */
    private final ElbeLor vp = ElbeLor.getInstance();
    private PassbackItem item;
    private String placement;
    private VideoView videoView;
    /**
     * True only from play until completion, an error or a back press; onBackPressed uses it to
     * choose between aborting and the default behavior.
     */
    private boolean playing;

    /**
     * Only the item's JSON text and its placement go into the extras, so onCreate rebuilds the
     * item without display options.
     */
    public static Intent newIntent(Context context, PassbackItem item) {
        return new Intent(context, VPVideoActivity.class)
                .putExtra(EXTRA_ITEM, item.toString())
                .putExtra(EXTRA_PLACEMENT, item.getOriginalPlacement());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = getIntent().getStringExtra(EXTRA_PLACEMENT);
        try {
            item = new PassbackItem(new JSONObject(getIntent().getStringExtra(EXTRA_ITEM)), placement, null);
        } catch (JSONException e) {
            VPExceptionHandler.report(e);
            // An item that cannot be parsed ends the activity before any view or listener exists;
            // the return keeps the rest of onCreate away from the null item.
            finish();
            return;
        }
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Order on completion: clear playing, report the watch, offer the rewards, then
                // close with MODE_COMPLETED.
                playing = false;
                if (vp.videoAdListener != null) vp.videoAdListener.onCompletedWatching(placement, item.getContentSeq());
                ArrayList<VPReward> rewards = item.getRewards();
                // Rewards go to the main listener, and only when the item lists at least one.
                if (!rewards.isEmpty()) vp.getListener().onRequestedReward(vp, placement, rewards);
                close(MODE_COMPLETED);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                playing = false;
                cancel(REASON_PLAYBACK_ERROR);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener.
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tap();
            }
        });
        // With no opening handler playback starts at once; otherwise nothing plays until the
        // handler calls continueOpeningVideo, and cancelOpeningVideo ends with
        // REASON_CANCELED_BY_HANDLER.
        if (vp.videoActivityOpeningHandler == null) {
            play();
        } else {
            vp.videoActivityOpeningHandler.handleOpening(placement, new BeforeOpeningHandler() {
                @Override
                public void continueOpeningVideo() {
                    play();
                }

                @Override
                public void cancelOpeningVideo() {
                    cancel(REASON_CANCELED_BY_HANDLER);
                }
            });
        }
    }

    private void play() {
        videoView.setVideoURI(Uri.parse(item.getUrl()));
        videoView.start();
        playing = true;
    }

    /**
     * Unlike close, cancel skips the closing handler and finishes at once.
     */
    private void cancel(int reason) {
        if (vp.videoAdListener != null) vp.videoAdListener.onCanceled(placement, this, reason);
        finish();
    }

    /** A purchase item asks for the purchase; any other asks to open its link. */
    private void tap() {
        VPPurchase purchase = item.getPurchase();
        if (purchase != null) {
            vp.getListener().onRequestedPurchase(vp, placement, purchase);
            return;
        }
        String link = item.getLink();
        // The open request is reported even when the item has no link; only a non-null link starts
        // a view intent.
        vp.getListener().onRequestedOpen(vp, placement, link);
        if (link != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    /**
     * Without a closing handler the activity finishes at once; with one it stays open until the
     * handler calls continueClosing.
     */
    private void close(int mode) {
        if (vp.videoActivityClosingHandler == null) {
            finish();
            return;
        }
        vp.videoActivityClosingHandler.handleClosing(placement, item.getContentSeq(), mode, new BeforeClosingHandler() {
            @Override
            public void continueClosing() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Before playback starts or after it ends, back falls through to the default behavior.
        if (!playing) {
            super.onBackPressed();
            return;
        }
        playing = false;
        videoView.pause();
        // Position and duration are read after the pause, in the milliseconds VideoView reports.
        if (vp.videoAdListener != null) vp.videoAdListener.onAborted(placement, videoView.getCurrentPosition(), videoView.getDuration());
        close(MODE_ABORTED);
    }

    @Override
    public void finish() {
        // isFinishing turns true after the first finish, so repeat calls, for example from a
        // closing handler and a back press, report the close once.
        if (!isFinishing()) vp.getListener().onClosedInterstitial(vp, placement);
        super.finish();
    }
}
