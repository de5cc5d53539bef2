package com.igaworks.v2.abxExtensionApi;

import com.igaworks.v2.core.AdBrixRm;

import java.util.List;

/**
 * Stand-in for AdBrix's commerce events (an analytics service): it prints each event.
 */
public final class AbxCommon {

    private AbxCommon() {
    }

    public static void purchase(String orderId, List<AdBrixRm.CommerceProductModel> products, double discount,
                                double deliveryCharge, AdBrixRm.CommercePaymentMethod paymentMethod) {
        AdBrixRm.print("purchase " + orderId + " " + products + " discount=" + discount
                + " delivery=" + deliveryCharge + " " + paymentMethod);
    }
}
