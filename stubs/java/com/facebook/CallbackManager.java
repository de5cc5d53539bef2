package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's callback manager: hands activity results to the login registered with
 * it.
 */
public class CallbackManager {

    /**
     * What Facebook's login stand-in registers: its handling of its sign-in screen's result.
     */
    public interface ResultHandler {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private ResultHandler handler;

    private CallbackManager() {
    }

    public void setHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return handler != null && handler.onActivityResult(requestCode, resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
