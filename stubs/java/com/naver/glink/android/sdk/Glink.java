package com.naver.glink.android.sdk;

import android.content.Context;

/**
 * Stand-in for the Naver cafe plug-in (the game's community screens, from Naver, which can't be
 * had here): it prints what it would show. Stopping it tells the stopped listener, as the plug-in
 * does when its screen closes.
 */
public final class Glink {

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    private static OnSdkStoppedListener stoppedListener;

    private Glink() {
    }

    private static void print(String what) {
        System.out.println("[Naver cafe] " + what);
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        stoppedListener = listener;
    }

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        print("init cafe " + cafeId);
    }

    public static void startHome(Context context) {
        print("home shown");
    }

    public static void startWidget(Context context) {
        print("widget shown");
    }

    public static void stop(Context context) {
        print("home closed");
        if (stoppedListener != null) {
            stoppedListener.onSdkStopped();
        }
    }

    public static void stopWidget(Context context) {
        print("widget hidden");
    }
}
