/*
 * Public singleton entry point of the SDK. init checks and advances the volatile state under a
 * lock, and makes sure the session has a token, taken from the dranoto_api_key string if none is
 * set yet. It then shows a progress view, clears the session and starts SdkInitFlow at
 * requestPermissions. The flow is the anonymous subclass made in createInitFlow; it reads the
 * activity through activityRef, and its onInitCompleted hides the progress view and notifies the
 * listener. BaseActivity.finish returns screen results here through dispatchActivityResult. The
 * other members cover language and push preferences, tracking, the Glink cafe screens, and the
 * game-finish and rating dialogs.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dranoto.sdk.customer_service.CustomerServiceManager;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Constants;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.UpdatePushFlag;
import com.dranoto.sdk.theme.ThemeCache;
import com.dranoto.sdk.tracking.TrackingManager;
import com.dranoto.sdk.util.AppUtils;
import com.dranoto.sdk.util.FlagChecker;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SessionAccess;
import com.dranoto.sdk.view.ProgressView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * [PUBLIC] PangSdk 초기화를 담당합니다.
 */

public final class PangSdk extends SessionAccess {

    /**
     * Values of the volatile state field. Init moves it from IDLE to INITIALIZING,
     * SdkInitFlow.markInitialized sets INITIALIZED, and gameFinish, or an init with no API key,
     * returns it to IDLE.
     */
    static int STATE_IDLE = 0x00;
    static int STATE_INITIALIZING = 0x01;
    static int STATE_INITIALIZED = 0x02;

    public interface PangSdkInitializeListener {
        void onCompleted();
        void onError(int errorCode, String message);
    }

    public interface OnUpdatePushFlagListener {
        void onSuccess();
        void onError(int errorCode, String message);
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the singleton is built
         * lazily, and the JVM's class-initialisation locking keeps that to one instance.
         */
        private static final PangSdk instance = new PangSdk();
    }

    public static PangSdk getInstance() {
        return InstanceHolder.instance;
    }

    private PangSdkInitializeListener initListener;
    /**
     * A weak reference, so the SDK does not keep the startup activity alive; when it is collected,
     * getActivity returns null and each flow step stops.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Volatile because it is read outside the synchronized block, by the cafe methods, and written
     * by SdkInitFlow.markInitialized and gameFinish.
     */
    volatile  int state;
    private SdkInitFlow initFlow;
    private ProgressView progressView;

    private PangSdk() {
        this.state = STATE_IDLE;
        // The flow is created once and reused by every init; its getActivity reads activityRef on
        // each call, so a new init points it at the new activity.
        createInitFlow();
    }

    // PUBLIC

    public void setLanguage(String languageCode) {
        String prev = getPrefs().getLanguageCode();
        // The theme cache is cleared only on a real change: calling this twice with "ko" clears it
        // once, and a null stored code always counts as a change.
        if (prev == null || !prev.equals(languageCode)) {
            ThemeCache.getInstance().clear();
            getPrefs().setLanguageCode(languageCode);
        }
    }

    public Locale getLocale() {
        return LanguageUtil.getLocale(getLanguage());
    }

    public String getLanguage() {
        String code = getPrefs().getLanguageCode();
        if (code == null) {
            // The return value is dropped and prefs are read again, so the result is whatever is
            // stored there after that call, which may still be null.
            LanguageUtil.getDeviceLocale();
            code = getPrefs().getLanguageCode();
        }
        return code;
    }

    public static void setReleaseMode() {
        Constants.setReleaseMode();
    }

