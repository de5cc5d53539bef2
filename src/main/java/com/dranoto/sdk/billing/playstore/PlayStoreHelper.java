/*
 * Setup, the inventory query and consume each call PlayBillingService and tell their listener
 * before returning. A purchase is split in two: launchPurchaseFlow stores the request code and the
 * listener, and handleActivityResult, which the activity must call from its own activity result,
 * matches on them and tells the listener once. Purchase JSON becomes a PlayPurchase only after
 * verify accepts its signature, both in the inventory and in the purchase flow. Codes are 0 for
 * success, Play's own codes, or -1002 for bad purchase data and -1003 for a bad signature.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;
import com.dranoto.sdk.util.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * GooglePurchaseActivity's link to Play billing: setup, the inventory, the purchase flow through
 * the store's screen and its activity result, and consume. A purchase whose signature does not
 * verify with the license key (the game's public key from the Play Console) is refused.
 */
class PlayStoreHelper {

    interface SetupListener {
        void onSetupFinished(PlayResult result);
    }

    interface QueryInventoryListener {
        void onQueryInventoryFinished(PlayResult result, PlayInventory inventory);
    }

    interface PurchaseFinishedListener {
        void onPurchaseFinished(PlayResult result, PlayPurchase purchase);
    }

    interface ConsumeFinishedListener {
        void onConsumeFinished(List<PlayPurchase> purchases, List<PlayResult> results);
    }

    private final String packageName;
    private final PublicKey licenseKey;
    private boolean debugLogging;
    /**
     * purchaseRequestCode and purchaseListener link launchPurchaseFlow to handleActivityResult;
     * only one purchase flow is tracked at a time, and a new launch replaces the earlier listener.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * Throws when the license key is not an RSA public key in Base64.
     */
    PlayStoreHelper(Context context, String base64Key) throws GeneralSecurityException {
        packageName = context.getPackageName();
        // The Base64 text is decoded and read as an X.509 public key, so a key in another encoding
        // fails here rather than at the first verify.
        licenseKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
    }

    void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void log(String message) {
        if (debugLogging) {
            Logger.debug("PlayStoreHelper", message);
        }
    }

    void startSetup(SetupListener listener) {
        int code = PlayBillingService.isBillingSupported(packageName);
        log("setup: " + code);
        // Play's code is kept as it is: a nonzero code such as 3 gives PlayResult(3, "Billing is
        // not supported.").
        listener.onSetupFinished(new PlayResult(code, code == 0 ? "Setup successful." : "Billing is not supported."));
    }

    void queryInventory(QueryInventoryListener listener) {
        PlayInventory inventory = new PlayInventory();
        try {
            // Each entry pairs a purchase's JSON with its signature; a purchase that fails verify
            // is only logged and skipped, but JSON that verifies yet cannot be parsed fails the
            // whole query with -1002 and a null inventory.
            for (String[] purchase : PlayBillingService.getPurchases(packageName)) {
                if (verify(purchase[0], purchase[1])) {
                    inventory.add(new PlayPurchase(purchase[0]));
                } else {
                    log("queryInventory: signature does not verify: " + purchase[0]);
                }
            }
        } catch (JSONException e) {
            listener.onQueryInventoryFinished(new PlayResult(-1002, "Bad purchase data: " + e.getMessage()), null);
            return;
        }
        listener.onQueryInventoryFinished(new PlayResult(0, "Inventory refreshed."), inventory);
    }

    /**
     * Opens the store's purchase screen; its result comes back through handleActivityResult.
     */
    void launchPurchaseFlow(Activity activity, String productId, int requestCode, PurchaseFinishedListener listener, String developerPayload) {
        // The request code must differ from the activity's other request codes, or
        // handleActivityResult would claim their results.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(PlayBillingService.getBuyIntent(activity, productId, developerPayload), requestCode);
    }

    /**
     * True when the result is the purchase screen's, which is then handed to the purchase listener.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False lets the activity handle other results itself; it is also false after dispose or
        // after the result was already handled, since the listener is then null.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so a repeated result is not delivered
        // twice, and a listener that launches a new flow from its callback keeps its new listener.
        purchaseListener = null;

        String json = data == null ? null : data.getStringExtra(PlayBillingService.EXTRA_PURCHASE_DATA);
        // A cancelled screen and a missing purchase extra are both reported as code 1, whatever
        // resultCode was.
        if (resultCode != Activity.RESULT_OK || json == null) {
            listener.onPurchaseFinished(new PlayResult(1, "Purchase not bought."), null);
        } else if (!verify(json, data.getStringExtra(PlayBillingService.EXTRA_SIGNATURE))) {
            listener.onPurchaseFinished(new PlayResult(-1003, "Purchase signature does not verify."), null);
        } else {
            try {
                listener.onPurchaseFinished(new PlayResult(0, "Success"), new PlayPurchase(json));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new PlayResult(-1002, "Bad purchase data: " + e.getMessage()), null);
            }
        }
        return true;
    }

    void consume(List<PlayPurchase> purchases, ConsumeFinishedListener listener) {
        List<PlayResult> results = new ArrayList<>();
        // Purchases are consumed in order, with one result at the same index for each; a failed
        // consume does not stop the rest.
        for (PlayPurchase purchase : purchases) {
            int code = PlayBillingService.consumePurchase(packageName, purchase.getToken());
            log("consume " + purchase.getProductId() + ": " + code);
            results.add(new PlayResult(code, code == 0 ? "Consumed." : "Not consumed."));
        }
        listener.onConsumeFinished(purchases, results);
    }

    void dispose() {
        // Only the pending purchase listener is dropped, so a purchase result that arrives
        // afterwards returns false.
        purchaseListener = null;
    }

    private boolean verify(String json, String signature) {
        if (signature == null) {
            return false;
        }
        try {
            // The signature is SHA1withRSA over the JSON's UTF-8 bytes; any exception, such as a
            // signature that is not valid Base64, counts as not verified.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(licenseKey);
            verifier.update(json.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
