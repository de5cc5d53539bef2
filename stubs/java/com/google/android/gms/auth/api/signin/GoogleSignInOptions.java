package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options, under the obfuscated names that the SDK calls: f the
 * default sign-in, b() asking for the e-mail, which the stand-in always gives.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder b() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
