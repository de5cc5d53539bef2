/*
 * Sends two booleans to /push/flag: push under its field name and night under push_night. Only the
 * base answer is read.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Param;

public class UpdatePushFlag extends BaseResponse {

    @Param
    private boolean push;
    @Param("push_night")
    private boolean night;

    public UpdatePushFlag(boolean push, boolean night) {
        super("/push/flag");
        this.push = push;
        this.night = night;
    }
}
