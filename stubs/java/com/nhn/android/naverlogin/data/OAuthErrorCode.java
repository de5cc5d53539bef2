/*
 * Only three codes exist in this stub.
 */
package com.nhn.android.naverlogin.data;

/**
 * Stand-in for Naver login's error codes.
 */
public enum OAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    CLIENT_NOT_INITIALIZED("not_initialized");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
