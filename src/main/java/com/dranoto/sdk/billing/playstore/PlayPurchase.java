/*
 * Parses a purchase's JSON once, when it is built, and keeps the original string beside the ids
 * read from it; the constructor throws JSONException when the JSON is malformed or lacks productId
 * or purchaseToken.
 */
package com.dranoto.sdk.billing.playstore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play gives it: its JSON, and the ids read from it.
 */
class PlayPurchase {

    private final String json;
    private final String orderId;
    private final String productId;
    private final String token;

    PlayPurchase(String json) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        this.json = json;
        // orderId is optional and is null when absent.
        this.orderId = purchase.optString("orderId", null);
        this.productId = purchase.getString("productId");
        this.token = purchase.getString("purchaseToken");
    }

    String getJson() {
        return json;
    }

    String getOrderId() {
        return orderId;
    }

    String getProductId() {
        return productId;
    }

    String getToken() {
        return token;
    }
}
