package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONArray;

/**
 * Consumes web-checkout purchases; the answer's data is how many were consumed.
 */
public class OneExConsume extends BaseResponse {

    @Param
    private JSONArray receipts;

    private int data;

    public OneExConsume(JSONArray receipts) {
        super("/onestore/consume");
        this.receipts = receipts;
    }

    public int getData() {
        return data;
    }
}
