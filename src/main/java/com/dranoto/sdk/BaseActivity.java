/*
 * Base class for the SDK's screens. Before the activity attaches, it rebuilds its context in the
 * SDK language. It also restores the fullscreen and system UI flags that a caller packs into the
 * intent with buildStateIntent. On finish it hands its result to PangSdk.dispatchActivityResult,
 * but only when a subclass returns a non-zero getRequestCode. A private SessionAccess subclass
 * gives it the session and preferences, and it serves as a DialogHost through the support fragment
 * manager.
 */
package com.dranoto.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.dranoto.sdk.dialog.DialogHost;
import com.dranoto.sdk.util.AppPrefs;
import com.dranoto.sdk.util.SessionAccess;

import java.util.Locale;

/**
 * PangSdk 내에서 Activity 의 상속으로 모듈 내에서 객체를 공유하기 위함
 */
public class BaseActivity extends AppCompatActivity implements DialogHost {
    /**
     * These are what finish forwards. setResultCode writes them, and until then resultCode is 0
     * and resultData is null.
     */
    private int resultCode;
    private Intent resultData;
    private int requestCode;

    /**
     * System UI flags taken from the intent. They stay 0 when the extra is absent, and
     * onWindowFocusChanged applies them again.
     */
    private int onVisibility;

    @Override
    public Activity getActivity() {
        return getSelf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null) {
            // requestCode is still 0 at this point, so the overridden finish dispatches no result.
            finish();
            return;
        }

        // Subclasses override getRequestCode to take part in result dispatch; the base value of 0
        // opts out.
        this.requestCode = getRequestCode();
        if(intent.hasExtra("_flag_fullscreen")) {
            // setFlags(value, mask) only changes the bits in the mask. With an extra of
            // FLAG_FULLSCREEN, fullscreen is switched on; with an extra of 0, the window flags
            // stay as they were.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, intent.getIntExtra("_flag_fullscreen", 0));
        }

        if(intent.hasExtra("_ui_visibility")) {
            onVisibility = intent.getIntExtra("_ui_visibility", 0);
            getWindow().getDecorView().setSystemUiVisibility(onVisibility);

            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system clears the fullscreen bit, for example when the bars are
                    // revealed, the saved flags are applied again.
                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(onVisibility);
                    }
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied while the base context is attached, before any resources load, so
        // the activity's strings follow the SDK language rather than the device language.
        newBase = localizeContext(newBase);
        super.attachBaseContext(newBase);
    }

    private Context localizeContext(Context newBase) {
        Locale locale = PangSdk.getInstance().getLocale();
        // This changes the default locale for the whole process, not only for this activity.
        Locale.setDefault(locale);
        // Below N, the shared Resources is changed in place and the same context is returned. From
        // N on, a new configuration context wraps the locale instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return updateLegacyLocale(newBase, locale);
        } else {
            return createLocalizedContext(newBase, locale);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context createLocalizedContext(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateLegacyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    protected SessionAccess.Session getSdkState() {
        return SdkProvider.sessionState();
    }

    protected AppPrefs getSdkPreferences() {
        return SdkProvider.preferences();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so the stored flags return after dialogs or app switches;
        // when onVisibility is 0, no flags are requested.
        getWindow().getDecorView().setSystemUiVisibility(onVisibility);
    }

    protected static Intent buildStateIntent(Activity activity) {
        // Masking leaves either FLAG_FULLSCREEN or 0, which onCreate then uses as the mask for
        // setFlags.
        int windowConf = activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int viewFlag = activity.getWindow().getDecorView().getSystemUiVisibility();
        return new Intent().putExtra("_flag_fullscreen", windowConf).putExtra("_ui_visibility", viewFlag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 and 0 turns off the transition animation when this screen pauses.
        overridePendingTransition(0,0);
    }

    @Override
    public void finish() {
        // The result is sent before super.finish so that the init flow can move on while this
        // screen closes.
        if (this.requestCode != 0) {
            PangSdk.getInstance().dispatchActivityResult(this.requestCode, resultCode, resultData);
        }
        super.finish();
    }

    protected void setResultCode(int resultCode) {
        // Clearing resultData means that finish always forwards null data after this call.
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultData = null;
        }
    }

    @Override
    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected int getRequestCode() {
        return 0;
    }

    public BaseActivity getSelf() {
        return this;
    }

    /**
     * BaseActivity extends AppCompatActivity rather than SessionAccess, so this private subclass
     * reaches SessionAccess's static getSession and getPrefs for it.
     */
    private static final class SdkProvider extends SessionAccess {
        private static Session sessionState() {
            return getSession();
        }

        private static AppPrefs preferences() {
            return getPrefs();
        }
    }
}