    /**
     * Init dranoto sdk
     * It requires several permissions.
     * The SDK uses permissions 'specified in the AndroidManifest.xml' as the default value.
     *
     * @param activity startup activity
     * @param permissions Specify the permissions you want to request.
     */
    public void init(Activity activity, PangSdkInitializeListener listener, String... permissions) {
        if (!Constants.isReleaseMode()) {
            // Shown before the state check, so every init call outside release mode shows the
            // toast, even one that then returns at once.
            Toast.makeText(activity.getApplicationContext(), "Test Mode\nDranoTo SDK 0.3.6\nAndroid SDK " + Build.VERSION.SDK_INT, Toast.LENGTH_LONG).show();
        }
        // Checking and setting the state inside one lock means only one caller can move IDLE to
        // INITIALIZING. A second caller during initialization returns without its listener ever
        // being called, and a caller after completion gets onCompleted right away.
        synchronized (this) {
            if (state == STATE_INITIALIZING) {
                return;
            }
            if (state == STATE_INITIALIZED) {
                listener.onCompleted();
                return;
            }
            state = STATE_INITIALIZING;
        }

        if (!ensureApiKey(activity)) {
            // Back to IDLE, so that a later init runs and reports again.
            state = STATE_IDLE;
            listener.onError(20000,
                    "not find dranoToApikey in string resources.");
            return;
        }

        // Each init replaces the activity and listener, so only the latest caller receives
        // onCompleted.
        this.activityRef = new WeakReference<Activity>(activity);
        this.initListener = listener;

        showProgress();

        // 매 초기화때마다 이전 값을 초기화시킨다.
        getSession().clear();

        // Empty varargs make the flow read the permissions declared in the manifest instead.
        this.initFlow.requestPermissions(permissions);
    }

    public void showCustomerServiceCenter(Activity activity) {
        CustomerServiceManager.getInstance().show(activity);
    }

    public boolean getPushFlagNight() {
        return getPrefs().isPushReceiveNight();
    }

    public void updatePushFlags(final boolean day, final boolean night, final OnUpdatePushFlagListener listener) {
        new UpdatePushFlag(day, night).send(new Request.OnRequestListener<UpdatePushFlag>() {
            @Override
            public void onResponse(UpdatePushFlag message) {
                handleSuccess(message);
            }

            @Override
            public void onFailure(UpdatePushFlag message) {
                handleFailure(message);
            }

            // handleSuccess and handleFailure are plain methods of the anonymous listener, called
            // only from the two callbacks above.
            public void handleSuccess(UpdatePushFlag message) {
                if (message.isSuccess()) {
                    // Only the night flag is saved locally, and only after the server reports
                    // success; the day flag is sent but not kept.
                    getPrefs().setPushReceiveNight(night);
                    listener.onSuccess();
                } else {
                    listener.onError(message.getCode(), message.getMessage());
                }
            }

            public void handleFailure(UpdatePushFlag message) {
                listener.onError(message.getCode(), message.getMessage());
            }
        });
    }

    public void enterChannel(String channelId) {
        TrackingManager.getInstance().enterChannel(channelId);
    }

    public void leaveChannel() {
        TrackingManager.getInstance().leaveChannel();
    }

    public void notifyLevelUp(int level) {
        TrackingManager.getInstance().notifyLevelUp(level);
    }

    public void notifyChangedCharacterName(String characterId, String characterName) {
        TrackingManager.getInstance().notifyCharacterName(characterId, characterName);
    }

    public void showNaverCafe(Activity activity) {
        // initFlow is always set by the constructor, so in practice the state check gates this:
        // calls made before init completes, or after gameFinish, are logged and ignored.
        if (initFlow == null || state != STATE_INITIALIZED) {
            Logger.warn("PangSdk", "init not completed");
            return;
        }
        initFlow.showNaverCafe(activity);
    }

    public void hideNaverCafe(Activity activity) {
        if (initFlow == null || state != STATE_INITIALIZED) {
            Logger.warn("PangSdk", "init not completed");
            return;
        }
        initFlow.hideNaverCafe(activity);
    }

    public void gameFinish(Activity activity) {
        if (FlagChecker.hasFlag(16)) {
            // The send is given a null listener, so its outcome is not observed.
            new SDKLog.Builder(16, "gameFinish").build().send(null);
        }
        // State and session are reset before exiting, so a later init in the same process runs the
        // whole flow again.
        state = STATE_IDLE;
        getSession().clear();
        AppUtils.exitApp(activity);
    }

