/*
 * Hosts the login screen. On create it registers with LoginManager and then either auto-logs in
 * with the saved login type or shows the provider buttons allowed by the extra_login_type extra.
 * Each button creates a provider LoginHelper through LoginManager with the shared callback. Its
 * methods drive the loading view, the button state and the error dialogs, clear the saved login on
 * reset or most errors, and forward success and errors to LoginManager. Activity results go to the
 * active helper first, and the helper is released on destroy so late responses no longer reach
 * this callback.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.view.LoginSelectView;
import com.dranoto.sdk.view.ProgressView;

public class LoginActivity extends BaseActivity {
    private LoginSelectView loginSelect;
    private View loginSelectLayout;
    private ProgressView loadingDialog;

    /**
     * Helper of the current attempt; each button press replaces it, and the callback methods read
     * its type and name.
     */
    private LoginHelper loginHelper;
    private LoginHelper.LoginCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before the intent check, so it also runs when the activity finishes
        // at once.
        LoginManager.getInstance().attach(this);

        if (getIntent() == null) {
            Logger.info("LoginActivity", "onCreate: intent is null");
            finish();
            return;
        }

        setContentView(R.layout.act_login);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginSelectLayout = findViewById(R.id.loginSelectLayout);
        loginSelect = findViewById(R.id.loginSelect);

        callback = new LoginHelper.LoginCallback() {
            @Override
            boolean onLoginStart() {
                loginSelect.setEnabled(false);
                // Facebook shows its own login UI, so the loading view is skipped for it.
                if (loginHelper == null || loginHelper.getType() != LoginManager.FACE_BOOK) {
                    showLoading();
                }
                return false;
            }

            @Override
            boolean onLoginSuccess(String id, String email) {
                // The second argument is the session string passed through
                // LoginHelper.notifyLogin, despite the parameter name.
                LoginManager.getInstance().notifyLogin(loginHelper.getType(), id, email);

                finish();
                return false;
            }

            @Override
            boolean onLogin(final String id, final String email) {
                showLoading();
                Logger.debug("LoginActivity", "onLogin: type=" + loginHelper.getName() + " / id=" + id + " / email=" + email);
                Logger.info("LoginActivity", "onLogin: type=" + loginHelper.getName());
                // Returning false lets LoginHelper.handleLogin go on to send the server login
                // request.
                return false;
            }

            @Override
            boolean onReset() {
                // Reached when a cached provider login cannot be reused, before the provider
                // continues with a fresh login.
                getSdkPreferences().setLoginType(LoginManager.NONE);
                getSdkState().setSessionId(null);
                getSdkState().setUserId(null);
                return false;
            }

            @Override
            boolean onCancel() {
                loginSelect.setEnabled(true);
                hideLoading();

                Logger.info("LoginActivity", "onCancel: login");
                return false;
            }

            @Override
            boolean onError(final int code, final String msg) {
                hideLoading();

                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                // Codes come from LoginHelper and the providers: 0 request failure, 100 provider
                // error, 300 unknown server status, 400 declined recovery, 500 blocked user with
                // the server message. Code 400 closes the screen without a dialog; any other code
                // shows no dialog and leaves the activity open.
                switch (code) {
                    case 0:
                        DialogHelper.showNetworkError(LoginActivity.this, clickListener);
                        break;
                    case 100:
                    case 300:
                        DialogHelper.showSimpleMessage(LoginActivity.this,
                                getString(R.string.dialog_login_error_msg),
                                clickListener);
                        break;
                    case 400:
                        finish();
                        break;
                    case 500:
                        // 유저 이용 제한 상태
                        DialogHelper.showSimpleMessage(LoginActivity.this, msg, clickListener);
                        break;
                }

                // A network failure (code 0) keeps the saved login type and session; every other
                // code clears them, even a code that matched no case.
                if (code != 0) {
                    getSdkPreferences().setLoginType(LoginManager.NONE);
                    getSdkState().setSessionId(null);
                    getSdkState().setUserId(null);
                }

                LoginManager.getInstance().notifyError(loginHelper.getName(), code, msg);
                return false;
            }

            @Override
            boolean onErrorDialog(final int code, final String msg) {
                // 에러 메시지를 보여준 뒤 로그인 화면을 닫는다.
                DialogHelper.showSimpleMessage(LoginActivity.this, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // LoginManager is notified only after the user dismisses the dialog, and
                        // unlike onError no saved login state is cleared here.
                        LoginManager.getInstance().notifyError(loginHelper.getName(), code, msg);

                        finish();
                    }
                });
                return false;
            }
        };

        int type = LoginManager.getInstance().getSavedType();
        // A saved provider skips the buttons: its helper starts the cached login at once, with the
        // loading view shown.
        if (type != LoginManager.NONE) {
            showLoading();

            loginHelper = LoginManager.getInstance().startLogin(type, callback);
            loginHelper.loginAuto(LoginActivity.this);
        } else {
            showLoginSelect();
        }
    }

    void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressView(this);
        }
        loadingDialog.show(this);
    }

    void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    void showLoginSelect() {
        loginSelectLayout.setVisibility(View.VISIBLE);
        loginSelect.setEnabled(true);

        // Defaults to NONE when the caller set no types; the value goes to LoginSelectView
        // unchanged.
        int types = getIntent().getIntExtra("extra_login_type", LoginManager.NONE);
        loginSelect.setButtons(types);

        loginSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.loginGoogle) {
                    loginGoogle();
                } else if (id == R.id.loginFaceBook) {
                    loginFacebook();
                } else if (id == R.id.loginNaver) {
                    loginNaver();
                }
            }
        });

        hideLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * extra_login_type set here is read back by showLoginSelect; the intent is built on
     * BaseActivity's state intent.
     */
    static Intent createIntent(Activity activity, int loginType) {
        return BaseActivity.buildStateIntent(activity)
                .setClass(activity, LoginActivity.class)
                .putExtra("extra_process", 0)
                .putExtra("extra_login_type", loginType);
    }

    private void loginGoogle() {
        loginHelper = LoginManager.getInstance().startLogin(LoginManager.GOOGLE, callback);
        loginHelper.loginPrompt(this);
    }

    private void loginFacebook() {
        loginHelper = LoginManager.getInstance().startLogin(LoginManager.FACE_BOOK, callback);
        loginHelper.loginPrompt(this);
    }

    private void loginNaver() {
        loginHelper = LoginManager.getInstance().startLogin(LoginManager.NAVER, callback);
        loginHelper.loginPrompt(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper claims its own results, such as Google's 9001 or those of the Facebook
        // callback manager; the rest go to the base class.
        if (loginHelper != null && loginHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // release drops the callback and cancels pending server requests, so responses arriving
        // after destroy do nothing here.
        if (loginHelper != null) {
            loginHelper.release();
        }
    }

    @Override
    protected int getRequestCode() {
        return 3030;
    }
}
