package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Cast;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONObject;

/**
 * Facts about the user's character, such as its level, given as a JSON object.
 */
public class UserData extends BaseResponse {

    @Param
    @Cast(JSONObject.class)
    private String data;

    public UserData(String data) {
        super("/tracking/user_data");
        this.data = data;
    }
}
