/*
 * Sends the key under recover_key to /user/recover. The answer fills a RequestLogin.Response, so
 * its status, session and id read as they do after a login.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Param;

/**
 * Recovers a withdrawn account; the answer is a login's.
 */
public class RequestRecover extends BaseResponse {

    @Param("recover_key")
    private String recoverKey;

    private RequestLogin.Response response;

    public RequestRecover(String recoverKey) {
        super("/user/recover");
        this.recoverKey = recoverKey;
    }

    public RequestLogin.Response getResponse() {
        return response;
    }
}
