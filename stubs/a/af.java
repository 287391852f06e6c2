// Stands in for `a.af`, an obfuscated name of the HTTP response body (okhttp3.ResponseBody); hands on to OkHttp 3.
package a;

import java.io.IOException;

import okhttp3.ResponseBody;

public class af {
    private final ResponseBody body;

    af(ResponseBody body) {
        this.body = body;
    }

    /** string(); reads and closes the body */
    public String g() throws IOException {
        return body == null ? "" : body.string();
    }
}
