/*
 * Sends one HTTP request per execute call on a thread of its own and hands the outcome to the main
 * looper. buildRequest packs URL, headers, method, optional body and callback into a Request;
 * execute captures a main-looper Handler and starts the thread; send opens the connection, writes
 * the body if any, sorts the result into a 2xx response, another status or an IOException, and
 * posts the matching callback. read drains a response stream into one UTF-8 string.
 */
package app.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends each request on a thread of its own and reports the outcome on the main looper, since the
 * callbacks touch views.
 */
public final class HttpClient {

    private HttpClient() {
    }

    public static Request buildRequest(String url, Map<String, String> headers, String method, String body, HttpCallback callback) {
        return new Request(url, headers, method, body, callback);
    }

    public static void execute(final Request request) {
        // The Handler is bound to the main looper, not the caller's, so outcomes reach the main
        // thread whichever thread calls execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(request, mainHandler);
            }
        }).start();
    }

    private static void send(Request request, Handler mainHandler) {
        final HttpCallback callback = request.callback;
        Runnable outcome;
        try {
            // openConnection does not connect yet, so method and headers can still be set; headers
            // must be non-null, since every entry is copied.
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null body sends no payload; writing one connects and sends the request, and the
            // stream is closed before the status is read.
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }

            final int status = connection.getResponseCode();
            // Integer division groups the statuses: 204 / 100 = 2 is a response, 401 / 100 = 4
            // goes to onHttpError(401).
            if (status / 100 == 2) {
                // The body is read on this thread, so the callback gets finished text; a failed
                // read lands in the catch and reports a connection error despite the 2xx status.
                final HttpResponse response = new HttpResponse(read(connection.getInputStream()));
                outcome = new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                };
            } else {
                outcome = new Runnable() {
                    @Override
                    public void run() {
                        callback.onHttpError(status);
                    }
                };
            }
            connection.disconnect();
        } catch (final IOException e) {
            outcome = new Runnable() {
                @Override
                public void run() {
                    callback.onConnectionError(e.getMessage());
                }
            };
        }
        // Posting after the try/catch hands over whichever outcome was chosen; the callback runs
        // later, on the main thread.
        mainHandler.post(outcome);
    }

    /**
     * Closes the stream it is given; bytes are collected in 4096-byte chunks and decoded only at
     * the end, so a character split between chunks stays whole. An empty stream gives "".
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /**
     * One request as buildRequest made it, ready for execute.
     */
    public static final class Request {

        private final String url;
        private final Map<String, String> headers;
        private final String method;
        private final String body;
        private final HttpCallback callback;

        private Request(String url, Map<String, String> headers, String method, String body, HttpCallback callback) {
            this.url = url;
            this.headers = headers;
            this.method = method;
            this.body = body;
            this.callback = callback;
        }
    }
}
