/*
 * Exposes Play Store billing by starting GooglePurchaseActivity for each operation and relaying
 * the activity's results. purchase, queryConsumable and consume each call the base class, store
 * their callback, then launch the activity with the matching intent. The activity later calls
 * onPurchaseResult, onQueryResult or onConsumeResult, which notify the base class before the
 * stored callback. One callback per operation is kept, so a newer call replaces the one an earlier
 * call registered.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.BillingCallback.ConsumeResult;
import com.dranoto.sdk.billing.BillingCallback.PurchaseResult;
import com.dranoto.sdk.billing.BillingCallback.QueryResult;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;

public final class GooglePurchaseManager extends PurchaseManager {

    private BillingCallback<PurchaseResult> purchaseCallback;
    private BillingCallback<QueryResult> queryCallback;
    private BillingCallback<ConsumeResult> consumeCallback;

    @Override
    public void purchase(Activity activity,
                                String productId,
                                String developerPayload,
                                String webHookUrl,
                                BillingCallback<PurchaseResult> callback) {

        super.purchase(activity, productId, developerPayload, webHookUrl, callback);

        // Stored before the activity starts, since the activity can only report back through
        // onPurchaseResult.
        purchaseCallback = callback;

        activity.startActivity(GooglePurchaseActivity.createPurchaseIntent(activity, productId, developerPayload, webHookUrl));
    }

    @Override
    protected void onPurchaseResult(PurchaseResult purchaseResult) {
        super.onPurchaseResult(purchaseResult);

        // A null callback means only the base class sees the result.
        if (purchaseCallback != null)
            purchaseCallback.onResult(purchaseResult);
    }

    @Override
    public void queryConsumable(Activity activity, BillingCallback<QueryResult> callback) {
        super.queryConsumable(activity, callback);

        queryCallback = callback;

        activity.startActivity(GooglePurchaseActivity.createQueryIntent(activity));
    }

    @Override
    protected void onQueryResult(QueryResult queryResult) {
        super.onQueryResult(queryResult);

        if (queryCallback != null)
            queryCallback.onResult(queryResult);
    }

    @Override
    public void consume(Activity activity,
                                String productId,
                                String purchaseData,
                                BillingCallback<ConsumeResult> callback) {
        super.consume(activity, productId, purchaseData, callback);
        // Wraps the single product in a receipt and delegates, so the base class is notified by
        // both consume overloads.
        consume(activity, new ConsumableReceipt(productId, purchaseData), callback);
    }

    @Override
    public void consume(Activity activity,
                                ConsumableReceipt receipt,
                                BillingCallback<ConsumeResult> callback) {
        super.consume(activity, receipt, callback);

        consumeCallback = callback;

        // The receipt travels to the activity as a parcelable extra, and the matching against
        // owned purchases happens there.
        activity.startActivity(GooglePurchaseActivity.createConsumeIntent(activity, receipt));
    }

    @Override
    protected void onConsumeResult(ConsumeResult consumeResult) {
        super.onConsumeResult(consumeResult);

        if (consumeCallback != null)
            consumeCallback.onResult(consumeResult);
    }

}
