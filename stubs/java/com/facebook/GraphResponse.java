package com.facebook;

/**
 * Stand-in for a Graph API answer: its error, or null.
 */
public final class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
