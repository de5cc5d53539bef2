package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start (a sign-in and analytics service that can't be had here).
 */
public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        initialized = applicationId != null;
    }
}
