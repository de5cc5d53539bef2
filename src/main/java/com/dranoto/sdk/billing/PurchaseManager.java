/*
 * Holds one process-wide purchase manager, whose concrete class depends on the store type reported
 * for the app's package. It also records purchase and query events as SDK logs. getInstance
 * triggers Holder's static block on first use. That block asks StoreChecker for the store type and
 * builds a Google or a OneStore manager; for OneStore, a boolean resource decides between the
 * external-billing variant and the regular one. Each logging step first checks FlagChecker, so
 * nothing is sent unless that flag is set.
 */
package com.dranoto.sdk.billing;

import android.app.Activity;

import com.dranoto.sdk.App;
import com.dranoto.sdk.R;
import com.dranoto.sdk.billing.onestoreex.OneStoreExPurchaseManager;
import com.dranoto.sdk.billing.onestore.OneStorePurchaseManager;
import com.dranoto.sdk.billing.playstore.GooglePurchaseManager;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.util.AppUtils;
import com.dranoto.sdk.util.FlagChecker;

public class PurchaseManager extends BillingPayloadBuilder {

    /**
     * Returns whatever Holder built. For a store type other than 1 or 2, the instance is never
     * assigned, so this returns null.
     */
    public static PurchaseManager getInstance() {
        return Holder.instance;
    }

    protected PurchaseManager() {
        super();
    }

    public void purchase(Activity activity, String productId, String payload, String channelName, BillingCallback<BillingCallback.PurchaseResult> callback) {
        // Flag 4 gates the purchase log. Build type and debug state are added only when the build
        // info can be read.
        if (FlagChecker.hasFlag(4)) {
            SDKLog.Builder builder = new SDKLog.Builder(4, "purchase");

            builder.put("productId", productId)
                    .put("channel", channelName)
                    .put("payload", payload);

            AppUtils.BuildConfigReader.BuildInfo binfo = AppUtils.BuildConfigReader.getBuildInfo(activity);
            if (binfo != null) {
                builder.put("buildType", binfo.getBuildType())
                        .put("debugable", binfo.isDebug());
            }

            builder.build().send(null);
        }
    }

    public void consume(Activity activity, ConsumableReceipt receipt, BillingCallback<BillingCallback.ConsumeResult> callback) {

    }

    public void consume(Activity activity, String productId, String purchaseToken, BillingCallback<BillingCallback.ConsumeResult> callback) {

    }

    public void queryConsumable(Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        if (FlagChecker.hasFlag(8)) {
            new SDKLog.Builder(8, "queryConsumable").build().send(null);
        }
    }

    /**
     * Success and failure log under different flags, 16384 and 32768, so either can be switched on
     * alone. Failures also carry the result's message and response.
     */
    protected void onPurchaseResult(BillingCallback.PurchaseResult result) {
        if (result.isSuccess()) {
            if (FlagChecker.hasFlag(16384)) {
                new SDKLog.Builder(16384, "onPurchase").build().send(null);
            }
        } else {
            if (FlagChecker.hasFlag(32768)) {
                new SDKLog.Builder(32768, "onPurchaseError")
                        .put("message", result.getMessage())
                        .put("response", result.getResponse())
                        .build().send(null);
            }
        }
    }

    protected void onConsumeResult(BillingCallback.ConsumeResult result) {

    }

    /**
     * Mirrors onPurchaseResult for query results, using flags 65536 and 131072.
     */
    protected void onQueryResult(BillingCallback.QueryResult result) {
        if (result.isSuccess()) {
            if (FlagChecker.hasFlag(65536)) {
                new SDKLog.Builder(65536, "onQueryConsumable").build().send(null);
            }
        } else {
            if (FlagChecker.hasFlag(131072)) {
                new SDKLog.Builder(131072, "onQueryConsumableError")
                        .put("message", result.getMessage())
                        .put("response", result.getResponse())
                        .build().send(null);
            }
        }
    }

    private static class Holder {

        private static PurchaseManager instance = null;

        static {
            // Runs once, on the first getInstance call. It reads the package name from the App
            // singleton, so App must exist by then.
            final int storeType = AppUtils.StoreChecker.getStoreType(App.getInstance().getPackageName());
            switch (storeType) {
                case 1:
                    instance = new GooglePurchaseManager();
                    break;
                case 2:
                    boolean externalBilling = false;
                    try {
                        // A missing resource, or any other failure while reading it, leaves
                        // externalBilling false, which selects the regular OneStore manager.
                        externalBilling = App.getInstance().getResources().getBoolean(R.bool.onestore_externalbilling);
                    } catch (Exception ignored) {

                    }
                    if (externalBilling) {
                        instance = new OneStoreExPurchaseManager();
                    } else {
                        instance = new OneStorePurchaseManager();
                    }
                    break;
            }
        }

    }

}
