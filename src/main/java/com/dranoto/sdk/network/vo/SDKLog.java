package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Cast;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log line for the server, sent when the game information's flags ask for it.
 */
public class SDKLog extends BaseResponse {

    @Param
    private int flag;
    @Param
    private String tag;
    @Param
    @Cast(JSONObject.class)
    private String data;

    private SDKLog(int flag, String tag, String data) {
        super("/sdk/log");
        this.flag = flag;
        this.tag = tag;
        this.data = data;
    }

    public static class Builder {
        private final int flag;
        private final String tag;
        private final JSONObject data = new JSONObject();

        public Builder(int flag, String tag) {
            this.flag = flag;
            this.tag = tag;
        }

        /**
         * A null value leaves the key out.
         */
        public Builder put(String key, Object value) {
            try {
                data.put(key, value);
            } catch (JSONException ignored) {
                // Only a NaN or infinite number is refused; the line is sent without it.
            }
            return this;
        }

        public SDKLog build() {
            return new SDKLog(flag, tag, data.toString());
        }
    }
}
