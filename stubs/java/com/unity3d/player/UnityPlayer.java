package com.unity3d.player;

/**
 * Stand-in for the Unity engine's side of UnitySendMessage: it prints each message that the game
 * would receive.
 */
public final class UnityPlayer {

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[Unity] " + gameObject + "." + method + "(" + message + ")");
    }
}
