/*
 * Holds a response body as read, unchanged.
 */
package app.net.http;

public class HttpResponse {

    private final String body;

    public HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
