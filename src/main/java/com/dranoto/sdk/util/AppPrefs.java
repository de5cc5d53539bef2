/*
 * Reads and writes SDK settings in the private "config" shared preferences of the App instance,
 * one key per getter and setter pair. A single instance is built lazily through a holder class on
 * the first getInstance call, so App.getInstance() must be usable by then. Setters use apply(),
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.dranoto.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranoto.sdk.App;

public class AppPrefs {

	private SharedPreferences prefs;

	private static class AppPrefsHolder {
		private static final AppPrefs INSTANCE = new AppPrefs();
	}

	static AppPrefs getInstance() {
		return AppPrefsHolder.INSTANCE;
	}

	private AppPrefs() {
		prefs = App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public void setTermsUrl(String url) {
		prefs.edit().putString("terms_service_url", url).apply();
	}

	public void setPrivacyUrl(String url) {
		prefs.edit().putString("privacy_policy_url", url).apply();
	}

	public String getTermsUrl() {
		return prefs.getString("terms_service_url", null);
	}

	public String getPrivacyUrl() {
		return prefs.getString("privacy_policy_url", null);
	}

	public boolean isAgreed() {
		return prefs.getBoolean("agreement", false);
	}

	public void setAgreed(boolean value) {
		prefs.edit().putBoolean("agreement", value).apply();
	}

	public void setLanguageCode(String code) {
		prefs.edit().putString("language_code", code).apply();
	}

	public String getLanguageCode() {
		return prefs.getString("language_code", null);
	}

	public void setLoginType(int type) {
		prefs.edit().putInt("login_type", type).apply();
	}

	public int getLoginType() {
		return prefs.getInt("login_type", 0);
	}

	public void setPushReceive(boolean value) {
		prefs.edit().putBoolean("push_receive", value).apply();
	}

	/**
	 * Both push flags default to true until a value is stored, while agreement defaults to false
	 * and the strings to null.
	 */
	public boolean isPushReceive() {
		return prefs.getBoolean("push_receive", true);
	}

	public void setPushReceiveNight(boolean value) {
		prefs.edit().putBoolean("push_receive_night", value).apply();
	}

	public boolean isPushReceiveNight() {
		return prefs.getBoolean("push_receive_night", true);
	}
}
