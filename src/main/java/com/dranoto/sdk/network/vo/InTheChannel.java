package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Param;

/**
 * Tells the server the channel that the user is in; the answer says when to tell it again.
 */
public class InTheChannel extends BaseResponse {

    @Param
    private String channel;

    private Result result;

    public InTheChannel(String channel) {
        super("/tracking/channel");
        this.channel = channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * Seconds until the next report; -1 leaves it to the SDK.
         */
        private int interval;

        public int getInterval() {
            return interval;
        }
    }
}
