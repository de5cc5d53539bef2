/*
 * Calls /tracking/leave with no body fields; only the base success, code and message come back.
 */
package com.dranoto.sdk.network.vo;

public class LeaveChannel extends BaseResponse {

    public LeaveChannel() {
        super("/tracking/leave");
    }
}
