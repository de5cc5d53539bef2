package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import stubs.signin.SignInScreen;

/**
 * Stand-in for Google sign-in (a Google service that can't be had here): the account comes from
 * its sign-in screen (stubs.signin.SignInScreen) and stays signed in, for silent sign-in, until
 * sign-out.
 */
public final class GoogleSignIn {

    static volatile GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /**
     * The sign-in screen's account, or a failure with status 12501 when it was cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInScreen.EXTRA_EMAIL);
        if (email == null) {
            return new Task<>(null, new ApiException(new Status(12501)));
        }
        signedIn = new GoogleSignInAccount(email);
        return new Task<>(signedIn, null);
    }
}
