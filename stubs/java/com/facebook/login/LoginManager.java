/*
 * Starts a local sign-in screen and ignores the permissions, unlike the Facebook SDK, which asks
 * the user to grant them.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import stubs.signin.SignInScreen;

/**
 * Stand-in for Facebook login (a sign-in service that can't be had here): the account comes from
 * its sign-in screen (stubs.signin.SignInScreen), whose result reaches the registered callback
 * through the CallbackManager.
 */
public final class LoginManager {

    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.setHandler(new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE) {
                    return false;
                }
                String email = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(SignInScreen.EXTRA_EMAIL) : null;
                if (email == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(AccessToken.signIn(email)));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(SignInScreen.intent(activity, "Facebook"), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.signOut();
    }
}
