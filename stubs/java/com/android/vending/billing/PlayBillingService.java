package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Store's billing service (part of the Play Store app, which can't be had
 * here). It answers unpaid: nothing is owned, its purchase screen ends not bought, and there is
 * nothing to consume.
 */
public final class PlayBillingService {

    public static final String EXTRA_PURCHASE_DATA = "purchase_data";
    public static final String EXTRA_SIGNATURE = "purchase_signature";

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private PlayBillingService() {
    }

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /**
     * The purchases that the user owns and has not consumed, each as its JSON and its signature.
     */
    public static List<String[]> getPurchases(String packageName) {
        return new ArrayList<>();
    }

    /**
     * The store's purchase screen; on a purchase it ends with RESULT_OK, the purchase's JSON and its
     * signature.
     */
    public static Intent getBuyIntent(Context context, String productId, String developerPayload) {
        return new Intent(context, PurchaseScreen.class).putExtra("product_id", productId);
    }

    public static int consumePurchase(String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
