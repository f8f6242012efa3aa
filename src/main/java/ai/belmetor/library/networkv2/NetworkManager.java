/*
 * Sends one Request over a fresh HttpURLConnection and turns the answer into a RequestResponse or
 * an exception. doRequest queues sendWithRetries on the feature's single-thread executor;
 * sendWithRetries calls send, which wraps exchange with diagnostics counting, and on a retriable
 * failure reschedules doRequest after the retry policy's backoff. doRequestOnSameThread calls send
 * directly and never retries. exchange builds the URL, headers and body according to the type,
 * then reads the status, headers and body, or streams a download into the request's file.
 */
package ai.belmetor.library.networkv2;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.networkv2.request.FileToUpload;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.networkv2.utils.RequestRetryPolicy;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tokenmapping.TokenMappingServiceLocator;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests over HttpURLConnection. Unless a request disables them, the app token (the mapped
 * one while token mapping is on) goes with it as the "IBG-APP-TOKEN" header. An answer of 400 or above fails the request (429 as a
 * {@link RateLimitedException}); requests the retry policy covers are sent again after its
 * backoff when they fail on a connection error or a 5xx answer.
 */
public class NetworkManager implements INetworkManager {

    public static final String APP_TOKEN_HEADER = "IBG-APP-TOKEN";
    private static final String TAG = "BELMETOR-Core";
    /**
     * Applied separately to connecting and to each read, so a slow answer that keeps trickling in
     * can take well over 30 s in total.
     */
    private static final int TIMEOUT_MILLIS = 30_000;

    @Override
    public void doRequest(final String feature, final int type, final Request request,
                          final Request.Callbacks<RequestResponse, Throwable> callbacks) {
        // Requests of one feature run one at a time, in queue order, on that feature's executor,
        // and their callbacks run there too.
        PoolProvider.getNetworkingSingleThreadExecutorService(feature)
                .execute(() -> sendWithRetries(feature, type, request, callbacks));
    }

    @Override
    public void doRequestOnSameThread(int type, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks) {
        RequestResponse response;
        try {
            response = send(type, request);
        } catch (Throwable error) {
            // Every failure, including Errors that send lets through uncounted, goes to onFailed
            // here, and nothing is retried.
            callbacks.onFailed(error);
            return;
        }
        callbacks.onSucceeded(response);
    }

    private void sendWithRetries(final String feature, final int type, final Request request,
                                 final Request.Callbacks<RequestResponse, Throwable> callbacks) {
        RequestResponse response;
        try {
            response = send(type, request);
        } catch (Throwable error) {
            // Only connection failures (IOException) and 5xx answers are retried; a 4xx, a JSON
            // failure or a runtime exception goes straight to onFailed, as does any error once the
            // policy allows no more retries.
            if (isRetriable(error) && RequestRetryPolicy.shouldRetry(request)) {
                long delaySeconds = RequestRetryPolicy.calculateBackoffDelay(request);
                // The count goes up before the retry is scheduled, so the next failure's
                // shouldRetry and backoff see this attempt.
                RequestRetryPolicy.incrementRetryCount(request);
                BelmetorSDKLogger.d(TAG, "Retrying " + request + " in " + delaySeconds + " s");
                // The retry re-enters doRequest and so goes back onto the feature's executor;
                // seconds become milliseconds, e.g. a 4 s backoff is posted after 4000 ms.
                PoolProvider.postDelayedTask(() -> doRequest(feature, type, request, callbacks), delaySeconds * 1000);
            } else {
                callbacks.onFailed(error);
            }
            return;
        }
        // Clearing the count on success lets a later failure of the same request object start its
        // backoff from the beginning.
        RequestRetryPolicy.resetRetryCount(request);
        callbacks.onSucceeded(response);
    }

    private static boolean isRetriable(Throwable error) {
        return error instanceof IOException
                || (error instanceof RequestException && ((RequestException) error).getRequestCode() >= 500);
    }

    /**
     * Sends the request once; network diagnostics count whether it succeeded.
     */
    RequestResponse send(int type, Request request) throws IOException, JSONException, RequestException {
        try {
            RequestResponse response = exchange(type, request);
            CoreServiceLocator.getNetworkDiagnosticsManager().onRequestSucceeded();
            return response;
        } catch (IOException | JSONException | RequestException | RuntimeException error) {
            CoreServiceLocator.getNetworkDiagnosticsManager().onRequestFailed();
            throw error;
        }
    }

