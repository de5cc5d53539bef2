/*
 * Implements the SDK login manager. login opens LoginActivity for the chosen platform; that
 * activity attaches itself here and gets cached per-platform LoginHelper objects through
 * startLogin. Helpers report back through notifyLogin, notifyError and clear, which update the
 * shared session and saved login type and then forward to the LoginStateCallback. logout and
 * withdraw use the saved login type to reach the same helper, and the two dialog methods only ask
 * for confirmation before calling them. Login needs game info in the session first.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoto.sdk.App;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.Withdraw;
import com.dranoto.sdk.util.AppUtils;
import com.dranoto.sdk.util.FlagChecker;
import com.dranoto.sdk.util.Logger;

import java.lang.ref.WeakReference;

class LoginManagerImpl extends LoginManager {

    /**
     * Weak so this manager does not keep a finished LoginActivity reachable; a cleared reference
     * reads as no activity in getLoginActivity and reset.
     */
    private WeakReference<LoginActivity> activityRef;
    /**
     * Helpers are cached by login type, created on the first startLogin and reused afterwards with
     * a fresh callback.
     */
    private SparseArray<LoginHelper> platforms = new SparseArray<LoginHelper>();
    private LoginStateCallback loginStateCallback;

    @Override
    public void setLoginStateCallback(LoginStateCallback loginStateCallback) {
        this.loginStateCallback = loginStateCallback;
    }

    @Override
    public boolean isLogin() {
        // A user counts as logged in exactly when the session holds a user id; notifyLogin sets it
        // and clear resets it to null.
        return getSession().getUserId() != null;
    }

    @Override
    public void login(final Activity activity, int loginType) {
        // Without game info in the session, login stops after a localized dialog and no login
        // screen opens.
        if (getSession().getGameInfo() == null) {
            PangSdkDialog.showLocalizedDialog(activity, 0, R.string.dialog_need_init_first_msg, android.R.string.ok, 0, null);
            return;
        }

        // The event is sent before the NONE check, so a NONE request is still reported while
        // starting nothing.
        if (FlagChecker.hasFlag(2)) {
            new SDKLog.Builder(2, "login")
                    .put("type", loginType)
                    .put("keyHash", AppUtils.getSignatureHash(activity))
                    .build()
                    .send(null);
        }

        if (loginType == NONE) {
            return;
        }

        // The chosen platform travels to LoginActivity inside the launch intent.
        activity.startActivity(LoginActivity.createIntent(activity, loginType));
    }

    @Override
    public void logout(Activity activity) {
        // The saved type picks which platform helper signs out; NONE means no platform was saved,
        // so there is nothing to sign out.
        int type = getPrefs().getLoginType();

        if (type == NONE) {
            return;
        }

        // Passing a null callback replaces any callback the cached helper held from an earlier
        // login.
        startLogin(type, null).logout(activity);
    }

    @Override
    public void showLogoutDialog(final Activity activity) {
        PangSdkDialog.showLocalizedDialog(activity, 0, R.string.dialog_logout_ask_msg, R.string.logout, android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    logout(activity);
                }
            }
        });
    }

    @Override
    public void withdraw(final Activity activity, final OnWithdrawCallback callback) {
        new Withdraw(false).send(new Request.OnRequestListener<Withdraw>() {
            @Override
            public void onError(Withdraw request) {
                callback.onError(request.getCode(), request.getMessage());
            }

            @Override
            public void onSuccess(Withdraw request) {
                // A callback returning true from onWithdraw takes over and suppresses the
                // automatic logout; a completed request whose isSuccess is false calls neither.
                if (request.isSuccess() && !callback.onWithdraw()) {
                    logout(activity);
                }
            }
        });
    }

    @Override
    public void showWithdrawDialog(final Activity activity, final OnWithdrawCallback callback) {
        PangSdkDialog.showLocalizedDialog(activity, R.string.withdraw_account, R.string.dialog_withdraw_ask_msg, R.string.withdraw_account, android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    withdraw(activity, callback);
                }
            }
        });
    }

    @Override
    LoginActivity getLoginActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    void attach(LoginActivity loginActivity) {
        activityRef = new WeakReference<LoginActivity>(loginActivity);
    }

    @Override
    void reset() {
        // Returns the user to platform selection when the login screen is still alive; otherwise
        // the call has no effect.
        LoginActivity loginActivity = activityRef == null ? null : activityRef.get();
        if (loginActivity != null) {
            loginActivity.showLoginSelect();
        }
    }

    void setUserId(String userId) {
        getSession().setUserId(userId);
    }

    @Override
    int getSavedType() {
        return getPrefs().getLoginType();
    }

    @Override
    LoginHelper startLogin(int type, LoginHelper.LoginCallback callback) {
        // For example a second GOOGLE login finds the helper stored by the first and only swaps
        // its callback, so that helper object and its state are kept between attempts.
        LoginHelper helper = platforms.get(type);
        if (helper == null) {
            switch (type) {
                case GOOGLE:
                    helper = new GoogleLoginHelper(callback);
                    break;
                case FACE_BOOK:
                    helper = new FacebookLoginHelper(callback);
                    break;
                case NAVER:
                    helper = new NaverLogin(callback);
                    break;
            }
            platforms.put(type, helper);
        } else {
            helper.setCallback(callback);
        }
        return helper;
    }

    @Override
    void notifyLogin(int type, String sessionId, String userId) {
        if (FlagChecker.hasFlag(4096)) {
            new SDKLog.Builder(4096, "onLogin")
                    .put("type", type)
                    .build()
                    .send(null);
        }

        // Facebook app events are logged only when its SDK has been initialised, so login still
        // works without it.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.newLogger(App.getInstance()).logEvent("Login");
        }

        // Analytics failures are caught so the session update below still happens.
        try {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(getLoginActivity()).logEvent("login", bundle);
        } catch (Exception e) {
            Logger.warn("LoginManager", "firebase logEvent login fail.");
            e.printStackTrace();
        }

        // Session and saved type are written before the callback, so onLogin already sees isLogin
        // true and a later logout finds this platform.
        setUserId(userId);
        getSession().setSessionId(sessionId);
        getPrefs().setLoginType(type);
        if (loginStateCallback != null) {
            loginStateCallback.onLogin(userId);
        }
    }

    @Override
    void clear() {
        // Clearing the user id makes isLogin false; storing NONE turns a later logout into a
        // no-op.
        setUserId(null);
        getPrefs().setLoginType(NONE);
        if (loginStateCallback != null) {
            loginStateCallback.onLogout();
        }
    }

    @Override
    void notifyError(String type, int code, String reason) {
        // For example type "google" and reason "timeout" give login fail [google, timeout], which
        // is also the message the callback receives with the code.
        String message = "login fail [" + type + ", " + reason + "]";
        Logger.error("LoginManager", message);

        if (FlagChecker.hasFlag(8192)) {
            new SDKLog.Builder(8192, "onLoginError")
                    .put("platformName", type)
                    .put("code", code)
                    .put("reason", reason)
                    .build()
                    .send(null);
        }

        if (loginStateCallback != null) {
            loginStateCallback.onError(code, message);
        }
    }
}
