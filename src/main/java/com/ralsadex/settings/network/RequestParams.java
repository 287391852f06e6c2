/*
 * Builds POST parameter maps for server requests. Each builder either starts from the base map of
 * CommonParams or from an empty map, then adds expect_server_compress as "1" or "0" plus an
 * inner_package_name.
 */
package com.ralsadex.settings.network;

import android.content.Context;

import java.util.HashMap;

public class RequestParams {

    /**
     * For feedback, inner_package_name is a fixed string instead of the context's package name,
     * the contact key is left out when contact is null, and the country comes from LocaleHelper.
     */
    public static HashMap<String, String> buildFeedbackParams(Context context, boolean withBase, boolean serverCompress, String description, String contact) {
        HashMap<String,String> params;

        if (withBase){
            params= CommonParams.getBaseParams(context);
        }else {
            params=new HashMap<>();
        }

        // HashMap.put overwrites, so any key of the same name in the base map is replaced by these
        // values.
        params.put("expect_server_compress",serverCompress? "1":"0");
        params.put("inner_package_name","com.ralsadex.launcherpro");
        params.put("description", description);
        if (contact != null) {
            params.put("contact", contact);
        }
        params.put("country", LocaleHelper.getInstance(context).getCountry());
        return params;
    }
    public static HashMap<String,String> buildCommonParams(Context context, boolean withBase,boolean serverCompress) {
        final HashMap<String, String> params;
        if (withBase){
            params= CommonParams.getBaseParams(context);
        }else {
            params=new HashMap<>();
        }
        params.put("expect_server_compress",serverCompress? "1":"0");
        params.put("inner_package_name",context.getPackageName());
        // The version code is sent as a decimal string, so version 42 becomes "42".
        params.put("inner_version_code", String.valueOf(VersionHelper.getVersionCode(context)));
        return params;
    }
    public static HashMap<String,String> buildPackageParams(Context context, boolean withBase,boolean serverCompress){
        HashMap<String, String> params;
        if (withBase){
            params= CommonParams.getBaseParams(context);
        }else {
            params=new HashMap<>();
        }
        params.put("expect_server_compress",serverCompress? "1":"0");
        params.put("inner_package_name",context.getPackageName());
        return params;
    }
}