    public void showGameFinishDialog(final Activity activity, final OnGameFinishDialogListener listener) {
        PangSdkDialog.showGameFinishDialog(activity, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Only the positive button acts; if the listener returns true, the app is
                    // expected to handle the exit itself.
                    if (listener.onFinish()) {
                        return;
                    }
                    gameFinish(activity);
                }
            }
        });
    }

    public interface OnGameFinishDialogListener {
        /**
         * 게임종료 팝업에서 종료버튼을 눌렀을 때 접근할 수 있는 listener입니다.
         * @return true이면 SDK에서 별도로 앱을 종료하진 않습니다.
         * @see #gameFinish(Activity)
         */
        boolean onFinish();
    }

    /**
     * 별점 평가 요청 팝업을 호출합니다.
     * @param activity 반드시 현재 Activity를 전달해야합니다.
     */
    public void showRatingDialog(final Activity activity) {
        final String packageName = activity.getPackageName();
        final int storeType = AppUtils.StoreChecker.getStoreType(packageName);
        final String onestoreAppId;
        // For store type 2, the rating link needs an app id from the stored game info; any
        // exception while reading it ends the method without showing a dialog.
        if (storeType == 2) {
            try {
                onestoreAppId = getSession().getGameInfo().getOnestoreAppId();
            } catch (Exception e) {
                if (FlagChecker.hasFlag(32)) {
                    new SDKLog.Builder(32, "showRatingDialog")
                            .put("result", "onestore_appID empty").build().send(null);
                }
                return;
            }
        } else {
            onestoreAppId = null;
        }
        // Inflated without a parent, because the dialog hosts the layout.
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_rating, null, false);
        PangSdkDialog.showDialog(activity, layout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Log.d("PangSdk", "onClick: go market");
                    String url;
                    String webUrl;
                    String storePackage = null;
                    // For a store type other than 1 or 2, the dialog still appears, but the
                    // positive button just returns.
                    switch (storeType) {
                        case 2:
                            url = "onestore://common/product/" + onestoreAppId;
                            webUrl = "https://www.onestore.co.kr/userpoc/game/view?pid="+onestoreAppId;
                            break;
                        case 1:
                            url = "market://details?id=" + packageName;
                            webUrl = "https://play.google.com/store/apps/details?id="+packageName;
                            // Fixing the package means the store app must handle the link; if it
                            // cannot, startActivity throws and the catch opens webUrl in a
                            // browser. Store type 2 sets no package, so it falls back only when no
                            // app handles its scheme.
                            storePackage = "com.android.vending";
                            break;
                        default:
                            return;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (storePackage != null) {
                            intent.setPackage(storePackage);
                        }
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                    }
                }
            }
        });
    }

    // PRIVATE

    private void showProgress() {
        // With no live activity, no progress view is shown, but init still goes on.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (progressView == null) {
            // Built once with the first activity and reused; show is given the current activity
            // each time.
            progressView = new ProgressView(activityRef.get());
        }
        try {
            progressView.show(activityRef.get());
        } catch (Exception ignored) {
            // Failures while showing the progress view are ignored.
        }
    }

    private void hideProgress() {
        if (progressView == null) {
            return;
        }
        try {
            progressView.hide();
        } catch (Exception ignored) {
            // Failures while hiding the progress view are ignored.
        }
    }

    private void createInitFlow() {
        initFlow = new SdkInitFlow() {
            @Override
            Activity getActivity() {
                // activityRef is null until the first init call that passes the API key check.
                return activityRef == null ? null : activityRef.get();
            }

            @Override
            void onInitCompleted() {
                // Reached from SdkInitFlow.markInitialized, which has already set the state to
                // INITIALIZED.
                hideProgress();
                if (initListener != null) {
                    initListener.onCompleted();
                }
            }
        };
    }

    /**
     * Returns false only when no token is set and the dranoto_api_key resource is empty. An
     * existing token is kept as is.
     */
    private boolean ensureApiKey(Context context) {
        if (getSession().getToken() == null) {
            String apiKey = context.getString(R.string.dranoto_api_key);
            if (TextUtils.isEmpty(apiKey)) {
                return false;
            }
            getSession().setToken(apiKey);
        }
        return true;
    }

    final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Called from BaseActivity.finish for screens with a non-zero request code; the flow uses
        // the request code to choose which step to resume.
        initFlow.handleActivityResult(requestCode, resultCode, data);
    }

}
