package com.onestore.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OneStore's service app, which does OneStore's in-app billing on a device and can't
 * be had here. It keeps the purchases made through it until they are consumed, and it sells only
 * to OneStore builds. It answers unpaid, a purchase ending not bought, unless code among the tests
 * sets paid.
 */
public final class OneStoreService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_NEED_UPDATE = 3;
    public static final int RESULT_SECURITY_ERROR = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 5;

    /**
     * Set only by code among the tests.
     */
    public static volatile boolean paid;

    private static final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    private OneStoreService() {
    }

    public static int connect(Context context) {
        return context.getPackageName().endsWith(".onestore") ? RESULT_OK : RESULT_SECURITY_ERROR;
    }

    /**
     * The purchase's JSON, or null when it was not bought.
     */
    public static synchronized String purchase(Context context, String productId, String developerPayload) {
        if (!paid) {
            return null;
        }
        String orderId = "ONESTORE-" + UUID.randomUUID();
        try {
            JSONObject purchase = new JSONObject().put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("developerPayload", developerPayload);
            purchases.put(orderId, purchase);
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized List<String> queryPurchases(Context context) {
        List<String> owned = new ArrayList<>();
        for (JSONObject purchase : purchases.values()) {
            owned.add(purchase.toString());
        }
        return owned;
    }

    /**
     * Consumes the order when it is of that product and not consumed yet.
     */
    public static synchronized int consume(Context context, String productId, String orderId) {
        JSONObject purchase = purchases.get(orderId);
        if (purchase == null || !purchase.optString("productId").equals(productId)) {
            return RESULT_ITEM_NOT_OWNED;
        }
        purchases.remove(orderId);
        return RESULT_OK;
    }
}
