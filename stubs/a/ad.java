// Stands in for `a.ad`, an obfuscated name of the HTTP response (okhttp3.Response); hands on to OkHttp 3.
package a;

import okhttp3.Response;

public class ad {
    private final Response response;

    ad(Response response) {
        this.response = response;
    }

    /** code() */
    public int c() {
        return response.code();
    }

    /** isSuccessful() */
    public boolean d() {
        return response.isSuccessful();
    }

    /** body() */
    public af h() {
        return new af(response.body());
    }
}
