/*
 * Signs in with the Facebook SDK and hands the account to the shared LoginHelper flow.
 * initFacebook lazily initializes the SDK from the facebook_app_id resource and registers one
 * result callback, and both login entry points call it first. A successful SDK login, or an
 * unexpired cached token, leads to loadProfile, whose Graph "me" request supplies the email before
 * handleLogin starts the server login. SDK cancellation and errors become notifyCancel and
 * notifyError with code 100.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.dranoto.sdk.R;
import com.dranoto.sdk.util.Logger;

import java.util.Arrays;

import org.json.JSONObject;

final class FacebookLoginHelper extends LoginHelper {
    /**
     * Created and registered by the first successful initFacebook; onActivityResult relies on it
     * being set.
     */
    private CallbackManager callbackManager;

    FacebookLoginHelper(LoginCallback callback) {
        super(LoginManager.FACE_BOOK, LoginManager.FACE_BOOK_NAME, callback);
    }

    /**
     * Returns false after reporting error 100 when no app id is configured. The SDK is initialized
     * at most once per process, while the callback is registered once per helper.
     */
    private boolean initFacebook(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            final String id = activity.getString(R.string.facebook_app_id);
            if (TextUtils.isEmpty(id)) {
                Logger.fatal("FacebookLoginHelper", "init: facebook_app_id is empty!");
                notifyError(100, "init: facebook_app_id is empty!");
                return false;
            }
            FacebookSdk.setApplicationId(id);
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            // Results from the Facebook login screen reach this callback only because
            // onActivityResult forwards them through callbackManager.
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    loadProfile(result.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Logger.info("FacebookLoginHelper", "onCancel");
                    notifyCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.info("FacebookLoginHelper", "onError: " + error.getMessage());
                    notifyError(100, error.getMessage());
                }
            });
        }

        return true;
    }

    @Override
    void loginWithToken(Activity activity) {
        // On a missing app id, onError has already run; the reset then also clears the saved login
        // type and session.
        if (!initFacebook(activity)) {
            notifyReset();
            return;
        }

        AccessToken token = AccessToken.getCurrentAccessToken();
        // A valid cached token skips the login screen; otherwise the saved state is reset before
        // the Facebook dialog opens.
        final boolean loggedIn = token != null && !token.isExpired();
        if (loggedIn) {
            Logger.info("FacebookLoginHelper", "login: already logged");
            loadProfile(token);
        } else {
            notifyReset();
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }
    }

    @Override
    void loginInteractive(Activity activity) {
        // Unlike loginWithToken, an init failure here does not reset the saved state.
        if (!initFacebook(activity)) {
            return;
        }

        try {
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        } catch (Exception e) {
            Logger.info("FacebookLoginHelper", "facebook start login problem");
            e.printStackTrace();
            notifyError(100, e.getMessage());
        }
    }

    @Override
    void signOut(Activity activity) {
        com.facebook.login.LoginManager.getInstance().logOut();

        Logger.info("FacebookLoginHelper", "do logout");
        clearSession();
    }

    private void loadProfile(final AccessToken token) {
        Logger.info("FacebookLoginHelper", "loadProfile");

        Bundle parameters = new Bundle();
        // Only the email field is requested, because the user id comes from the token itself.
        parameters.putString("fields", "email");

        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error == null) {
                    // optString yields an empty string when the account shares no email, so the
                    // login still proceeds with an empty email.
                    handleLogin(token.getUserId(), jsonObject.optString("email"));
                } else {
                    notifyError(100, error.getErrorMessage());
                }
            }
        });

        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
