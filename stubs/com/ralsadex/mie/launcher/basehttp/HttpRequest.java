// Stand-in for the maker's basehttp library: runs one RequestCallback's request with OkHttp 3.
package com.ralsadex.mie.launcher.basehttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final RequestCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Call call;
    private volatile boolean cancelled;

    public HttpRequest(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the request on the caller's thread, sends it on a worker; results come on the main looper.
     * A request that cannot be built (its parameters cannot be read) fails like one that cannot be sent.
     */
    public void execute() {
        cancelled = false;
        final Call c;
        try {
            c = CLIENT.newCall(build());
        } catch (RuntimeException e) {
            e.printStackTrace();
            deliver(false);
            return;
        }
        call = c;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try (Response response = c.execute()) {
                    ok = response.code() == 200 && callback.parse(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                deliver(ok);
            }
        });
    }

    private void deliver(final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) return;
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    private Request build() {
        HashMap<String, String> params = callback.getParams();
        Request.Builder builder = new Request.Builder();
        if (callback.isSupportPost()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) form.add(e.getKey(), e.getValue());
                }
            }
            builder.url(callback.getUrl()).post(form.build());
        } else {
            HttpUrl.Builder url = HttpUrl.get(callback.getUrl()).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            builder.url(url.build());
        }
        return builder.build();
    }

    /** Stops the request in flight; neither onSuccess nor onFailed follows. */
    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) c.cancel();
        callback.cancel(RequestCallback.CANCEL_BY_USER);
    }
}
