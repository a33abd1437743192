/*
 * Runs a local HTTP server for payment tests: a test scripts each path's status and body with
 * answer, points the code under test at url(path), then inspects what arrived through requests or
 * last. The handler runs on the server's thread while the test thread reads and writes the same
 * map and list, so both are concurrent collections.
 */
package app.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' own server on 127.0.0.1: it records every request and answers each path with the
 * status and body last set for it.
 */
final class ScriptedGateway implements HttpHandler {

    final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Values are {Integer status, String body}; a later answer for a path replaces the earlier
     * one.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    ScriptedGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body});
    }

    Request last(String path) {
        // Searches newest first, so the latest call to a path wins; gives null if that path was
        // never called.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) return requests.get(i);
        }
        return null;
    }

    void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Drops the slash and any query: "/Web/GetToken?x=1" becomes "Web/GetToken".
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            // A body that is not a JSON object, an empty one included, is not recorded and fails
            // the exchange.
            requests.add(new Request(path, exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("Module"), new JSONObject(body)));
        } catch (JSONException e) {
            throw new IOException(e);
        }

        Object[] answer = answers.getOrDefault(path, new Object[] {404, ""});
        byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        // -1 means no body; 0 would make HttpExchange send a chunked one.
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Request {
        final String path;
        final String authorization;
        final String module;
        final JSONObject body;

        Request(String path, String authorization, String module, JSONObject body) {
            this.path = path;
            this.authorization = authorization;
            this.module = module;
            this.body = body;
        }
    }
}
