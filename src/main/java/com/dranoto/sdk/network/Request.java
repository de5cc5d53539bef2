package com.dranoto.sdk.network;

import android.os.AsyncTask;

import com.dranoto.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every request to the SDK's server. A subclass's @Param fields are written as the JSON
 * body, and its other fields are filled from the answer. send() runs it through API.execute, which
 * tells the listener on the main thread.
 */
public class Request {

    public static final String POST = "POST";

    /**
     * The task that API.execute started for the last send; cancel() stops it.
     */
    AsyncTask<?, ?, ?> task;
    /**
     * Set once the server answered, whatever its status.
     */
    boolean isResponsed;
    int responseCode;
    String resultString;
    /**
     * False leaves the fields as they are, and only the raw answer is kept.
     */
    protected boolean enableMapping = true;
    /**
     * Set only after a 200 answer was read and mapped.
     */
    boolean isHTTPSuccess;

    private final String path;

    protected Request(String path) {
        this.path = path;
    }

    String getUrl() {
        return Constants.getServerUrl() + path;
    }

    String getMethod() {
        return POST;
    }

    /**
     * What the server needs to know the game and the user: the game's API key, which PangSdk.init
     * stores as the session's token, the logged-in user's token and the session's nonce (the FCM
     * token). A value that is not known yet is left out.
     */
    Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        putHeader(headers, "X-Api-Key", API.getToken());
        putHeader(headers, "X-User-Token", API.currentSession().getUserId());
        putHeader(headers, "X-Nonce", API.currentSession().getNonce());
        return headers;
    }

    private static void putHeader(Map<String, String> headers, String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
    }

    void addLog(String log) {
        Logger.debug("Request", getClass().getSimpleName() + ": " + log);
    }

    /**
     * Runs on the request's thread once the answer is mapped.
     */
    protected void onMapped() {
    }

    /**
     * Runs on the main thread before the listener is told, whatever the outcome.
     */
    protected void onFinish() {
    }

    /**
     * Sends the request; a null listener sends it without hearing back. A request may be sent again,
     * as the tracking heartbeat does, so the outcome of an earlier send is cleared first.
     */
    @SuppressWarnings("unchecked")
    public <T extends Request> void send(OnRequestListener<T> listener) {
        isResponsed = false;
        isHTTPSuccess = false;
        API.execute((T) this, listener);
    }

    /**
     * Before the answer arrives, cancelling leaves the listener untold.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * API calls onSuccess and onError. By default they go on to onResponse and onFailure, and
     * onFailure to onFailed, so a listener overrides whichever names suit it.
     */
    public abstract static class OnRequestListener<T extends Request> {

        public void onSuccess(T request) {
            onResponse(request);
        }

        public void onError(T request) {
            onFailure(request);
        }

        public void onResponse(T request) {
        }

        public void onFailure(T request) {
            onFailed(request);
        }

        public void onFailed(T request) {
        }
    }
}
