/*
 * Calls the callback on the calling thread before executeAsync returns, unlike the Facebook SDK,
 * which sends /me over the network; only id and email are filled.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Graph API's /me request: answered, without the network, from the current
 * token's account, with its id and the fields asked for that it has (email).
 */
public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        if (token == null || token.isExpired() || token != AccessToken.getCurrentAccessToken()) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError("Error validating access token")));
            return;
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", token.getUserId());
            for (String field : parameters.getString("fields", "").split(",")) {
                if ("email".equals(field.trim())) {
                    me.put("email", token.getEmail());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onCompleted(me, new GraphResponse(null));
    }
}
