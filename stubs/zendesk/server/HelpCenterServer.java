// Stand-in for Zendesk's help-center server: serves articles from a data file on 127.0.0.1.
package zendesk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Answers GET /api/v2/help_center/articles/{id}.json with {"article": {...}}, or 404 for an unknown id. */
public final class HelpCenterServer implements AutoCloseable {
    /** The data file beside this class: a JSON array of {id, title, body}. */
    public static final String DATA_FILE = "stubs/zendesk/server/help_center_articles.json";

    private static final Pattern ARTICLE = Pattern.compile("/api/v2/help_center/articles/(\\d+)\\.json");

    private final HttpServer server;
    private final JSONArray articles;

    private HelpCenterServer(int port, File data) throws IOException, JSONException {
        articles = new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        // Serves plain HTTP on the loopback address, unlike Zendesk's help center, which is
        // reached over HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v2/help_center/articles/", this::handle);
        server.start();
    }

    public static HelpCenterServer start(int port, File data) throws IOException, JSONException {
        return new HelpCenterServer(port, data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = ARTICLE.matcher(exchange.getRequestURI().getPath());
        JSONObject article = matcher.matches() ? find(Long.parseLong(matcher.group(1))) : null;
        String body;
        int status;
        try {
            if (article != null) {
                body = new JSONObject().put("article", article).toString();
                status = 200;
            } else {
                body = new JSONObject().put("error", "RecordNotFound").put("description", "Not found").toString();
                status = 404;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject find(long id) {
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.optJSONObject(i);
            if (article != null && article.optLong("id") == id) {
                return article;
            }
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
