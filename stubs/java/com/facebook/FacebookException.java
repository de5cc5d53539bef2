package com.facebook;

/**
 * Stand-in for Facebook's failure.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
