/*
 * Gives activity subclasses static access to the billing payload builders and turns numeric
 * billing error codes into messages. The four static helpers pass their arguments unchanged to
 * BillingPayloadBuilder and return its result, so the JSON layouts and the encryption live there.
 * notifyError picks a fixed message for each known code and hands the code and message to onError,
 * which each concrete subclass must implement.
 */
package com.dranoto.sdk.billing;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dranoto.sdk.BaseActivity;

/**
 * BillingPayloadBuilder is package-private, so these static helpers are the only way for
 * subclasses in other packages to reach it.
 */
public abstract class BillingBase extends BaseActivity {

    /**
     * Returns a new JSON object with the order id under "o" and the version under "c". No
     * encryption happens here; encrypting is a separate call.
     */
    protected static JSONObject createOrderPayload(String orderId, String version) throws JSONException {
        return BillingPayloadBuilder.createOrderPayload(orderId, version);
    }

    /**
     * The checked exceptions come from the key and cipher work in the builder. None are caught on
     * the way through, so every failure reaches the caller.
     */
    protected static String encryptPayload(String payload) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return BillingPayloadBuilder.encryptPayload(payload);
    }

    protected static String encryptReceipt(String billingToken, String receipt) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return BillingPayloadBuilder.encryptReceipt(billingToken, receipt);
    }

    protected static String encryptMarketPayload(String market, JSONArray receipt, String userToken) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return BillingPayloadBuilder.encryptMarketPayload(market, receipt, userToken);
    }

    /**
     * Maps a code to a fixed text and calls onError exactly once. For example, notifyError(1002)
     * ends in onError(1002, "network error"). A code with no case, such as 0, gets "Unknown
     * error".
     */
    protected void notifyError(int errorCode) {
        String message;
        switch (errorCode) {
            case 10:
                message = "Parsing error : purchase result data";
                break;
            case 20:
                message = "Parsing error : query result data";
                break;
            case 4:
                message = "Product id is null";
                break;
            case 2:
                message = "Parameter is null";
                break;
            case 3:
                message = "Parsing error : payload";
                break;
            case 1:
                message = "Service disconnected";
                break;
            case 5:
                message = "not found purchase key in string resources";
                break;
            case 1002:
                message = "network error";
                break;
            case 1001:
                message = "server error";
                break;
            case 520:
                message = "need to update OneStore service app";
                break;
            case 500:
                message = "Unable to connect to one store service";
                break;
            case 510:
                message = "Abnormal app requested purchase";
                break;
            case 12:
                message = "Invalid product id";
                break;
            default:
                message = "Unknown error";
        }
        onError(errorCode, message);
    }

    /**
     * Receives every error that notifyError reports. The original code is kept, so implementations
     * can branch on the number rather than on the text.
     */
    protected abstract void onError(int errorCode, String message);

}
