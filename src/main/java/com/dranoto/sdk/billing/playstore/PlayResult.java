package com.dranoto.sdk.billing.playstore;

/**
 * An outcome of Play billing: 0 is success; others are Play's response codes, or the helper's own
 * negative ones.
 */
class PlayResult {

    private final int code;
    private final String message;

    PlayResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    boolean isSuccess() {
        return code == 0;
    }

    boolean isFailure() {
        return !isSuccess();
    }

    int getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }
}
