/*
 * Holds the purchases to consume as an insertion-ordered map from product id to order id, built
 * from one purchase or read back from a Parcel. writeToParcel writes the count and then each key
 * and value in map order, and the Parcel constructor reads them back in that same order, so the
 * two must change together. toJSONArray gives the same entries as one JSON object each.
 */
package com.dranoto.sdk.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchases to consume: the order id of each product id.
 */
public class ConsumableReceipt implements Parcelable {

    /**
     * Insertion order fixes the order of products in the parcel and in the JSON array; a second
     * order under the same product id replaces the first.
     */
    private final LinkedHashMap<String, String> orderIds = new LinkedHashMap<>();

    /**
     * One purchase; without a product id or an order id the receipt is empty.
     */
    public ConsumableReceipt(String productId, String orderId) {
        // If either id is null the map stays empty, which OneStorePurchaseManager.consume reports
        // as error 2.
        if (productId != null && orderId != null) {
            orderIds.put(productId, orderId);
        }
    }

    private ConsumableReceipt(Parcel in) {
        // The count that writeToParcel wrote first drives the loop, so a count of 0 reads nothing;
        // each pair is read key first, then value.
        for (int i = in.readInt(); i > 0; i--) {
            orderIds.put(in.readString(), in.readString());
        }
    }

    public boolean isEmpty() {
        return orderIds.isEmpty();
    }

    public int size() {
        return orderIds.size();
    }

    public String getOrderId(String productId) {
        return orderIds.get(productId);
    }

    public Set<String> getProductIdSet() {
        // This is the map's live key view, not a copy.
        return orderIds.keySet();
    }

    /**
     * [{"productId": ..., "orderId": ...}, ...]
     */
    public JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, String> order : orderIds.entrySet()) {
                // Example: the map {"sku1": "o1"} gives [{"productId":"sku1","orderId":"o1"}].
                array.put(new JSONObject().put("productId", order.getKey()).put("orderId", order.getValue()));
            }
        } catch (JSONException e) {
            // Strings are always accepted.
            throw new IllegalStateException(e);
        }
        return array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so that the reader knows how many string pairs follow.
        dest.writeInt(orderIds.size());
        for (Map.Entry<String, String> order : orderIds.entrySet()) {
            dest.writeString(order.getKey());
            dest.writeString(order.getValue());
        }
    }

    public static final Creator<ConsumableReceipt> CREATOR = new Creator<ConsumableReceipt>() {
        @Override
        public ConsumableReceipt createFromParcel(Parcel in) {
            return new ConsumableReceipt(in);
        }

        @Override
        public ConsumableReceipt[] newArray(int size) {
            return new ConsumableReceipt[size];
        }
    };
}
