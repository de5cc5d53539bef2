package com.dranoto.sdk;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The SDK's language codes, such as "ko" or "en", and their locales.
 */
public final class LanguageUtil {

    private LanguageUtil() {
    }

    /**
     * The locale of a language code; without one, the device's.
     */
    public static Locale getLocale(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return getDeviceLocale();
        }
        return new Locale(languageCode);
    }

    /**
     * The device's own locale, which Locale.getDefault() no longer tells once the SDK has set its
     * language.
     */
    @SuppressWarnings("deprecation")
    public static Locale getDeviceLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }
}
