/*
 * Signs in with Google Sign-In, asking for the email, and passes the account id and email to
 * LoginHelper.handleLogin. loginWithToken first tries a silent sign-in and falls back to the
 * interactive sign-in screen, started with request code 9001, when no account comes back.
 * onActivityResult claims results with that code and turns them into a login, a cancel or an error
 * with code 100.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dranoto.sdk.util.Logger;

final class GoogleLoginHelper extends LoginHelper {
    private GoogleSignInClient googleClient;

    GoogleLoginHelper(LoginCallback callback) {
        super(LoginManager.GOOGLE, LoginManager.GOOGLE_NAME, callback);
    }

    /**
     * Builds the client once and reuses it for silent sign-in, the sign-in intent and sign-out.
     */
    private void initClient(Context activity) {
        if (googleClient == null) {
            googleClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
        }
    }

    @Override
    void loginWithToken(final Activity activity) {
        initClient(activity);

        // 구글 계정 로그인 체크
        Task<GoogleSignInAccount> task = googleClient.silentSignIn();

        // silentSignIn may already be complete, so a finished successful task is read directly; a
        // pending or failed task is handled in the listener instead.
        if (task.isSuccessful()) {
            GoogleSignInAccount acct = task.getResult();
            if (acct != null) {
                handleLogin(acct.getId(), acct.getEmail());
            } else {
                loginInteractive(activity);
            }
        } else {
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        // A failed silent sign-in resets the saved login state and then falls
                        // through to the interactive screen; a null account goes there without a
                        // reset.
                        GoogleSignInAccount acct = task.getResult(ApiException.class);
                        if (acct != null) {
                            handleLogin(acct.getId(), acct.getEmail());
                            return;
                        }
                    } catch (Throwable throwable) {
                        notifyReset();
                    }
                    loginInteractive(activity);
                }
            });
        }
    }

    @Override
    void loginInteractive(Activity activity) {
        initClient(activity);

        // 9001 must match the code checked in onActivityResult, or this helper would not handle
        // the result.
        activity.startActivityForResult(googleClient.getSignInIntent(), 9001);
    }

    @Override
    void signOut(Activity activity) {
        Logger.info("GoogleLoginHelper", "do logout");

        initClient(activity);
        // Sign-out finishes asynchronously; clearSession below runs without waiting for it.
        googleClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.info("GoogleLoginHelper", "onComplete: logout");
            }
        });

        clearSession();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            // A cancelled result with no data is treated as a user cancel without being parsed.
            if (resultCode == Activity.RESULT_CANCELED && data == null) {
                notifyCancel();
                return true;
            }

            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);

                Logger.debug("GoogleLoginHelper", "onActivityResult: " + account.getDisplayName() + " / " + account.getEmail() + " / " + account.getId());

                handleLogin(account.getId(), account.getEmail());
            } catch (Exception e) {
                ApiException exception = null;

                if (e instanceof ApiException) {
                    exception = (ApiException) e;
                    // Status 12501 is reported as a user cancel rather than as an error.
                    if (exception.getStatusCode() == 12501) {
                        Logger.info("GoogleLoginHelper", "google login user cancel");
                        notifyCancel();
                        return true;
                    }
                }

                final String message = exception == null ? e.toString() : exception.getLocalizedMessage();
                Logger.error("GoogleLoginHelper", message);

                Logger.warn("GoogleLoginHelper", message);

                notifyError(100, message);
            }

            // Any result with code 9001 is claimed, even on error, so LoginActivity does not pass
            // it on to its superclass.
            return true;
        }
        return false;
    }
}
