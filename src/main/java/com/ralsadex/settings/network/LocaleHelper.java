/*
 * Lazily created singleton holding the application context. getCountry asks the telephony service
 * on each call, so a SIM change is picked up without recreating the helper.
 */
package com.ralsadex.settings.network;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Country of the user: the SIM's country when there is one, else the locale's.
 */
public class LocaleHelper {
    private static LocaleHelper instance;
    private final Context context;

    private LocaleHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocaleHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding on to an activity.
            instance = new LocaleHelper(context.getApplicationContext());
        }
        return instance;
    }

    public String getCountry() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (!TextUtils.isEmpty(iso)) {
            // Locale.US keeps the upper-casing independent of the device language, e.g. "de"
            // becomes "DE".
            return iso.toUpperCase(Locale.US);
        }
        // May be empty when the default locale has no country.
        return Locale.getDefault().getCountry();
    }
}
