/*
 * Builds a hybrid-encrypted payload: JSON text is encrypted with AES-CBC under a fresh random key
 * and IV, and that key and IV are packed into a small JSON object encrypted with an RSA public
 * key. encryptPayload drives the flow through randomIv, randomKey, encryptAes, toHex and
 * encryptRsa, and returns both results as Base64 strings without line breaks. AES failures are
 * printed and give null from the helpers, while RSA and JSON failures are thrown to the caller.
 */
package com.dranoto.sdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptUtil {

	private static byte[] encryptAes(String keyStr, String ivStr, byte[] data) {
		try {
			byte[] bkey = keyStr.getBytes("utf-8");
			byte[] iv = ivStr.getBytes("utf-8");
			return aesCbcEncrypt(bkey, iv, data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] aesCbcEncrypt(byte[] key, byte[] iv, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// AES 암호화된 데이터, RSA공개키 암호화된 ledger_key 반환
	static EncryptedPayload encryptPayload(String jsondata, String publicKey)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {

		// The 16 ASCII characters become the 16-byte IV that AES-CBC requires.
		String iv = randomIv(); // 16자리 난수
		// Its 32 characters become 32 UTF-8 bytes, so encryptAes runs with a 256-bit AES key.
		String ledgerKey = randomKey(); // MD5 해쉬 32자리 문자열

		byte[] encryptedBytes = encryptAes(ledgerKey, iv, jsondata.getBytes("utf-8"));

		JSONObject keyObject = new JSONObject();
		// The IV travels as uppercase hex, with its 16 bytes giving 32 digits, while the key is
		// sent as its own lowercase hex text.
		keyObject.put("iv", toHex(iv.getBytes()))
				.put("key", ledgerKey);

		byte[] keyBytes = encryptRsa(keyObject.toString().getBytes(), publicKey);

		EncryptedPayload payload = new EncryptedPayload();
		payload.cipherText = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
		payload.wrappedKey = Base64.encodeToString(keyBytes, Base64.NO_WRAP);

		return payload;
	}

	private static String randomIv() {
		return UUID.randomUUID().toString().substring(0, 16);
	}

	private static String randomKey() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		String uuid = UUID.randomUUID().toString();
		// A UUID string has 36 characters in 8-4-4-4-12 groups, so the first 32 still include four
		// hyphens before hashing.
		md.update(uuid.substring(0, 32).getBytes());
		byte[] input = md.digest();

		StringBuilder builder = new StringBuilder();
		for (byte b : input) {
			// Single-digit values are padded, e.g. 0x0A gives "a" and becomes "0a", so 16 digest
			// bytes always yield 32 characters.
			String s = Integer.toHexString(b & 0xFF);
			while (s.length() < 2) s = "0" + s;
			builder.append(s);
		}
		return builder.toString();
	}

	private static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B','C', 'D', 'E', 'F'};

	private static String toHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int cursor = bytes[i] & 0xFF;	// Mask
			// High nibble first, then low nibble: byte 0x3F gives '3' then 'F'.
			hexChars[i * 2] = HEX_DIGITS[cursor >>> 4];
			hexChars[i * 2 + 1] = HEX_DIGITS[cursor & 0xF];
		}
		return new String(hexChars);
	}

	private static byte[] encryptRsa(byte[] data, String publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// The PEM markers are stripped so that only the Base64 body is decoded as an X.509 key
		// spec.
		if (publicKey.startsWith("-----BEGIN PUBLIC KEY-----")) {
			publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "");
		}
		if (publicKey.endsWith("-----END PUBLIC KEY-----")) {
			publicKey = publicKey.replace("-----END PUBLIC KEY-----", "");
		}

		Logger.debug("CryptUtil", "encryptRSA: " + publicKey);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey key = keyFactory.generatePublic(keySpec);

		// OAEP with SHA-1 caps the input at the modulus size minus 42 bytes, e.g. 214 bytes for a
		// 2048-bit key, which the key object of about 80 bytes fits.
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		return cipher.doFinal(data);
	}

	/**
	 * The private constructor means only CryptUtil creates instances.
	 */
	public final static class EncryptedPayload {

		public String cipherText;
		public String wrappedKey;

		private EncryptedPayload() {}
	}
}
