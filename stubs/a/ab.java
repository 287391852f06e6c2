// Stands in for `a.ab`, an obfuscated name of the HTTP request (okhttp3.Request, builder `a_2`); hands on to OkHttp 3.
package a;

import okhttp3.Request;

public class ab {
    final Request request;

    ab(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url(String) */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** build() */
        public ab d() {
            return new ab(builder.build());
        }
    }
}
