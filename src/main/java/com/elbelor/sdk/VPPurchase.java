/*
 * Purchase data built from a JSON object plus a campaign id. The opt getters turn missing fields
 * into empty strings or zero, so absent keys never throw, and every field is final, so a value
 * never changes after construction.
 */
package com.elbelor.sdk;

import org.json.JSONObject;

public class VPPurchase {
    private final String name;
    private final String productId;
    private final int quantity;
    private final String campaignId;
    private final String contentId;

    public VPPurchase(JSONObject purchase, String campaignId) {
        name = purchase.optString("name");
        productId = purchase.optString("productId");
        quantity = purchase.optInt("quantity");
        contentId = purchase.optString("contentId");
        this.campaignId = campaignId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getContentId() {
        return contentId;
    }
}
