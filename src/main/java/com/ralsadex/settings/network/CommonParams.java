/*
 * Builds a new map on each call with language, SDK level, device model and installed version code,
 * so a caller can add its own entries without affecting other requests.
 */
package com.ralsadex.settings.network;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

/**
 * Parameters every request to the launcher API carries.
 */
public class CommonParams {
    public static HashMap<String, String> getBaseParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        params.put("model", Build.MODEL);
        // VersionHelper gives 0 when the package info cannot be read.
        params.put("version_code", String.valueOf(VersionHelper.getVersionCode(context)));
        return params;
    }
}
