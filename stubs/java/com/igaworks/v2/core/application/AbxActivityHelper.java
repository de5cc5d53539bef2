package com.igaworks.v2.core.application;

import android.app.Application;

import com.igaworks.v2.core.AdBrixRm;

/**
 * Stand-in for AdBrix's start (an analytics service): it prints it.
 */
public final class AbxActivityHelper {

    private AbxActivityHelper() {
    }

    public static void initializeSdk(Application application, String appKey, String secretKey) {
        AdBrixRm.print("initializeSdk " + appKey);
    }
}
