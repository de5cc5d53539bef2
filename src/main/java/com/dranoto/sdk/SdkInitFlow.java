/*
 * Runs the SDK's startup steps in a fixed order, each one going on to the next or waiting for a
 * screen result. requestPermissions starts the FCM token fetch, requests permissions and then
 * calls onPermissionsGranted, which fetches the game information. A successful response stores the
 * info, starts Glink and Facebook, loads notices and shows the terms if needed. onTermsAccepted
 * then shows notices if needed, and markInitialized sets PangSdk's state and calls
 * onInitCompleted. Screens resume the flow through handleActivityResult, on request codes 3000,
 * 3010 and 3020 with RESULT_OK. Each step stops without a sound when getActivity returns null.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.naver.glink.android.sdk.Glink;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.notices.NoticeManager;
import com.dranoto.sdk.permission.PermissionManager;
import com.dranoto.sdk.terms.TermsActivity;
import com.dranoto.sdk.util.AppUtils;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SessionAccess;

import java.util.ArrayList;
import java.util.List;

abstract class SdkInitFlow extends SessionAccess {

    /**
     * Supplied by PangSdk; it returns null once the weakly held activity is gone, and every step
     * checks for that.
     */
    abstract Activity getActivity();

    abstract void onInitCompleted();

    private void onPermissionsGranted() {
        Logger.info("PangSdkInitial", "# All permissions are granted");
        fetchGameInformation();
    }

    private void onTermsAccepted() {
        if (getActivity() == null) {
            return;
        }
        Logger.info("PangSdkInitial", "# Accepted terms.");

        // A true result means a notice screen is open; the flow then waits for request code 3020
        // before markInitialized.
        if (!showNoticesIfNeeded()) {
            markInitialized();
        }
    }

    private void markInitialized() {
        if (getActivity() == null) {
            return;
        }
        Logger.info("PangSdkInitial", "# DranoTo SDK initialized");
        // Writes PangSdk's package-private volatile state directly; this is the only place it
        // becomes INITIALIZED.
        PangSdk.getInstance().state = PangSdk.STATE_INITIALIZED;
        onInitCompleted();
    }


    final void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Checked before the request code, so a result code of 9999 from any screen exits the app.
        if (resultCode == 9999) {
            Logger.info("PangSdkInitial", "# App finish");
            AppUtils.exitApp(getActivity());
            return;
        }
        switch (requestCode) {
            case 3000:
                // Any result other than RESULT_OK leaves the flow at this step, with nothing
                // further called.
                if (resultCode == Activity.RESULT_OK) {
                    onPermissionsGranted();
                }
                break;

            case 3010:
                if (resultCode == Activity.RESULT_OK) {
                    onTermsAccepted();
                }
                break;

            case 3020:
                if (resultCode == Activity.RESULT_OK) {
                    markInitialized();
                }
                break;

            default:
                break;
        }
    }

    void showNaverCafe(final Context context) {
       // Each call runs the full Glink setup again, using the game info already stored in the
       // session.
       initNaverCafe(context);
    }

    void hideNaverCafe(final Context context) {
        try {
            // Exceptions from Glink are ignored, so hiding works even when Glink was never
            // started.
            Glink.stop(context);
            Glink.stopWidget(context);
        } catch (Exception e) {
        }
    }

    private void initNaverCafe(final Context context) {
        // Assumes the game info is already in the session: fetchGameInformation stores it before
        // calling showNaverCafe, and PangSdk's public calls require INITIALIZED.
        GetGameInformation.Data.NaverAuthValueObject obj = getSession().getGameInfo().getNaverAuth();
        // A missing auth object, a cafe id of 0, or an empty client id or secret skips Glink
        // entirely.
        if (obj == null
                || obj.getCafeId() == 0
                || TextUtils.isEmpty(obj.getClientId()) || TextUtils.isEmpty(obj.getClientSecret())) {
            return;
        }

        try {
            // Whenever Glink reports that it has stopped, its widget is started again.
            Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
                @Override
                public void onSdkStopped() {
                    Glink.startWidget(context);
                }
            });
            Glink.init(context,
                    obj.getClientId(),
                    obj.getClientSecret(),
                    obj.getCafeId());
            Glink.startHome(context);
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
        }
    }

    private String[] getManifestPermissions(Context context) {
        String[] permissions;
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest declares
            // none.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        List<String> list = new ArrayList<>();
        if (permissions != null) {
            for (String pm : permissions) {
                // Only entries beginning with "android.permission" are kept; custom permissions
                // declared by the app are dropped.
                if(pm.startsWith("android.permission")) {
                    list.add(pm);
                }
            }
        }

        // An empty list becomes null, which requestPermissions treats as nothing to request.
        if (list.size() == 0) return null;

        return list.toArray(new String[0]);
    }

    void requestPermissions(String... permissions) {
        if (getActivity() == null) {
            return;
        }
        // The token fetch runs on its own and is not awaited; its result reaches the session nonce
        // whenever it completes.
        initFcm(getActivity());
        if (permissions.length == 0) {
            permissions = getManifestPermissions(getActivity());
        }

        // All permissions are granted
        if (permissions == null || permissions.length == 0 || PermissionManager.getInstance().requestIfNeeded(getActivity(), permissions)) {
            onPermissionsGranted();
        }
    }

    void fetchGameInformation() {
        if (getActivity() == null) {
            return;
        }

        new GetGameInformation().send(new Request.OnRequestListener<GetGameInformation>() {
            @Override
            public void onResponse(GetGameInformation data) {
                // As in the other steps, the flow stops if the activity was collected meanwhile.
                if (getActivity() == null) {
                    return;
                }
                handleResponse(data);
            }

            @Override
            public void onFailure(GetGameInformation data) {
                if (getActivity() == null) {
                    return;
                }
                handleNetworkError(data);
            }

            public void handleResponse(GetGameInformation getGameInformation) {
                if (getGameInformation.isSuccess()) {
                    GetGameInformation.Data data = getGameInformation.getData();
                    // Stored first, because initNaverCafe and later calls read it from the
                    // session.
                    getSession().setGameInfo(data);

                    showNaverCafe(getActivity());
                    initFacebook();
                    NoticeManager.getInstance().setNotices(data.getNotices());
                    NoticeManager.getInstance().setPopupNotices(data.getPopupNotices());

                    String termsUrl = data.getTermsUrl();
                    String privacyUrl = data.getPrivacyUrl();
                    // A true result means TermsActivity was started; the flow then resumes on
                    // request code 3010.
                    if (!showTermsIfNeeded(getActivity(), termsUrl, privacyUrl)) {
                        onTermsAccepted();
                    }
                } else {
                    Logger.error("PangSdkInitial", "Server Error Code: " + getGameInformation.getCode() + " / Message: " + getGameInformation.getMessage());
                    // A server-side failure offers no retry; the dialog's button exits the app.
                    DialogHelper.showNetworkErrorFinish(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.exitApp(getActivity());
                        }
                    });
                }
            }

            public void handleNetworkError(GetGameInformation getGameInformation) {
                Logger.error("PangSdkInitial", "Network Error Code: " + getGameInformation.getCode() + " / Message: " + getGameInformation.getMessage());
                DialogHelper.showNetworkErrorFinish(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.exitApp(getActivity());
                    }
                });
            }
        });
    }

    private void initFacebook() {
        // Facebook is set up at most once per process; later inits only log.
        if(!FacebookSdk.isInitialized()) {
            if(getActivity() == null) {
                return;
            }

            String id = getActivity().getString(R.string.facebook_app_id);
            if(TextUtils.isEmpty(id)) {
                Logger.warn("PangSdkInitial", "initFacebook: fail. facebook_app_id is empty!");
                return;
            }
            FacebookSdk.setApplicationId(id);
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        } else {
            Logger.info("Facebook", "# init success");
        }
    }

    private boolean showTermsIfNeeded(Activity activity, String termsUrl, String privacyUrl) {
        String storedTerms = getPrefs().getTermsUrl();
        String storedPrivacy = getPrefs().getPrivacyUrl();
        // The terms screen appears if the user never agreed, or if either server URL differs from
        // the stored one; a changed privacy URL brings it back even after an earlier agreement.
        if (!getPrefs().isAgreed() || !termsUrl.equals(storedTerms) || !privacyUrl.equals(storedPrivacy)) {
            activity.startActivity(TermsActivity.createIntent(activity, termsUrl, privacyUrl));
            return true;
        } else {
            return false;
        }
    }

    private boolean showNoticesIfNeeded() {
        if (getActivity() == null) {
            // Returning true without an activity also stops onTermsAccepted from calling
            // markInitialized.
            return true;
        }
        if (NoticeManager.getInstance().hasNotices()) {
            Logger.info("PangSdkInitial", "# show notices");
            // The value returned by show decides whether the flow waits for request code 3020 or
            // finishes at once.
            return NoticeManager.getInstance().show(getActivity());
        }
        return false;
    }

    private boolean initFcm(Activity activity) {
        FirebaseApp firebaseApp;
        try {
            // getInstance throws when the default Firebase app has not been set up; that case only
            // logs a warning and returns false.
            firebaseApp = FirebaseApp.getInstance();
        } catch (Exception e) {
            Logger.warn("PangSdkInitial", "Firebase initialize fail");
            return false;
        }

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance(firebaseApp);
        if (instanceId == null) {
            Logger.warn("PangSdkInitial", "FCM ID initialize fail");
            return false;
        }
        // Registering the listener with the activity ties the callback to that activity's
        // lifecycle.
        instanceId.getInstanceId().addOnCompleteListener(activity, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Logger.warn("PangSdkInitial", "fcm getInstanceId() fail");
                    if(task.getException() != null) {
                        task.getException().printStackTrace();
                    }
                    return;
                }

                InstanceIdResult result = task.getResult();
                if (result == null) {
                    Logger.warn("PangSdkInitial", "FCM ID result is null");
                    return;
                }
                Logger.info("PangSdkInitial", "Received fcm token");
                Logger.debug("PangSdkInitial", "Received fcm token:\n" + result.getToken());
                // The FCM token is kept in the session as its nonce.
                getSession().setNonce(result.getToken());
            }
        });
        // True only means the token request was started, not that a token arrived.
        return true;
    }
}
