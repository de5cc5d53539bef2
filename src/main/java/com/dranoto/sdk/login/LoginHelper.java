/*
 * Base for provider logins that share one server login flow. A subclass authenticates with its
 * provider and calls handleLogin, which asks the callback and then sends RequestLogin. The
 * response status goes to handleResponse, which reports success, opens the account recovery
 * dialog, reports a block or reports an unknown status. Recovery sends RequestRecover and feeds
 * its response back into handleResponse. Every notify method does nothing once release has cleared
 * the callback, and the two request fields let release cancel requests still in flight.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.RequestLogin;
import com.dranoto.sdk.network.vo.RequestRecover;
import com.dranoto.sdk.util.SessionAccess;

public abstract class LoginHelper extends SessionAccess {
    /**
     * Set by the constructor or setCallback and cleared by release; each notify method checks it
     * for null.
     */
    private LoginCallback callback;

    private RequestLogin loginRequest;
    private RequestRecover recoverRequest;

    private int type;
    private String name;

    LoginHelper(int type, String name, LoginCallback callback) {
        this.type = type;
        this.name = name;
        this.callback = callback;
    }

    /**
     * The return value of onLoginStart is ignored. loginAuto reuses a cached provider login, while
     * loginPrompt opens the provider's login screen.
     */
    void loginAuto(Activity activity) {
        if (callback != null) {
            callback.onLoginStart();
        }
        loginWithToken(activity);
    }

    void loginPrompt(Activity activity) {
        if (callback != null) {
            callback.onLoginStart();
        }
        loginInteractive(activity);
    }

    void logout(Activity activity) {
        signOut(activity);
    }

    String getName() {
        return name;
    }

    int getType() {
        return type;
    }

    void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * 계정 인증이 완료된 후 서버에 로그인을 요청한다.
     *
     * @param id    계정 id
     * @param email 계정 email
     */
    protected void handleLogin(String id, String email) {
        if (callback == null) {
            return;
        }
        // Only onLogin's result is read: true stops here and skips the server request, false sends
        // it.
        if (!callback.onLogin(id, email)) {
            requestLogin(id, email);
        }
    }

    /**
     * 인증이 완료된 계정을 서버에 로그인한다.
     *
     * @param id    계정 id
     * @param email 계정 email
     */
    void requestLogin(String id, String email) {
        // A new call overwrites loginRequest, so release cancels only the latest request.
        loginRequest = new RequestLogin(getName(), id, email);
        loginRequest.send(new Request.OnRequestListener() {
            @Override
            public void onFailure(Request request) {
                onFailure((RequestLogin) request);
            }

            @Override
            public void onResponse(Request request) {
                onResponse((RequestLogin) request);
            }

            public void onResponse(RequestLogin request) {
                // Clears the field only when it still points at this request, so a newer request
                // started meanwhile stays cancellable.
                if (loginRequest == request) {
                    loginRequest = null;
                }

                if (request.isSuccess() && request.getResponse() != null) {
                    handleResponse(request.getResponse().getStatus(),
                            request.getResponse().getSession(),
                            request.getResponse().getId(),
                            request.getResponse().getMessage(),
                            request.getResponse().isRecoverable());
                    Log.d("LoginHelper", "onResponse: " + request.getMessage());
                } else {
                    // An unsuccessful response signs the provider out through the login activity
                    // before the error dialog, even when the callback is already gone.
                    logout(LoginManager.getInstance().getLoginActivity());

                    if (callback == null) {
                        return;
                    }

                    callback.onErrorDialog(request.getCode(), request.getMessage());
                }
            }

            public void onFailure(RequestLogin request) {
                if (loginRequest == request) {
                    loginRequest = null;
                }

                // Code 0 marks a transport failure; LoginActivity shows the network error dialog
                // for it.
                notifyError(0, null);
            }
        });
    }

    /**
     * Status is matched ignoring case: "Normal" logs in with the given id and session, "withdraw"
     * shows recovery with data as the deadline text, "blocked" reports code 500 with data as the
     * message, and anything else, such as "pending", reports code 300 with the status as the
     * message.
     */
    void handleResponse(String type, String session, String id, String data, boolean recoverable) {
        if ("normal".equalsIgnoreCase(type)) {
            notifyLogin(id, session);
        } else if ("withdraw".equalsIgnoreCase(type)) {
            // 탈퇴한 유저인 경우
            confirmRecovery(recoverable, data, session);
        } else if ("blocked".equalsIgnoreCase(type)) {
            // 차단된 유저
            notifyBlocked(data);
        } else {
            notifyError(300, type);
        }
    }

    /**
     * 유저 복구.
     *
     * @param recoverable         유저 복구 가능 여부
     * @param recoverableDeadline 다이얼로그에 표시할 데이터
     * @param recoverKey          서버와 통신에 필요한 키값
     */
    void confirmRecovery(boolean recoverable, String recoverableDeadline, final String recoverKey) {
        // The session from the withdraw response serves as the recover key.
        DialogHelper.showWithdrawDialog(LoginManager.getInstance().getLoginActivity(),
                recoverable,
                recoverableDeadline,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button other than the positive one, e.g. the negative one, reports
                        // code 400, which closes the login screen.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            notifyError(400, null);
                            return;
                        }
                        recoverRequest = new RequestRecover(recoverKey);
                        recoverRequest.send(new Request.OnRequestListener() {
                            @Override
                            public void onFailure(Request request) {
                                onFailure((RequestRecover) request);
                            }

                            @Override
                            public void onResponse(Request request) {
                                onResponse((RequestRecover) request);
                            }

                            public void onResponse(RequestRecover request) {
                                if (recoverRequest == request) {
                                    recoverRequest = null;
                                }

                                if (request.isSuccess() && request.getResponse() != null) {
                                    // recoverable is passed as false, so a second "withdraw"
                                    // status reaches the dialog with recoverable false.
                                    handleResponse(request.getResponse().getStatus(),
                                            request.getResponse().getSession(),
                                            request.getResponse().getId(),
                                            request.getResponse().getMessage(),
                                            false);
                                } else {
                                    if (callback == null) {
                                        return;
                                    }

                                    callback.onErrorDialog(request.getCode(), request.getMessage());
                                }
                            }

                            public void onFailure(RequestRecover request) {
                                if (recoverRequest == request) {
                                    recoverRequest = null;
                                }

                                notifyError(0, null);
                            }
                        });
                    }
                });
    }

    // 차단된 유저에게 안내 메시지를 출력한다.
    void notifyBlocked(String message) {
        if (callback == null) {
            return;
        }

        callback.onError(500, message);
    }

    protected void notifyLogin(String id, String session) {
        if (callback == null) {
            return;
        }

        callback.onLoginSuccess(id, session);
    }

    protected void notifyError(int code, String message) {
        if (callback == null) {
            return;
        }

        callback.onError(code, message);
    }

    protected void notifyReset() {
        if (callback == null) {
            return;
        }

        callback.onReset();
    }

    protected void notifyCancel() {
        if (callback == null) {
            return;
        }

        callback.onCancel();
    }

    /**
     * Clears the session held by LoginManager; each provider's signOut calls this after its own
     * logout.
     */
    protected void clearSession() {
        LoginManager.getInstance().clear();
    }

    abstract void loginWithToken(Activity activity);

    abstract void loginInteractive(Activity activity);

    abstract void signOut(Activity activity);

    abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * After this, responses from cancelled or late requests find a null callback and report
     * nothing.
     */
    protected void release() {
        callback = null;

        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }

        if (recoverRequest != null) {
            recoverRequest.cancel();
            recoverRequest = null;
        }
    }

    /**
     * Every method returns a boolean, but only onLogin's result is read by LoginHelper.
     */
    abstract static class LoginCallback {
        abstract boolean onLoginStart();

        abstract boolean onError(int code, String msg);

        abstract boolean onLoginSuccess(String id, String session);

        abstract boolean onReset();

        abstract boolean onLogin(String id, String email);

        abstract boolean onErrorDialog(int code, String msg);

        abstract boolean onCancel();
    }
}
