package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.util.Logger;

import java.net.URISyntaxException;

/**
 * The web checkout's pages load in the view; any other link, such as a payment app's scheme or an
 * intent: link, opens outside it, and the payment app comes back through a dranoto_sdk:// link.
 */
class OneStoreWebViewClient extends WebViewClient {

    private final Activity activity;

    OneStoreWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            activity.startActivity(url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (URISyntaxException | ActivityNotFoundException e) {
            Logger.warn("OneStoreWebViewClient", "cannot open " + url + ": " + e);
        }
        return true;
    }
}
