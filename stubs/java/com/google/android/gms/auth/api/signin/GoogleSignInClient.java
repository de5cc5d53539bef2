/*
 * Each Task is already complete on return, unlike Play services, whose silentSignIn and signOut
 * may still be running.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import stubs.signin.SignInScreen;

/**
 * Stand-in for Google sign-in's client.
 */
public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * The signed-in account, or a failure with status 4 (sign-in required).
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        return account != null ? new Task<>(account, null) : new Task<GoogleSignInAccount>(null, new ApiException(new Status(4)));
    }

    public Intent getSignInIntent() {
        return SignInScreen.intent(context, "Google");
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return new Task<>(null, null);
    }
}
