// Stands in for `a.e`, an obfuscated name of the HTTP call (okhttp3.Call); hands on to OkHttp 3.
package a;

import java.io.IOException;

public class e {
    private final okhttp3.Call call;

    e(okhttp3.Call call) {
        this.call = call;
    }

    /** execute() */
    public ad b() throws IOException {
        return new ad(call.execute());
    }
}