    private RequestResponse exchange(int type, Request request) throws IOException, JSONException, RequestException {
        String method = request.getMethod();
        // Methods other than GET and DELETE get a JSON body built from the parameters.
        boolean bodyless = "GET".equals(method) || "DELETE".equals(method);
        String url = request.getRequestUrl();
        // Parameters of a bodyless request go into the query, except with type 2, which sends them
        // as form parts; e.g. .../a?x=1 with parameter y=2 becomes .../a?x=1&y=2.
        if (bodyless && type != 2 && !request.getParameters().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query(request.getParameters());
        }
        BelmetorSDKLogger.v(TAG, "Sending " + method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            // The token is looked up only while default parameters are on: first the request's own
            // provider, then, if SettingsManager has an instance, the available app token from
            // token mapping; with neither, no token header is sent.
            if (!request.isDefaultParametersDisabled()) {
                String token = request.getToken();
                if (token == null && SettingsManager.getInstance() != null) {
                    token = TokenMappingServiceLocator.getTokenMappingConfigs().getAvailableAppToken();
                }
                if (token != null) connection.setRequestProperty(APP_TOKEN_HEADER, token);
            }
            // Request headers are set after the token, so a header with the same name replaces it.
            for (RequestParameter header : request.getHeaders()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            // Type 2 writes a multipart body whatever the method; other types send JSON unless the
            // method is bodyless.
            if (type == 2) {
                writeMultipart(connection, request);
            } else if (!bodyless) {
                JSONObject body = new JSONObject();
                for (RequestParameter parameter : request.getParameters()) {
                    body.put(parameter.getKey(), parameter.getValue());
                }
                // Set after the request headers, so it replaces any Content-Type a caller added.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                write(connection, body.toString().getBytes(StandardCharsets.UTF_8));
            }

            int code = connection.getResponseCode();
            Map<String, String> headers = new LinkedHashMap<>();
            // Only the first value of each header is kept, and the entry with a null name (the
            // status line) is skipped.
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            // Codes of 400 and up are read from the error stream, which can be null when the
            // server sent no body.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // A successful download streams straight to the file and the response carries a null
            // body; a failed download falls through and its error body is read as text.
            if (code < 400 && type == 3 && request.getFileToDownload() != null) {
                download(stream, request.getFileToDownload());
                return new RequestResponse(code, null, headers);
            }
            String body = stream == null ? null : new String(readAll(stream), StandardCharsets.UTF_8);
            // 429 is checked before the general 400 case so that it raises RateLimitedException,
            // built from the body, instead of a plain RequestException.
            if (code == 429) throw RateLimitedException.fromResponse(body);
            if (code >= 400) throw new RequestException(code, body == null ? "" : body);
            return new RequestResponse(code, body, headers);
        } finally {
            // The connection is closed on every path, including thrown errors and downloads.
            connection.disconnect();
        }
    }

    private static String query(List<RequestParameter> parameters) throws IOException {
        StringBuilder query = new StringBuilder();
        for (RequestParameter parameter : parameters) {
            if (query.length() > 0) query.append('&');
            // Keys and values are form-encoded and a null value becomes the text null, e.g. key "a
            // b" with a null value encodes as a+b=null.
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static void writeMultipart(HttpURLConnection connection, Request request) throws IOException {
        // A random boundary per request; each parameter becomes a text part, then the file part if
        // any, then the closing boundary with two trailing dashes.
        String boundary = "----" + UUID.randomUUID();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (RequestParameter parameter : request.getParameters()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey()
                    + "\"\r\n\r\n" + parameter.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        FileToUpload file = request.getFileToUpload();
        if (file != null) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFilePartName()
                    + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getFileType()
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            try (InputStream in = new FileInputStream(file.getFilePath())) {
                // The whole file is read into memory so that the complete body length is known for
                // fixed-length streaming.
                body.write(readAll(in));
            }
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        write(connection, body.toByteArray());
    }

    private static void write(HttpURLConnection connection, byte[] body) throws IOException {
        // Fixed-length mode makes the connection send exactly body.length bytes without buffering
        // them again.
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
    }

    private static void download(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        // Missing parent directories are created; an existing file at that path is overwritten.
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Both streams are closed when copying ends, including the connection stream passed in.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) out.write(buffer, 0, read);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        // The stream is closed once drained, so callers cannot read from it again.
        in.close();
        return out.toByteArray();
    }
}
