package com.dranoto.sdk.network;

public final class Constants {

    private static volatile boolean releaseMode;

    private Constants() {
    }

    public static void setReleaseMode() {
        releaseMode = true;
    }

    public static boolean isReleaseMode() {
        return releaseMode;
    }

    /**
     * The server's address is a setting: the system property dranoto.server, which runs and tests
     * point at their server. Without it, a server on this device.
     */
    public static String getServerUrl() {
        return System.getProperty("dranoto.server", "http://localhost:8080");
    }

    /**
     * The OneStore web checkout, which answers through the IamPort JavaScript bridge.
     */
    public static String getOneStoreExUrl() {
        return getServerUrl() + "/onestore/checkout";
    }
}
