/*
 * Keeps a process-wide handle to the application and tracks which activity the user last brought
 * to the front. On devices older than Lollipop, onCreate first updates the security provider
 * through Google Play services and builds a TLSv1.2 context; any failure there is only printed. It
 * then sets up LifecycleManager and registers activity callbacks. The resume callback writes the
 * volatile currentComponent field, and getCurrentComponentName reads it.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.dranoto.sdk.util.LifecycleManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class App extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static App instance;
    /**
     * Volatile so that a read on another thread sees the component written by the latest resume
     * callback.
     */
    private volatile ComponentName currentComponent;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Throws when Play services is missing or needs repair; the catch below logs it
                // and startup continues.
                ProviderInstaller.installIfNeeded(getApplicationContext());

                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }
        // Registered before any activity starts, so that it counts them all.
        LifecycleManager.getInstance(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume writes this field; nothing clears it on pause or stop, so it keeps
                // the last resumed activity even after that activity is gone.
                currentComponent = activity.getComponentName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns null until the first activity has resumed.
     */
    public final ComponentName getCurrentComponentName(){
        return currentComponent;
    }
}
