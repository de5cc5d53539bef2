package com.dranoto.sdk.billing.playstore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases that the user owns and has not consumed, by product id.
 */
class PlayInventory {

    private final Map<String, PlayPurchase> purchases = new LinkedHashMap<>();

    void add(PlayPurchase purchase) {
        purchases.put(purchase.getProductId(), purchase);
    }

    List<String> getProductIds() {
        return new ArrayList<>(purchases.keySet());
    }

    PlayPurchase getPurchase(String productId) {
        return purchases.get(productId);
    }
}
