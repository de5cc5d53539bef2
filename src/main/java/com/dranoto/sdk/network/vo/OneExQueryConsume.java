package com.dranoto.sdk.network.vo;

import org.json.JSONArray;

/**
 * The user's web-checkout purchases that are not consumed yet.
 */
public class OneExQueryConsume extends BaseResponse {

    private JSONArray data;

    public OneExQueryConsume() {
        super("/onestore/query");
    }

    public JSONArray getData() {
        return data;
    }
}
