/*
 * Purchase, query and consume each store the caller's callback in a field, connect to the service
 * app, and report every outcome through the matching on...Result method, which runs the base
 * class's version and then the stored callback. A purchase first registers the order with the
 * server through BillingPayload. Only after a successful answer does it ask the service app to
 * sell, and it then encrypts the receipt together with the server's billing token. A query gathers
 * the unconsumed purchases as JSON and encrypts them with the market name and the user id, and a
 * consume counts the orders that the service app accepts. Each callback is a single field, so a
 * second call of the same kind before the first finishes takes over the first call's result.
 */
package com.dranoto.sdk.billing.onestore;

import android.app.Activity;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.BillingCallback.ConsumeResult;
import com.dranoto.sdk.billing.BillingCallback.PurchaseResult;
import com.dranoto.sdk.billing.BillingCallback.QueryResult;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.onestore.iap.OneStoreService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneStore's in-app billing, through OneStore's service app: the order is registered with the
 * server (BillingPayload), the service app sells the product, and the receipt goes to the game
 * encrypted for the server. Failures carry the codes and messages that BillingBase names.
 */
public final class OneStorePurchaseManager extends PurchaseManager {

    /**
     * There is one callback per kind of call, shared by all calls of that kind and replaced at
     * each call.
     */
    private BillingCallback<PurchaseResult> purchaseCallback;
    private BillingCallback<QueryResult> queryCallback;
    private BillingCallback<ConsumeResult> consumeCallback;

    @Override
    public void purchase(final Activity activity,
                         final String productId,
                         String developerPayload,
                         String webHookUrl,
                         BillingCallback<PurchaseResult> callback) {

        super.purchase(activity, productId, developerPayload, webHookUrl, callback);

        // The callback is set before the checks, so even an early failure reaches the caller.
        purchaseCallback = callback;

        if (productId == null || developerPayload == null || webHookUrl == null) {
            onPurchaseResult(new PurchaseResult(2, "Parameter is null"));
            return;
        }
        // Example: RESULT_SECURITY_ERROR becomes 510 with "Abnormal app requested purchase", and
        // any unlisted non-OK code becomes 500.
        int code = OneStoreService.connect(activity);
        if (code != OneStoreService.RESULT_OK) {
            onPurchaseResult(new PurchaseResult(serviceError(code), serviceMessage(code)));
            return;
        }
        // The same order object, with developerPayload under "o" and webHookUrl under "c", is sent
        // to the server and later handed to the service app as its payload string; it is final
        // because the listener reads it.
        final JSONObject payload;
        try {
            payload = createOrderPayload(developerPayload, webHookUrl);
        } catch (JSONException e) {
            onPurchaseResult(new PurchaseResult(3, "Parsing error : payload"));
            return;
        }

        new BillingPayload("onestore", productId, payload).send(new Request.OnRequestListener<BillingPayload>() {
            @Override
            public void onResponse(BillingPayload r) {
                if (!r.isSuccess()) {
                    // A server refusal keeps the server's own code and message in the text, so a
                    // code 409 with "dup" gives code 1001 with "409:dup".
                    onPurchaseResult(new PurchaseResult(1001, r.getCode() + ":" + r.getMessage()));
                    return;
                }
                String purchase = OneStoreService.purchase(activity, productId, payload.toString());
                // A null answer from the service app means the product was not bought.
                if (purchase == null) {
                    onPurchaseResult(new PurchaseResult(6, "Purchase not bought"));
                    return;
                }
                try {
                    // Any exception here, from reading the server's token or from encryption,
                    // becomes code 10 instead of reaching the listener's caller.
                    onPurchaseResult(new PurchaseResult(encryptReceipt(r.getData().getToken(), purchase)));
                } catch (Exception e) {
                    onPurchaseResult(new PurchaseResult(10, "Parsing error : purchase result data"));
                }
            }

            @Override
            public void onFailure(BillingPayload r) {
                // A network failure is 1002, kept apart from 1001, which means the server answered
                // but refused.
                onPurchaseResult(new PurchaseResult(1002, "network error"));
            }
        });
    }

    @Override
    protected void onPurchaseResult(PurchaseResult result) {
        super.onPurchaseResult(result);

        // A caller may pass no callback; the base class's handling still runs.
        if (purchaseCallback != null)
            purchaseCallback.onResult(result);
    }

    @Override
    public void queryConsumable(Activity activity, BillingCallback<QueryResult> callback) {
        super.queryConsumable(activity, callback);

        queryCallback = callback;

        int code = OneStoreService.connect(activity);
        if (code != OneStoreService.RESULT_OK) {
            onQueryResult(new QueryResult(serviceError(code), serviceMessage(code)));
            return;
        }
        List<String> purchases = OneStoreService.queryPurchases(activity);
        // An empty list is a success with null data, which means there is nothing to consume, so
        // callers must check for null rather than for an error code.
        if (purchases.isEmpty()) {
            onQueryResult(new QueryResult((String) null));
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (String purchase : purchases) {
                // Each purchase string must parse as a JSON object; one bad string, or a failure
                // in encryption, fails the whole query with code 20.
                array.put(new JSONObject(purchase));
            }
            onQueryResult(new QueryResult(encryptMarketPayload("onestore", array, getSession().getUserId())));
        } catch (Exception e) {
            onQueryResult(new QueryResult(20, "Parsing error : query result data"));
        }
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

        // purchaseData is used as the order id; a null productId or purchaseData gives an empty
        // receipt, which fails with code 2.
        consume(activity, new ConsumableReceipt(productId, purchaseData), callback);
    }

    /**
     * Consumes each product's order that the service app holds; none of them is error 12.
     */
    @Override
    public void consume(Activity activity, ConsumableReceipt receipt, BillingCallback<ConsumeResult> callback) {
        super.consume(activity, receipt, callback);

        consumeCallback = callback;

        if (receipt.isEmpty()) {
            onConsumeResult(new ConsumeResult(2, "Parameter is null"));
            return;
        }
        int code = OneStoreService.connect(activity);
        if (code != OneStoreService.RESULT_OK) {
            onConsumeResult(new ConsumeResult(serviceError(code), serviceMessage(code)));
            return;
        }
        // A partial consume still counts as success: with three products of which two are
        // consumed, the result is ConsumeResult(2), and only zero consumed gives error 12.
        int consumed = 0;
        for (String productId : receipt.getProductIdSet()) {
            if (OneStoreService.consume(activity, productId, receipt.getOrderId(productId)) == OneStoreService.RESULT_OK) {
                consumed++;
            }
        }
        onConsumeResult(consumed == 0 ? new ConsumeResult(12, "Invalid product id") : new ConsumeResult(consumed));
    }

    @Override
    protected void onConsumeResult(ConsumeResult result) {
        super.onConsumeResult(result);

        if (consumeCallback != null)
            consumeCallback.onResult(result);
    }

    /**
     * The service app's failure as the OneStore code that BillingBase names.
     */
    private static int serviceError(int serviceCode) {
        // Only the security error and the update case have codes of their own; every other
        // failure, including unknown codes, is 500.
        switch (serviceCode) {
            case OneStoreService.RESULT_SECURITY_ERROR:
                return 510;
            case OneStoreService.RESULT_NEED_UPDATE:
                return 520;
            default:
                return 500;
        }
    }

    private static String serviceMessage(int serviceCode) {
        // The message is chosen from the mapped code, so the message always matches the code that
        // serviceError gives.
        switch (serviceError(serviceCode)) {
            case 510:
                return "Abnormal app requested purchase";
            case 520:
                return "need to update OneStore service app";
            default:
                return "Unable to connect to one store service";
        }
    }
}
