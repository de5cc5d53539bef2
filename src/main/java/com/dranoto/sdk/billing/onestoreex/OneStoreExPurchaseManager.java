/*
 * Implements the OneStore billing operations. purchase launches OneStoreExActivity, which later
 * reports through onPurchaseResult. Querying and consuming call the SDK server directly through
 * OneExQueryConsume and OneExConsume requests and deliver through onQueryResult and
 * onConsumeResult. Each operation keeps only the callback from its latest call, so a result goes
 * to whichever callback was stored last, even when it answers an earlier call. Each on*Result
 * method notifies the base class first and then the stored callback.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.BillingCallback.ConsumeResult;
import com.dranoto.sdk.billing.BillingCallback.PurchaseResult;
import com.dranoto.sdk.billing.BillingCallback.QueryResult;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.OneExConsume;
import com.dranoto.sdk.network.vo.OneExQueryConsume;

public final class OneStoreExPurchaseManager extends PurchaseManager {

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

        // Stored before starting the activity, because the activity reports back asynchronously
        // through onPurchaseResult.
        purchaseCallback = callback;

        activity.startActivity(OneStoreExActivity.createPurchaseIntent(activity, productId, developerPayload, webHookUrl));
    }

    @Override
    protected void onPurchaseResult(PurchaseResult result) {
        super.onPurchaseResult(result);

        // With no registered callback, only the base class sees the result.
        if (purchaseCallback != null)
            purchaseCallback.onResult(result);
    }

    @Override
    public void queryConsumable(Activity activity, BillingCallback<QueryResult> callback) {
        super.queryConsumable(activity, callback);

        queryCallback = callback;

        OneExQueryConsume queryRequest = new OneExQueryConsume();
        queryRequest.send(new Request.OnRequestListener() {
            @Override
            public void onFailed(Request request) {
                handleFailure((OneExQueryConsume) request);
            }

            @Override
            public void onResponse(Request request) {
                handleResponse((OneExQueryConsume) request);
            }

            public void handleResponse(OneExQueryConsume r) {
                QueryResult result;

                if (r.isSuccess()) {
                    // A missing or empty data array means no unconsumed purchases, and becomes a
                    // QueryResult built from a null string.
                    if (r.getData() == null || r.getData().length() == 0) {
                        result = new QueryResult((String) null);
                    } else {
                        try {
                            // Non-empty data is encrypted together with the session's user id
                            // under the "onestore" tag. Any exception there is reported as code
                            // 20.
                            String resultData = encryptMarketPayload("onestore", r.getData(), getSession().getUserId());
                            result = new QueryResult(resultData);
                        } catch (Exception e) {
                            result = new QueryResult(20, "Parsing error : query result data");
                        }
                    }
                } else {
                    // A server rejection gives 1001 with the server's code and message joined by a
                    // colon. A transport failure gives 1002 with the request's message.
                    result = new QueryResult(1001, r.getCode() + ":" + r.getMessage());
                }

                onQueryResult(result);
            }

            public void handleFailure(OneExQueryConsume r) {
                onQueryResult(new QueryResult(1002, r.getMessage()));
            }
        });
    }

    @Override
    protected void onQueryResult(QueryResult result) {
        super.onQueryResult(result);

        if (queryCallback != null)
            queryCallback.onResult(result);
    }

    @Override
    public void consume(Activity activity, String productId, String purchaseData, BillingCallback<ConsumeResult> callback) {
        super.consume(activity, productId, purchaseData, callback);

        // Wraps the single product id and purchase data in a receipt and delegates, so both
        // overloads share one request path. The base consume therefore runs once for each
        // overload.
        consume(activity, new ConsumableReceipt(productId, purchaseData), callback);
    }

    @Override
    public void consume(final Activity activity, ConsumableReceipt receipt, BillingCallback<ConsumeResult> callback) {
        super.consume(activity, receipt, callback);

        consumeCallback = callback;

        // An empty receipt is rejected locally with code 2, and the server is not contacted.
        if (receipt.isEmpty()) {
            onConsumeResult(new ConsumeResult(2, "Parameter is null"));
            return;
        }

        // The receipt is sent as a JSON array, and on success the server's data becomes the
        // consume result.
        OneExConsume consumeRequest = new OneExConsume(receipt.toJSONArray());
        consumeRequest.send(new Request.OnRequestListener() {
            @Override
            public void onFailed(Request request) {
                handleFailure((OneExConsume) request);
            }

            @Override
            public void onResponse(Request request) {
                handleResponse((OneExConsume) request);
            }

            public void handleResponse(OneExConsume r) {
                ConsumeResult result;

                if (r.isSuccess()) {
                    result = new ConsumeResult(r.getData());
                } else {
                    result = new ConsumeResult(1001, r.getCode() + ":" + r.getMessage());
                }

                onConsumeResult(result);
            }

            public void handleFailure(OneExConsume r) {
                onConsumeResult(new ConsumeResult(1002, r.getMessage()));
            }
        });
    }

    @Override
    protected void onConsumeResult(ConsumeResult result) {
        super.onConsumeResult(result);

        if (consumeCallback != null)
            consumeCallback.onResult(result);
    }


}
