package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a Google account, under the obfuscated names that the SDK calls: a() the id, c()
 * the e-mail, e() the display name. The id is the same for the same e-mail.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
        this.id = UUID.nameUUIDFromBytes(("google:" + email).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String a() {
        return id;
    }

    public String c() {
        return email;
    }

    public String e() {
        return email.split("@")[0];
    }
}
