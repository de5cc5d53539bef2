package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API failure, with its status code (12501: the user cancelled).
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": " + (statusCode == 12501 ? "sign-in cancelled" : "sign-in required"));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
