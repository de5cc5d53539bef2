/*
 * Hosts one Play Store billing operation in an activity that swallows all touches. The
 * extra_process value selects query (0), purchase (1) or consume (2). onCreate validates the
 * extras, then PlayStoreHelper setup leads to an inventory query whose handler branches on that
 * same value. A purchase first registers a payload with the server to obtain a token and then runs
 * the Play purchase flow. A consume matches the receipt's order ids against the inventory before
 * consuming. Results, and errors that pass through onError, are routed by activityState to the
 * matching GooglePurchaseManager callback, and the activity then finishes.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dranoto.sdk.R;
import com.dranoto.sdk.billing.BillingBase;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchaseActivity extends BillingBase {

    /**
     * Holds 0 for query, 1 for purchase, 2 for consume, or -1 when the extra is absent. It is read
     * once in onCreate and used by queryInventory and onError.
     */
    private int activityState;
    private String productId;
    private JSONObject payload;
    /**
     * Token returned by the server in launchPurchase. purchaseListener encrypts it with the Play
     * receipt, so it must be set before the purchase flow starts.
     */
    private String purchaseToken;
    private ConsumableReceipt receipt;

    private GooglePurchaseManager manager;
    private PlayStoreHelper billingHelper;

    /**
     * Lazily casts the global PurchaseManager singleton, which must be a GooglePurchaseManager or
     * the cast throws ClassCastException.
     */
    private GooglePurchaseManager getManager() {
        if (manager == null)
            manager = (GooglePurchaseManager) PurchaseManager.getInstance();
        return manager;
    }

    /**
     * Consumes every touch without dispatching it, so nothing in this activity reacts to input
     * while billing runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("GooglePurchaseActivity", "onNewIntent: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityState = getIntent().getIntExtra("extra_process", -1);

        switch (activityState) {
            case 0:
                break;

            case 1:
                productId = getIntent().getStringExtra("extra_product_id");
                String payload = getIntent().getStringExtra("extra_payload");
                String webHookUrl = getIntent().getStringExtra("extra_channel");

                // Missing purchase extras report error 2 and skip billing setup.
                if (productId == null || payload == null || webHookUrl == null) {
                    notifyError(2);
                    return;
                }

                try {
                    this.payload = createOrderPayload(payload, webHookUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(3);
                    return;
                }
                break;

            case 2:
                receipt = getIntent().getParcelableExtra("extra_consumable");

                // A missing or empty receipt likewise reports error 2 before setup.
                if (receipt == null || receipt.isEmpty()) {
                    notifyError(2);
                    return;
                }
                break;

            default:
                Logger.warn("GooglePurchaseActivity", "onCreate: invalid call activity");
                finish();
                break;
        }

        String base64Key = getString(R.string.google_license_key);

        // The Play license key comes from a string resource. An empty key reports error 5, and no
        // setup is attempted.
        if (TextUtils.isEmpty(base64Key)) {
            notifyError(5);
            return;
        }

        try {
            billingHelper = new PlayStoreHelper(getApplication(), base64Key);
            billingHelper.enableDebugLogging(true);

            // Setup is asynchronous; setupListener continues with queryInventory once it succeeds.
            billingHelper.startSetup(setupListener);

        } catch (Exception e) {
            e.printStackTrace();
            // A setup exception becomes a synthetic failure result, so it takes the same route
            // through onError as a reported setup failure.
            setupListener.onSetupFinished(new PlayResult(3, "Billing service unavailable on device."));
        }
    }



    /**
     * Queries owned items. In state 0 the inventory is the answer, in state 2 it supplies the
     * purchases to consume, and in state 1 only a successful query is needed before purchasing.
     */
    private void queryInventory() {
        billingHelper.queryInventory(new PlayStoreHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(PlayResult result, PlayInventory inventory) {
                if (result.isFailure()) {
                    onError(result.getCode(), result.getMessage());
                    return;
                }

                switch (activityState) {
                    case 0:
                        String json = null;

                        // With no owned products, json stays null, and the manager receives a
                        // QueryResult built from null.
                        if (inventory.getProductIds().size() > 0) {
                            JSONArray array = new JSONArray();

                            try {
                                for (String productId : inventory.getProductIds()) {
                                    // Each owned purchase's raw Play JSON goes into the array. The
                                    // array is then encrypted with the user id under the "google"
                                    // tag, and any exception reports error 20.
                                    array.put(new JSONObject(inventory.getPurchase(productId).getJson()));
                                }
                                json = encryptMarketPayload("google", array, getSdkState().getUserId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyError(20);
                                return;
                            }

                            Logger.debug("GooglePurchaseActivity", "onQueryInventoryFinished: " + array.toString());
                        }

                        getManager().onQueryResult(new BillingCallback.QueryResult(json));
                        finish();
                        break;

                    case 1:
                        launchPurchase();
                        break;

                    case 2:
                        List<String> queriedProductIds = inventory.getProductIds();
                        List<PlayPurchase> queriedPurchases = new ArrayList<>();

                        // Walks the shorter list. For example, a receipt with 3 products and an
                        // inventory of 2 iterates the 2 inventory ids. Otherwise the receipt's ids
                        // are looked up, and products absent from the inventory are skipped. A
                        // purchase qualifies only when its order id matches the receipt's,
                        // ignoring case.
                        if (queriedProductIds.size() < receipt.size()) {
                            for (String productId : queriedProductIds) {
                                PlayPurchase purchase = inventory.getPurchase(productId);
                                if (purchase.getOrderId() != null && purchase.getOrderId().equalsIgnoreCase(receipt.getOrderId(productId)))
                                    queriedPurchases.add(purchase);
                            }
                        } else {
                            for (String productId : receipt.getProductIdSet()) {
                                PlayPurchase purchase = inventory.getPurchase(productId);
                                if (purchase != null) {
                                    if (purchase.getOrderId() != null && purchase.getOrderId().equalsIgnoreCase(receipt.getOrderId(productId)))
                                        queriedPurchases.add(purchase);
                                }
                            }
                        }

                        // If no purchase matches, error 12 is reported and nothing is consumed.
                        if (queriedPurchases.size() == 0) {
                            notifyError(12);
                            return;
                        }

                        consumePurchases(queriedPurchases);
                        break;
                }
            }
        });
    }

    private void launchPurchase() {
        // Registers the order under the "google" tag; the Play flow starts only after the server
        // returns a token.
        BillingPayload payloadRequest = new BillingPayload("google", productId, payload);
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
                if (!r.isSuccess()) {
                    GooglePurchaseActivity.this.onError(1001, r.getCode() + ":" + r.getMessage());
                    return;
                }

                purchaseToken = r.getData().getToken();
                // 1001 is passed as the request code for the purchase activity, and the order
                // payload JSON is passed as the developer payload.
                billingHelper.launchPurchaseFlow(GooglePurchaseActivity.this, productId, 1001, purchaseListener, payload.toString());
            }

            public void handleFailure(BillingPayload r) {
                notifyError(1002);
            }
        });
    }

    private void consumePurchases(List<PlayPurchase> items) {
        billingHelper.consume(items, new PlayStoreHelper.ConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(List<PlayPurchase> purchases, List<PlayResult> results) {
                // Counts successes only, so a partial consume still reports normally: 3 items with
                // 2 successes yield ConsumeResult(2).
                int consumedCount = 0;

                for (PlayResult result : results) {
                    if (result.isSuccess())
                        consumedCount++;
                }

                getManager().onConsumeResult(new BillingCallback.ConsumeResult(consumedCount));
                finish();
            }
        });
    }

    /**
     * A field initializer, so the listener already exists when onCreate passes it to startSetup.
     */
    PlayStoreHelper.SetupListener setupListener = new PlayStoreHelper.SetupListener() {
        @Override
        public void onSetupFinished(PlayResult result) {
            if (result.isFailure()) {
                onError(result.getCode(), result.getMessage());
                return;
            }

            queryInventory();
        }
    };

    PlayStoreHelper.PurchaseFinishedListener purchaseListener = new PlayStoreHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PlayResult result, PlayPurchase purchase) {
            if (result.isFailure()) {
                onError(result.getCode(), result.getMessage());
                return;
            }

            // The server token and the Play purchase JSON are encrypted together. An encryption
            // failure reports error 10 instead of a result.
            try {
                getManager().onPurchaseResult(new BillingCallback.PurchaseResult(encryptReceipt(purchaseToken, purchase.getJson())));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(10);
            }
        }
    };

    @Override
    protected void onError(int code, String message) {
        // States outside 0 to 2 deliver nothing to the manager, but the activity still finishes.
        switch (activityState) {
            case 0:
                getManager().onQueryResult(new BillingCallback.QueryResult(code, message));
                break;

            case 1:
                getManager().onPurchaseResult(new BillingCallback.PurchaseResult(code, message));
                break;

            case 2:
                getManager().onConsumeResult(new BillingCallback.ConsumeResult(code, message));
                break;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("GooglePurchaseActivity", "onActivityResult: " + resultCode);
        // The helper gets first claim on activity results; only results it does not handle reach
        // the default handling.
        if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is null when setup was never reached, for example after missing extras or a
        // missing license key.
        if (billingHelper != null)
            billingHelper.dispose();
    }

    /**
     * The extra_process values in these factories must match the cases in onCreate, queryInventory
     * and onError.
     */
    static Intent createPurchaseIntent(Activity activity, String productId, String developerPayload, String webHookUrl) {
        return buildStateIntent(activity)
                .setClass(activity, GooglePurchaseActivity.class)
                .putExtra("extra_process", 1)
                .putExtra("extra_product_id", productId)
                .putExtra("extra_payload", developerPayload)
                .putExtra("extra_channel", webHookUrl);
    }

    static Intent createQueryIntent(Activity activity) {
        return buildStateIntent(activity)
                .setClass(activity, GooglePurchaseActivity.class)
                .putExtra("extra_process", 0);
    }

    static Intent createConsumeIntent(Activity activity, ConsumableReceipt receipt) {
        return buildStateIntent(activity)
                .setClass(activity, GooglePurchaseActivity.class)
                .putExtra("extra_process", 2)
                .putExtra("extra_consumable", receipt);
    }

}
