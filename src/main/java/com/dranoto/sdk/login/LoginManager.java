/*
 * Process-wide entry point for login, exposing the provider type constants and names plus the
 * callback types for login state and withdrawal. getInstance always returns the one
 * LoginManagerImpl instance held by InstanceHolder. The bodies in this class do nothing or return
 * null, false or NONE.
 */
package com.dranoto.sdk.login;

import android.app.Activity;

import com.dranoto.sdk.util.SessionAccess;

public class LoginManager extends SessionAccess {
    /**
     * NONE means no saved login; the provider types are the distinct bits 1, 2 and 4.
     */
    public static final int NONE = 0;
    public static final int GOOGLE = 1;
    public static final int FACE_BOOK = 2;
    public static final int NAVER = 4;

    /**
     * Each helper's getName() returns one of these strings, which requestLogin sends with
     * RequestLogin.
     */
    public static final String GOOGLE_NAME = "google";
    public static final String FACE_BOOK_NAME = "facebook";
    public static final String NAVER_NAME = "naver";

    public static final String GUEST_NAME = "guest";

    public static LoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected LoginManager() {
    }

    LoginActivity getLoginActivity() {
        return null;
    }

    LoginHelper startLogin(int type, LoginHelper.LoginCallback callback) {
        return null;
    }

    void notifyLogin(int type, String id, String session) {
    }

    void attach(LoginActivity loginActivity) {
    }

    void notifyError(String name, int code, String msg) {
    }

    void reset() {
    }

    public boolean isLogin() {
        return false;
    }

    public void login(Activity activity, int requestCode) {
    }

    public void logout(Activity activity) {
    }

    void clear() {
    }

    public void setLoginStateCallback(LoginStateCallback stateCallback) {
    }

    public void showLogoutDialog(Activity activity) {
    }

    public void showWithdrawDialog(Activity activity, final OnWithdrawCallback cb) {
    }

    public void withdraw(Activity activity, OnWithdrawCallback cb) {
    }

    /**
     * LoginActivity auto-logs in when this returns anything other than NONE.
     */
    int getSavedType() {
        return NONE;
    }

    /**
     * Created on the first getInstance call, since the JVM initializes a nested class only when it
     * is first used.
     */
    private static class InstanceHolder {
        private static final LoginManager INSTANCE = new LoginManagerImpl();
    }

    public static abstract class LoginStateCallback {
        public abstract void onLogin(String session);

        public abstract void onError(int code, String msg);

        public abstract void onLogout();
    }

    public interface OnWithdrawCallback {
        boolean onWithdraw();

        void onError(int code, String msg);
    }
}
