package com.dranoto.sdk.customer_service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dranoto.sdk.network.Constants;

public final class CustomerServiceManager {

    private static final CustomerServiceManager INSTANCE = new CustomerServiceManager();

    public static CustomerServiceManager getInstance() {
        return INSTANCE;
    }

    private CustomerServiceManager() {
    }

    /**
     * Opens the customer service centre, a page of the SDK's server, in the browser.
     */
    public void show(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getServerUrl() + "/cs")));
    }
}
