/*
 * Collects a request's settings through chained setters; execute then runs call on the executor's
 * thread. call opens an HttpURLConnection, writes the body if one is set, treats any non-2xx
 * status as a failure and reads a 2xx body as UTF-8 text. Success and failure are both posted
 * through MainHandler to the callback, so the callback is not run on the network thread.
 */
package ad.gateway.sdk.core.net.call;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ad.gateway.sdk.core.http.HttpExecutor;
import ad.gateway.sdk.core.net.PostBody;
import ad.gateway.sdk.core.net.RequestConfig;
import mobi.melvono.dsp.utils.MainHandler;

/** One HTTP request to the gateway; its answer goes to the callback on the main thread. */
public class RequestBuilder {
    private final String method;
    private String url;
    private PostBody body;
    private RequestConfig config;
    private int connectTimeout;
    /**
     * Both timeouts default to 0, which HttpURLConnection treats as no timeout.
     */
    private int readTimeout;
    private RequestCallback callback;

    public RequestBuilder(String method) {
        this.method = method;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder body(PostBody body) {
        this.body = body;
        return this;
    }

    public RequestBuilder config(RequestConfig config) {
        this.config = config;
        return this;
    }

    public RequestBuilder connectTimeout(int millis) {
        this.connectTimeout = millis;
        return this;
    }

    public RequestBuilder readTimeout(int millis) {
        this.readTimeout = millis;
        return this;
    }

    public RequestBuilder callback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * config and callback must be set before this call, since call dereferences both without
     * checks.
     */
    public void execute(HttpExecutor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                call();
            }
        });
    }

    private void call() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Content-Type", config.getContentType());
            // Without a body nothing is written, and the connection is not switched to output.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes());
                }
            }
            final int code = connection.getResponseCode();
            // For example, 204 gives 2 and passes, while 304 gives 3 and fails as "HTTP 304"
            // without the body being read.
            if (code / 100 != 2) {
                deliverFailure(code, "HTTP " + code);
                return;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // Decoding waits until every chunk is read, so a multi-byte character split across two
            // 8192-byte reads stays whole.
            final String text = new String(answer.toByteArray(), StandardCharsets.UTF_8);
            MainHandler.getInstance().run(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(text);
                }
            });
        } catch (IOException e) {
            // Connection, write and read errors all arrive here and reach the callback with code
            // -1 and the exception's text.
            deliverFailure(-1, e.toString());
        }
    }

    private void deliverFailure(final int code, final String message) {
        MainHandler.getInstance().run(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, message);
            }
        });
    }
}
