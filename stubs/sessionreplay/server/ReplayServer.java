// Stand-in for the session replay servers: the track endpoint and the remote config, on 127.0.0.1.
package sessionreplay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps every POST to /sessions/v2/track and answers it with the set status and body (200 "OK" by
 * default); answers GET /config with the set remote config JSON, or with the set config status.
 */
public final class ReplayServer implements AutoCloseable {
    /** One upload as the server received it. */
    public static final class Upload {
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Upload(String query, Map<String, String> headers, String body) {
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private volatile int trackStatus = 200;
    private volatile String trackBody = "OK";
    private volatile int configStatus = 200;
    private volatile String config = "{}";

    private ReplayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sessions/v2/track", this::track);
        server.createContext("/config", this::config);
        server.start();
    }

    public static ReplayServer start(int port) throws IOException {
        return new ReplayServer(port);
    }

    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** How the track endpoint answers from now on. */
    public void answerTrack(int status, String body) {
        trackStatus = status;
        trackBody = body;
    }

    /** The remote config served from now on, with its status. */
    public void serveConfig(int status, String json) {
        configStatus = status;
        config = json;
    }

    private void track(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "Method Not Allowed");
            return;
        }
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, String.join(",", values)));
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        uploads.add(new Upload(exchange.getRequestURI().getRawQuery(), headers, body));
        respond(exchange, trackStatus, trackBody);
    }

    private void config(HttpExchange exchange) throws IOException {
        respond(exchange, configStatus, config);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
