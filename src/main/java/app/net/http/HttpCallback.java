package app.net.http;

/**
 * Outcome of one request; HttpClient calls exactly one method, on the main looper.
 */
public interface HttpCallback {

    /**
     * The server answered with a 2xx status.
     */
    void onResponse(HttpResponse response);

    /**
     * The server answered with any other status.
     */
    void onHttpError(int responseCode);

    /**
     * No answer came: the connection failed or broke.
     */
    void onConnectionError(String message);
}
