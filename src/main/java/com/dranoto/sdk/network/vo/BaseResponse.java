package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.Request;

/**
 * What every answer of the server carries: {"success": ..., "code": ..., "message": ...}. API maps
 * these through its walk of the superclasses, which stops at Request.
 */
public class BaseResponse extends Request {

    private boolean success;
    private int code;
    private String message;

    protected BaseResponse(String path) {
        super(path);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
