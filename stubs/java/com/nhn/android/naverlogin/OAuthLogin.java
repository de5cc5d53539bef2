/*
 * Holds one shared sign-in: init records the client id, a completed sign-in stores the e-mail and
 * two random UUID tokens, and getState, the getters and requestApi read those fields.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.signin.SignInScreen;

/**
 * Stand-in for Naver login (a sign-in service that can't be had here): the account comes from its
 * sign-in screen (stubs.signin.SignInScreen), which hands the outcome to the handler, and stays
 * signed in with its token until logout. requestApi answers the profile API (/v1/nid/me) from that
 * account, without the network.
 */
public final class OAuthLogin {

    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private volatile String clientId;
    private volatile String email;
    private volatile String accessToken;
    private volatile String refreshToken;
    private volatile long expiresAt;
    private volatile OAuthErrorCode lastError = OAuthErrorCode.NONE;

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    /**
     * clientSecret and clientName are ignored in this stub.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public OAuthLoginState getState(Context context) {
        return clientId == null ? OAuthLoginState.NEED_INIT
                : accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        if (clientId == null) {
            lastError = OAuthErrorCode.CLIENT_NOT_INITIALIZED;
            handler.run(false);
            return;
        }
        SignInScreen.start(activity, "Naver", new SignInScreen.Receiver() {
            @Override
            public void onSignIn(String chosen) {
                if (chosen == null) {
                    lastError = OAuthErrorCode.CLIENT_USER_CANCEL;
                    handler.run(false);
                    return;
                }
                email = chosen;
                accessToken = UUID.randomUUID().toString();
                refreshToken = UUID.randomUUID().toString();
                // Expiry is a fixed hour from now, in epoch seconds.
                expiresAt = System.currentTimeMillis() / 1000 + 3600;
                lastError = OAuthErrorCode.NONE;
                handler.run(true);
            }
        });
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public String getLastErrorDesc(Context context) {
        switch (lastError) {
            case CLIENT_USER_CANCEL:
                return "the user cancelled";
            case CLIENT_NOT_INITIALIZED:
                return "init was not called";
            default:
                return "";
        }
    }

    public void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        email = null;
    }

    /**
     * The profile of the account whose token this is: {"resultcode", "message", "response": {"id",
     * "email"}}; any other token or API fails authentication.
     */
    public String requestApi(Context context, String token, String url) {
        try {
            String account = email;
            if (token == null || !token.equals(accessToken) || account == null || !url.endsWith("/v1/nid/me")) {
                return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
            }
            // A name-based UUID of the e-mail, so the same account gets the same id on every
            // sign-in.
            String id = UUID.nameUUIDFromBytes(("naver:" + account).getBytes(StandardCharsets.UTF_8)).toString();
            return new JSONObject().put("resultcode", "00").put("message", "success")
                    .put("response", new JSONObject().put("id", id).put("email", account)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
