/*
 * Static helpers for app-wide tasks: resources in the SDK locale, ending the process, opening the
 * system settings page for this app, hashing the signing certificates, classifying a package name
 * by store, and reading the host app's BuildConfig by reflection.
 */
package com.dranoto.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import com.dranoto.sdk.PangSdk;

import java.security.MessageDigest;
import java.util.Locale;

public class AppUtils {

	public static Resources createLocalizedResources(Context context) {
		Locale locale = PangSdk.getInstance().getLocale();
		Configuration config = context.getResources().getConfiguration();
		config.setLocale(locale);
		// The locale is set on the configuration read from the context and merged back with
		// updateFrom before a configuration context is built, so the returned Resources resolve
		// strings for that locale.
		context.getResources().getConfiguration().updateFrom(config);
		return context.createConfigurationContext(config).getResources();
	}

	public static void exitApp(Activity activity) {
		if (activity != null) {
			android.support.v4.app.ActivityCompat.finishAffinity(activity);
		}

		System.runFinalization();
		System.exit(0);
	}

	public static void openAppSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		// NEW_TASK lets a non-activity context start the screen; NO_HISTORY and
		// EXCLUDE_FROM_RECENTS keep it off the back stack and the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	public static String getSignatureHash(Context context) {
		String result = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Each signature overwrites result, so the hash of the last one is returned, and the
			// empty string on an exception. Base64.DEFAULT ends the text with a newline.
			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				result = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public final static class StoreChecker {

		public static int getStoreType(String packageName) {
			// Tests the segment after the last dot: "a.b.google" gives 1 and "a.b.onestore" gives
			// 2; with no dot, i is 0 and the whole name is tested.
			int i = packageName.lastIndexOf(".") + 1;
			if (packageName.startsWith("google", i)) {
				Logger.info("Utils", " 플레이스토어 패키지명");
				return 1;
			} else if (packageName.startsWith("onestore", i)) {
				Logger.info("Utils", "원스토어 패키지명");
				return 2;
			} else {
				Logger.warn("Utils", "패키지명이 잘못됨");
				return 0;
			}
		}
	}

	public static class BuildConfigReader {

		private volatile static boolean loaded;

		private volatile static BuildInfo cachedInfo;

		public static BuildInfo getBuildInfo(Context context) {
			// A failed lookup is cached as well, so later calls return null without retrying;
			// cachedInfo is written before loaded, so a thread that sees loaded as true also sees
			// the value.
			if (loaded) {
				return cachedInfo;
			}

			BuildInfo info = null;
			try {
				Class<?> config = Class.forName(context.getPackageName() + ".BuildConfig");
				info = new BuildInfo();
				info.buildType = (String) config.getField("BUILD_TYPE").get(null);
				info.debug = config.getField("DEBUG").getBoolean(null);
			} catch (Exception ex) { ex.printStackTrace(); }

			cachedInfo = info;
			loaded = true;
			return info;
		}

		public static class BuildInfo {
			private String buildType;
			private boolean debug;

			public boolean isDebug() {
				return debug;
			}

			public String getBuildType() {
				return buildType;
			}
		}
	}
}
