/*
 * A read-only view over one backend item's JSON, with the SDK placement it was requested for and
 * optional banner display options. Each getter reads the JSON on every call with opt methods, so
 * missing keys give defaults instead of exceptions. Rewards and purchases are new objects on each
 * call. toString gives back the JSON text, which VPVideoActivity uses to pass the item through an
 * Intent.
 */
package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ad.AdDisplayOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One backend ad item of an SDK placement. */
public class PassbackItem {
    private final JSONObject item;
    private final String originalPlacement;
    private final AdDisplayOptions options;

    public PassbackItem(JSONObject item, String originalPlacement, AdDisplayOptions options) {
        this.item = item;
        this.originalPlacement = originalPlacement;
        this.options = options;
    }

    public String getNetwork() {
        return item.optString("network");
    }

    /** the network's id */
    public String getPlacement() {
        return item.optString("placement");
    }

    public String getOriginalPlacement() {
        return originalPlacement;
    }

    public int getEffectiveWidth() {
        // A forced size wins over the item's own; for example, options forcing width 300 on an
        // item with width 320 give 300, while null or unforced options give 320.
        return options != null && options.isWidthForced() ? options.getWidth() : item.optInt("width");
    }

    public int getEffectiveHeight() {
        return options != null && options.isHeightForced() ? options.getHeight() : item.optInt("height");
    }

    public boolean isChildrenDirected() {
        return item.optBoolean("childrenDirected");
    }

    public String getUrl() {
        return item.optString("url");
    }

    public String getContentSeq() {
        return item.optString("contentSeq");
    }

    public String getLink() {
        // Unlike the other strings this defaults to null, so callers can tell when there is no
        // link.
        return item.optString("link", null);
    }

    public ArrayList<VPReward> getRewards() {
        ArrayList<VPReward> rewards = new ArrayList<>();
        JSONArray array = item.optJSONArray("rewards");
        // A missing rewards array gives an empty list, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Every reward is tagged with the item's campaignId.
            rewards.add(new VPReward(array.optJSONObject(i), item.optString("campaignId")));
        }
        return rewards;
    }

    public VPPurchase getPurchase() {
        JSONObject purchase = item.optJSONObject("purchase");
        return purchase == null ? null : new VPPurchase(purchase, item.optString("campaignId"));
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
