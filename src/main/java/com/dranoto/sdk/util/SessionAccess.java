/*
 * Holds one process-wide Session with the game information, user, session, token and nonce,
 * created lazily by a holder class on the first getSession call. Its fields are volatile, so a
 * value written on one thread is seen by readers on others, though the fields are not updated
 * together. The protected static methods give subclasses the session, payload encryption with the
 * session's public key, and the package-private AppPrefs instance.
 */
package com.dranoto.sdk.util;

import com.dranoto.sdk.network.vo.GetGameInformation;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class SessionAccess {

	public final static class Session {

		private volatile GetGameInformation.Data gameInfo;
		private volatile String userId;
		private volatile String sessionId;
		private volatile String token;
		private volatile String nonce;

		private Session() {}

		public GetGameInformation.Data getGameInfo() {
			return gameInfo;
		}

		public void setGameInfo(GetGameInformation.Data gameInfo) {
			this.gameInfo = gameInfo;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getToken() {
			return token;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserId() {
			return userId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setNonce(String nonce) {
			this.nonce = nonce;
		}

		public String getNonce() {
			return nonce;
		}

		/**
		 * Token and nonce are left as they are and keep their last values.
		 */
		public void clear() {
			gameInfo = null;
			userId = null;
			sessionId = null;
		}

		private static class SessionInstanceHolder {
			private final static Session INSTANCE = new Session();
		}
	}

	protected static Session getSession() {
		return Session.SessionInstanceHolder.INSTANCE;
	}

	protected static CryptUtil.EncryptedPayload encryptForServer(String jsondata)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		// Game information must be set first; without it getGameInfo() returns null and this call
		// throws a NullPointerException.
		return CryptUtil.encryptPayload(jsondata, getSession().getGameInfo().getPublicKey());
	}

	protected static AppPrefs getPrefs() {
		return AppPrefs.getInstance();
	}
}
