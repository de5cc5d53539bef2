package com.nhn.android.naverlogin.data;

/**
 * Stand-in for Naver login's state.
 */
public enum OAuthLoginState {
    NEED_INIT, NEED_LOGIN, OK
}
