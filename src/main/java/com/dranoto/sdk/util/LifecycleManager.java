package com.dranoto.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tells its listeners when the app comes to the foreground (its first started activity) and when it
 * goes to the background (its last activity stopped). App registers it at start, so that every
 * activity is counted.
 */
public final class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onResume();

        void onPause();
    }

    private static LifecycleManager instance;

    private final Set<LifecycleListener> listeners = new LinkedHashSet<>();
    private int startedActivities;

    public static synchronized LifecycleManager getInstance(Application application) {
        if (instance == null) {
            instance = new LifecycleManager();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    private LifecycleManager() {
    }

    /**
     * A listener that is already added is not added twice.
     */
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onResume();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onPause();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
