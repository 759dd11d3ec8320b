/*
 * Holds one reward read from a JSON reward entry, its name and quantity, tagged with the campaign
 * id of the item it came from.
 */
package com.elbelor.sdk;

import org.json.JSONObject;

public class VPReward {
    private final String name;
    private final int quantity;
    private final String campaignId;

    public VPReward(JSONObject reward, String campaignId) {
        // optString and optInt return defaults instead of throwing when a key is missing, so an
        // incomplete entry still yields a reward.
        name = reward.optString("name");
        quantity = reward.optInt("quantity");
        this.campaignId = campaignId;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
