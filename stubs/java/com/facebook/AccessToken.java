package com.facebook;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a Facebook access token: the account that Facebook's sign-in screen chose, current
 * until logout or 60 days. The user id is the same for the same e-mail.
 */
public final class AccessToken {

    private static volatile AccessToken current;

    private final String userId;
    private final String email;
    private final long expires;

    private AccessToken(String email) {
        this.email = email;
        this.userId = UUID.nameUUIDFromBytes(("facebook:" + email).getBytes(StandardCharsets.UTF_8)).toString();
        this.expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
    }

    /**
     * Makes the token of a signed-in account the current one: for the login stand-in.
     */
    public static AccessToken signIn(String email) {
        current = new AccessToken(email);
        return current;
    }

    public static void signOut() {
        current = null;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }

    String getEmail() {
        return email;
    }
}
