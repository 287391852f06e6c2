// Stand-in for the maker's basehttp library: undoes the transport encoding (Base64) of a reply's data.
package com.ralsadex.mie.launcher.basehttp;

import android.util.Base64;

public class ResponseDecoder {
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
