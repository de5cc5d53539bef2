package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dranoto.sdk.billing.BillingBase;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Constants;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreExActivity extends BillingBase {

    private OneStoreExPurchaseManager manager;

    private WebView webView;
    private String productId;
    /**
     * Order payload built from the developer payload and webhook URL; it is sent to the server to
     * obtain the checkout token.
     */
    private JSONObject payloadJson;


    /**
     * Encrypts the JSON string the checkout page returns, using the inherited encryptPayload.
     * Every listed exception propagates, and JsBridge.onResult turns any of them into error code
     * 10.
     */
    static String encryptResult(String jsonData) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {

        return encryptPayload(jsonData);
    }

    /**
     * Lazily casts the global PurchaseManager singleton. This activity only works when that
     * singleton is a OneStoreExPurchaseManager; otherwise the cast throws ClassCastException.
     */
    private OneStoreExPurchaseManager getManager() {
        if (manager == null)
            manager = (OneStoreExPurchaseManager) PurchaseManager.getInstance();
        return manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        productId = intent.getStringExtra("extra_product_id");
        String developerPayload = getIntent().getStringExtra("extra_payload");
        String webhookUrl = getIntent().getStringExtra("extra_channel");

        // All three extras are required. Any missing one reports error 2 and stops before any
        // network or WebView work.
        if (productId == null || developerPayload == null || webhookUrl == null) {
            notifyError(2);
            return;
        }

        // A JSONException while building the order payload is reported as error 3.
        try {
            payloadJson = createOrderPayload(developerPayload, webhookUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(3);
            return;
        }


        // The WebView is configured here but only shown once the server returns a token, in
        // loadCheckoutUrl.
        webView = new WebView(this);
        webView.setWebViewClient(new OneStoreWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
            // JavaScript alert() calls are shown as native dialogs, and the page stays blocked
            // until the dialog button confirms the JsResult.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                PangSdkDialog.showMessageDialog(OneStoreExActivity.this, null, message, null, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be enabled for the page to call back through the "IamPort" bridge.
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "IamPort");
        // Mixed content and third-party cookies are only configurable from API 21; older devices
        // keep the WebView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Registers the order with the server under the "onestore" market tag; the reply carries
        // the token the checkout URL needs.
        BillingPayload payloadRequest = new BillingPayload("onestore", productId, payloadJson);
        payloadRequest.send(new Request.OnRequestListener() {
            @Override
            public void onFailed(Request request) {
                handleFailure((BillingPayload) request);
            }

            @Override
            public void onResponse(Request request) {
                handleResponse((BillingPayload) request);
            }

            public void handleResponse(BillingPayload r) {
                // A server-side rejection becomes code 1001, with the server's code and message
                // joined by a colon.
                if (!r.isSuccess()) {
                    OneStoreExActivity.this.onError(1001, r.getCode() + ":" + r.getMessage());
                    return;
                }

                loadCheckoutUrl(r.getData().getToken());
            }

            // A transport failure, as opposed to a server rejection, is reported as 1002.
            public void handleFailure(BillingPayload r) {
                notifyError(1002);
            }
        });
    }

    private void loadCheckoutUrl(String purchaseToken) {
        // URL-encoding keeps characters such as + or / in the token from breaking the query
        // string. If the encoding throws, the raw token is used.
        try {
            purchaseToken = URLEncoder.encode(purchaseToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Uri uri = getIntent().getData();

        // The device fields are appended without encoding. Each getter substitutes an UNKNOWN_*
        // marker when its value is unavailable.
        StringBuilder url = new StringBuilder(Constants.getOneStoreExUrl())
                .append("?install=").append(getInstallerName())
                .append("&sim=").append(getSimOperator())
                .append("&adid=").append(getAdvertisingId())
                .append("&billing_token=").append(purchaseToken);

        setContentView(webView);


        // A data URI means the activity was opened by a redirect, so the token URL is not loaded.
        // A data URI with any other scheme loads nothing at all.
        if (uri == null) {
            webView.loadUrl(url.toString());
        } else {
            Log.d("OneStoreExActivity", "onCreate: " + uri.toString());
            String urlString = uri.toString();
            if (urlString.startsWith("dranoto_sdk://")) {
                // Drops the 14-character prefix plus three more characters, so the page loaded is
                // whatever starts at index 17 of the URI string.
                urlString = urlString.substring("dranoto_sdk://".length() + 3);
                webView.loadUrl(urlString);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Redirects that arrive while the activity is running are handled as in loadCheckoutUrl,
        // cutting the same 17 leading characters.
        String urlString = intent.getDataString();

        if (urlString != null && urlString.startsWith("dranoto_sdk://")) {
            urlString = urlString.substring("dranoto_sdk://".length() + 3);
            Log.d("OneStoreExActivity", "onNewIntent: " + urlString);
            webView.loadUrl(urlString);
        }
    }

    @Override
    protected void onError(int code, String message) {
        // Forwards the failure to the manager's purchase callback and closes the checkout.
        Logger.error("OneStoreExActivity", code + " / " + message);
        getManager().onPurchaseResult(new BillingCallback.PurchaseResult(code, message));
        finish();
    }

    private String getInstallerName() {
        String installerName = getPackageManager().getInstallerPackageName(getPackageName());

        if (!TextUtils.isEmpty(installerName))
            return installerName;

        return "UNKNOWN_INSTALLER";
    }

    private String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Only a ready SIM is queried. No TelephonyManager, or a SIM in any other state, gives the
        // marker value.
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY)
            return tm.getSimOperator();

        return "UNKNOWN_SIM_OPERATOR";
    }

    private String getAdvertisingId() {

        // The advertising id lookup blocks and throws when run on the main thread. Any exception,
        // or a null Info, yields UNKNOWN_ADID.
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            if (info != null) {
                return info.getId();
            }
        } catch (Exception e) {
            // advertising id unavailable
        }

        return "UNKNOWN_ADID";
    }

    public class JsBridge {

        @JavascriptInterface
        public void onResult(boolean isSuccess, String jsonData) {
            Log.d("OneStoreExActivity", "onResult: " + isSuccess + " / " + jsonData);

            // On success the page's JSON is encrypted before it reaches the app. On failure the
            // raw JSON becomes the message of error code 6.
            if (isSuccess) {
                try {
                    String encryptedData = encryptResult(jsonData);
                    getManager().onPurchaseResult(new BillingCallback.PurchaseResult(encryptedData));
                } catch (Exception e) {
                    e.printStackTrace();
                    // An encryption failure reports error 10 instead of a result and returns
                    // before finish().
                    notifyError(10);
                    return;
                }
            } else {
                getManager().onPurchaseResult(new BillingCallback.PurchaseResult(6, jsonData));
            }
            finish();
        }

    }

    /**
     * extra_process 1 marks a purchase; onCreate reads the other three extras.
     */
    static Intent createPurchaseIntent(Activity activity, String productId, String developerPayload, String webHookUrl) {
        return buildStateIntent(activity)
                .setClass(activity, OneStoreExActivity.class)
                .putExtra("extra_process", 1)
                .putExtra("extra_product_id", productId)
                .putExtra("extra_payload", developerPayload)
                .putExtra("extra_channel", webHookUrl);
    }
}
