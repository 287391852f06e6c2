// Stands in for `a.y`, an obfuscated name of the HTTP client (okhttp3.OkHttpClient); hands on to OkHttp 3.
package a;

import okhttp3.OkHttpClient;

public class y {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** newCall(request) */
    public e a(ab request) {
        return new e(CLIENT.newCall(request.request));
    }
}
