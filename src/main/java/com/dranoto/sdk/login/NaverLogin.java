/*
 * Signs in through the OAuthLogin library. initNaverLogin reads the client id, secret and name
 * from the session's game info, then sets up the library singleton and a result handler; both
 * login paths call it first. loginWithToken reuses an existing OK token, while loginInteractive
 * opens the library's login activity, whose result reaches NaverLoginCallback. Both paths end in
 * NaverProfileTask, which fetches the profile off the main thread and passes id and email to
 * handleLogin. Failures other than a user cancel report code 100 through notifyError.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.dranoto.sdk.App;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class NaverLogin extends LoginHelper {

    /**
     * Set by initNaverLogin; loginInteractive and NaverLoginCallback use it, so they depend on a
     * successful init.
     */
    private OAuthLogin naverLogin;
    private OAuthLoginHandler loginHandler;

    NaverLogin(LoginCallback callback) {
        super(LoginManager.NAVER, LoginManager.NAVER_NAME, callback);
    }

    private boolean initNaverLogin(Activity context) {
        GetGameInformation.Data.NaverAuthValueObject info = getSession().getGameInfo().getNaverAuth();
        // Missing credentials end the attempt with error 100 and false before the library
        // singleton is touched.
        if (info == null) {
            notifyError(100, "init fail.");
            return false;
        }
        String clientId = info.getClientId();
        String clientSecret = info.getClientSecret();
        String name = info.getClientName();

        if (clientId == null || clientSecret == null || name == null) {
            notifyError(100, "init fail.");
            return false;
        }

        // $0 : Context
        // $1 : 네이버개발자센터에서 발급받은 Client ID
        // $2 : 네이버개발자센터에서 발급받은 Client Secret
        // $3 : 애플리케이션 이름
        naverLogin = OAuthLogin.getInstance();
        naverLogin.init(context, clientId, clientSecret, name);

        // A fresh handler is made on each init and tied weakly to this activity, so each attempt
        // reports back to the current screen.
        loginHandler = new NaverLoginCallback(this, context);
        return true;
    }

    @Override
    void loginWithToken(Activity context) {
        if (!initNaverLogin(context)) {
            // Unlike loginInteractive, this path also calls notifyReset after the init error.
            notifyReset();
            return;
        }

        // An OK state means a stored token exists, so the profile is fetched without showing a
        // login screen; any other state calls the manager's reset to return to platform selection.
        if (OAuthLoginState.OK.equals(OAuthLogin.getInstance().getState(context))) {
            new NaverProfileTask().execute(this);
        }
        else {
            LoginManager.getInstance().reset();
        }
    }

    @Override
    void loginInteractive(Activity context) {
        if (!initNaverLogin(context)) {
            return;
        }

        naverLogin.startOauthLoginActivity(context, loginHandler);
    }

    @Override
    void signOut(Activity context) {
        // Library logout gets the application context instead of the passed activity, and
        // clearSession runs afterwards.
        OAuthLogin.getInstance().logout(App.getInstance());
        clearSession();
    }

    @Override
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive through the handler passed to startOauthLoginActivity, so this helper
        // claims no activity result.
        return false;
    }

    private static final class NaverProfileTask extends AsyncTask<NaverLogin, Void, String> {

        private NaverLogin platform;

        protected String doInBackground(NaverLogin... params) {
            // The helper is kept in a field because onPostExecute, on the main thread, needs it to
            // report the outcome.
            platform = params[0];
            OAuthLogin naverLogin = OAuthLogin.getInstance();
            // The token read and the API call use the manager's current LoginActivity as context,
            // not the activity the login started from.
            LoginActivity loginActivity = LoginManager.getInstance().getLoginActivity();
            String token = naverLogin.getAccessToken(loginActivity);
            Logger.debug("NaverLoginHelper", "doInBackground");
            // The blocking profile request runs here, off the main thread; a null result is
            // treated as a failure below.
            return OAuthLogin.getInstance().requestApi(loginActivity, token, "https://openapi.naver.com/v1/nid/me");
        }

        protected void onPostExecute(String content) {
            Logger.debug("NaverLoginHelper", "onPostExecute: " + content);
            if (content == null) {
                platform.notifyError(100, "content is null");
                return;
            }
            String playerId, email;
            try {
                JSONObject obj = new JSONObject(content);
                // The body must carry message "success" and a response object with id and email;
                // getString throws when either is missing, so a profile without email also fails
                // with code 100.
                if (!"success".equals(obj.getString("message"))) {
                    platform.notifyError(100, content);
                    return;
                }
                JSONObject res = obj.getJSONObject("response");
                playerId = res.getString("id");
                email = res.getString("email");
            }
            catch (JSONException e) {
                platform.notifyError(100, content);
                e.printStackTrace();
                return;
            }
            platform.handleLogin(playerId, email);
        }

    }

    private static final class NaverLoginCallback extends OAuthLoginHandler {

        private NaverLogin platform;
        /**
         * Weak so a pending OAuth result does not keep the activity alive; if the activity is
         * gone, the result is dropped.
         */
        private WeakReference<Activity> activityRef;

        private NaverLoginCallback(NaverLogin platform, Activity context) {
            this.platform = platform;
            activityRef = new WeakReference<Activity>(context);
        }

        @Override
        public void run(boolean success) {
            final Activity context = activityRef.get();
            if (context == null) return;

            if (success) {
                platform.naverLogin.getAccessToken(context);
                platform.naverLogin.getRefreshToken(context);
                platform.naverLogin.getExpiresAt(context);
                platform.naverLogin.getTokenType(context);

                new NaverProfileTask().execute(platform);
            }
            else {
                // 인증 과정 실패한 경우 실패 원인 코드와 메시지 받음
                OAuthErrorCode errorCode = platform.naverLogin.getLastErrorCode(context);
                // A user cancel is reported separately; any other failure becomes error 100 with
                // the library's code and description joined by " / ".
                if (errorCode == OAuthErrorCode.CLIENT_USER_CANCEL) {
                    platform.notifyCancel();
                } else {
                    String code = errorCode.getCode();
                    String errorDesc = platform.naverLogin.getLastErrorDesc(context);
                    platform.notifyError(100, code + " / " + errorDesc);
                }
            }
        }

    }

}
