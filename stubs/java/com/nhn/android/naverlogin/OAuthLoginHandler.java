package com.nhn.android.naverlogin;

/**
 * Stand-in for Naver login's outcome handler.
 */
public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
