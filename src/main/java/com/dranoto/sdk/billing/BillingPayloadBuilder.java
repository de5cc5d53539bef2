/*
 * Builds the JSON bodies for orders, receipts and market purchases and encrypts them through
 * encryptForServer, which is inherited from SessionAccess. Each encrypting method first turns its
 * own JSON object into a string. encryptJson then turns the encryption result into a second JSON
 * object, with a "key" field for the wrapped key and a "data" field for the cipher text, and
 * returns it as a string. Code outside the package reaches these methods through BillingBase or by
 * subclassing, as PurchaseManager does.
 */
package com.dranoto.sdk.billing;

import com.dranoto.sdk.util.CryptUtil;
import com.dranoto.sdk.util.SessionAccess;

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

class BillingPayloadBuilder extends SessionAccess {

    /**
     * Only forwards to encryptForServer. Any exception thrown there passes straight to the caller.
     */
    private static CryptUtil.EncryptedPayload deriveKeyData(String payload) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return encryptForServer(payload);
    }

    protected static JSONObject createOrderPayload(String orderId, String version) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("o", orderId);
        payload.put("c", version);
        return payload;
    }

    /**
     * The output shape is {"key": wrappedKey, "data": cipherText}. Every encrypting method returns
     * through here, so renaming either field changes all of their outputs.
     */
    private static String encryptJson(String payload) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        final CryptUtil.EncryptedPayload derivedData = deriveKeyData(payload);
        JSONObject data = new JSONObject();
        data.put("key", derivedData.wrappedKey);
        data.put("data", derivedData.cipherText);
        return data.toString();
    }

    protected static String encryptPayload(String payload) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return encryptJson(payload);
    }

    /**
     * Builds {"billing_token": ..., "receipt": ...} and encrypts its string form. The receipt is
     * stored as a plain string value.
     */
    protected static String encryptReceipt(String billingToken, String receipt) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        final JSONObject data = new JSONObject();
        data.put("billing_token", billingToken);
        data.put("receipt", receipt);
        return encryptJson(data.toString());
    }

    /**
     * The receipt is nested as a JSON array rather than a string, so its items keep their
     * structure inside the encrypted text.
     */
    protected static String encryptMarketPayload(String market, JSONArray receipt, String userToken) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        final JSONObject data = new JSONObject();
        data.put("market", market);
        data.put("user_token", userToken);
        data.put("receipt", receipt);

        return encryptJson(data.toString());
    }

}
