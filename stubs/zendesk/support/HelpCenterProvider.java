// Stand-in for Zendesk's help-center provider (com.zendesk:support): reads articles from the help center's REST API.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/**
 * Offers only getArticle, unlike Zendesk's provider, which also fetches categories, sections and
 * article lists and searches articles.
 */
public class HelpCenterProvider {
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();

    private final String zendeskUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HelpCenterProvider(String zendeskUrl) {
        this.zendeskUrl = zendeskUrl;
    }

    /** Fetches one article off the main thread; the callback runs on the main thread. */
    public void getArticle(Long articleId, ZendeskCallback<Article> callback) {
        String address = zendeskUrl + "/api/v2/help_center/articles/" + articleId + ".json";
        NETWORK.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                try {
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        String reason = connection.getResponseMessage();
                        mainHandler.post(() -> callback.onError(new ErrorResponse(status, reason)));
                        return;
                    }
                    JSONObject json = new JSONObject(read(connection.getInputStream())).getJSONObject("article");
                    Article article = new Article(json.getLong("id"), json.optString("title"), json.optString("body"));
                    mainHandler.post(() -> callback.onSuccess(article));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(new ErrorResponse(-1, String.valueOf(e.getMessage()))));
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
