package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options: the default sign-in, asking for the e-mail, which the
 * stand-in always gives.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
