/*
 * Sends market, product_id and payload as body fields to /billing/payload. The answer's data
 * object fills Data, whose token the caller reads after the call; data has no @Param, so it is
 * never sent.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONObject;

/**
 * Registers an order with the server before the store's purchase; the answer's token names it.
 */
public class BillingPayload extends BaseResponse {

    @Param
    private String market;
    /**
     * Sent as product_id rather than productId, because value() is set.
     */
    @Param("product_id")
    private String productId;
    @Param
    private JSONObject payload;

    private Data data;

    public BillingPayload(String market, String productId, JSONObject payload) {
        super("/billing/payload");
        this.market = market;
        this.productId = productId;
        this.payload = payload;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
