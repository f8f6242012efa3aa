/*
 * Records each OkHttp call into a network log entry that a repository hands out per call, and ends
 * that entry when a response arrives or the call fails. intercept checks the capture gates.
 * populateNetworkResponse then records the method, URL and headers, strips the marker GraphQL
 * header, injects trace headers and proceeds. After that it stores the request body and detects
 * Apollo GraphQL, and handleResponse fills in the response fields. Most capture steps catch their
 * own failures and report them, so the request still goes through. Only an IOException from
 * proceed is rethrown to the caller.
 */
package ai.belmetor.library.apmokhttplogger;

import ai.belmetor.apm.logger.APMLogger;
import ai.belmetor.apm.networking.ApmNetworkInterceptorHelper;
import ai.belmetor.library.apm_network_log_repository.NetworkLogRepository;
import ai.belmetor.library.apmokhttplogger.model.NetworkLogEntry;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.di.NetworkLogDi;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.networkinterception.ExternalNetworkInterceptionConfig;
import ai.belmetor.library.networkv2.BodyBufferHelper;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import androidx.annotation.Keep;

/**
 * interceptor for capturing APM network logs.
 */
@Keep
public class BelmetorAPMOkhttpInterceptor implements Interceptor {

    private static final String TAG = "BelmetorAPMOkhttpInterceptor";

    /**
     * Both keys are lowercase because getRequestHeaders and getResponseHeaders lowercase every
     * header name, so lookups in those maps must use lowercase keys.
     */
    private static final String CONTENT_TYPE = "content-type";
    private static final String CONTENT_LENGTH = "content-length";
    /**
     * A request carrying this header is treated as GraphQL, and the header's value becomes the
     * query name; the header is removed before the request is sent.
     */
    public static final String IBG_GRAPH_QL_HEADER = "ibg-graphql-header";
    public static final String GRAPH_QL_SERVER_SIDE_ERROR = "GraphQLError";
    public static final String APOLLO_GRAPH_QL_ERROR_KEY = "errors";
    /**
     * The presence of this header marks an Apollo request, and its value is taken as the operation
     * name in preference to the body's operationName.
     */
    public static final String APOLLO_GRAPH_QL_HEADER_QUERY_NAME_KEY = "x-apollo-operation-name";
    /**
     * The Apollo body check walks extensions.clientLibrary.name and looks for "apollo" in it.
     */
    public static final String APOLLO_GRAPH_QL_BODY_EXTENSIONS_KEY = "extensions";
    public static final String APOLLO_GRAPH_QL_BODY_QUERY_NAME_KEY = "operationName";
    public static final String APOLLO_GRAPH_QL_BODY_CLIENT_NAME_KEY = "name";
    public static final String APOLLO_GRAPH_QL_BODY_CLIENT_LIBRARY_KEY = "clientLibrary";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Both gates must pass; otherwise the request proceeds unchanged and no log entry is
        // acquired.
        if (!canCaptureRequests(chain) || !isV1InterceptionEnabled()) {
            return continueChainWithoutCapturing(chain);
        }
        return populateNetworkResponse(chain);
    }

    private static Response continueChainWithoutCapturing(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }

    private boolean canCaptureRequests(Chain chain) {
        // The version probe runs first, so when chain.call() is unavailable the helper flag is
        // never consulted.
        return isOkHttpVersionSupported(chain) && ApmNetworkInterceptorHelper.isNativeInterceptionEnabled();
    }

    private boolean isV1InterceptionEnabled() {
        return ApmNetworkInterceptorHelper.isOkHttpInterceptionEnabled();
    }

    private Response populateNetworkResponse(Chain chain) throws IOException {
        Request request = chain.request();
        // The entry stays null if acquisition throws, and every later step checks for null before
        // touching it.
        NetworkLogEntry networkEntryID = null;
        Map<String, String> requestHeaders = null;
        String graphQlQueryName = null;
        boolean isGraphQLNetworkLog = false;
        try {
            networkEntryID = getNetworkLogRepository().acquireNetworkLog(chain.call());
            BelmetorSDKLogger.v(TAG, "populate network request started");
            RequestBody requestBody = request.body();
            networkEntryID.setMethod(request.method());
            networkEntryID.setUrl(request.url().toString());
            requestHeaders = getRequestHeaders(request, requestBody);
            if (isIBGGraphQLRequest(requestHeaders)) {
                graphQlQueryName = getIbgQueryName(requestHeaders);
                isGraphQLNetworkLog = true;
                // The marker is removed from both the map and the outgoing request, so the headers
                // recorded on the next line already exclude it.
                request = removeIBGGraphQlHeaderIfPresent(requestHeaders, request);
            }
            networkEntryID.setRequestHeaders(
                    ObjectMapper.toJson(requestHeaders).toString());
            networkEntryID.setRequestContentType(requestHeaders.get(CONTENT_TYPE));
            // The placeholders are swapped with plain String.replace, so "$method" and "$url" are
            // literal markers and not a template syntax.
            APMLogger.d("Request [$method] $url has started."
                    .replace("$method", request.method())
                    .replace("$url", request.url().toString()));
        } catch (Throwable throwable) {
            // A failure here leaves the entry partly filled or null, but the request still
            // proceeds below.
            reportException(throwable);
        }
        if (networkEntryID != null) {
            // Timing starts after header preparation, so that work is excluded; the start time is
            // in microseconds, for example 1,000 ms becomes 1,000,000.
            networkEntryID.setStartNanoTime(System.nanoTime());
            networkEntryID.setStartTime(System.currentTimeMillis() * 1000L);
        }
        Response response;
        try {
            // The request with injected headers is the one sent and the one whose body is stored,
            // so injected headers never reach the recorded request headers.
            request = injectExternalTraceIdIfPossible(request, chain.call());
            response = chain.proceed(request);
            // The body is stored after proceed on both paths, so even a failed call records its
            // request body.
            handleRequestBody(networkEntryID, request);
        } catch (IOException exception) {
            handleRequestBody(networkEntryID, request);
            handleExceptionResponse(networkEntryID, exception, chain.call());
            // The original exception is rethrown after the log is ended, so callers see the same
            // failure as without the interceptor.
            throw exception;
        }
        // The Apollo body check reads the request body stored by handleRequestBody, so it must run
        // after it; the OR keeps a positive result from the marker header.
        isGraphQLNetworkLog |= isApolloGraphQLRequest(requestHeaders, networkEntryID);
        boolean graphQlModuleEnabled = shouldProcessGraphQLRequest(isGraphQLNetworkLog);
        if (networkEntryID != null && graphQlModuleEnabled) {
            // An Apollo name overrides the marker name when found; for example, marker "A" plus an
            // Apollo header "B" records "B".
            String apolloQueryName = getApolloQueryName(requestHeaders, networkEntryID);
            if (apolloQueryName != null) {
                graphQlQueryName = apolloQueryName;
            }
            networkEntryID.setGraphQlQueryName(graphQlQueryName);
        }
        handleResponse(networkEntryID, graphQlModuleEnabled, isGraphQLNetworkLog, response, chain.call());
        return response;
    }

    /**
     * A failed call is logged with response code 0 and the exception's simple class name, for
     * example "SocketTimeoutException", and the repository ends the entry with that exception.
     */
    private void handleExceptionResponse(
        NetworkLogEntry networkEntryID,
        IOException exception,
        Call call) {
        try {
            if (networkEntryID != null) {
                networkEntryID.setEndNanoTime(System.nanoTime());
                networkEntryID.setErrorMessage(
                    exception.getClass().getSimpleName()
                );
                networkEntryID.setResponseCode(0);
                getNetworkLogRepository().endNetworkLog(call, exception);
                BelmetorSDKLogger.e(TAG, "Failed to proceed request", exception);
            }
        } catch (Throwable throwable) {
            reportException(throwable);
        }
    }

    /**
     * The entry is ended with a null error only when both the entry and the response exist; any
     * throw while filling the response fields skips endNetworkLog and is reported instead.
     */
    private void handleResponse(
        NetworkLogEntry networkEntryID,
        boolean graphQlModuleEnabled,
        boolean isGraphQLNetworkLog,
        Response response,
        Call call) {
        try {
            if (networkEntryID != null && response != null) {
                updateNetworkLog(networkEntryID, graphQlModuleEnabled, isGraphQLNetworkLog, response);
                BelmetorSDKLogger.v(TAG, "inserting network log");
                getNetworkLogRepository().endNetworkLog(call, null);
            }
        } catch (Throwable throwable) {
            reportException(throwable);
        }
    }

    /**
     * Adds the external trace headers to the request
     *
     * @param request The request that will be executed on the network
     * @param call    The call used to get the external trace headers
     * @return The same request that was passed, with the additional headers added to it only if
     * the repository provided any
     */
    private Request injectExternalTraceIdIfPossible(Request request, Call call) {
        try {
            // The current traceparent value, or null when the header is absent, is passed to the
            // repository together with the call.
            String traceParent = request.header("traceparent");
            List<Pair<String, String>> headersToAdd = getNetworkLogRepository().getInjectableHeaders(call, traceParent);
            // A null list leaves the request untouched; otherwise addHeader appends, so headers
            // with the same name that are already present are kept alongside the new ones.
            if (headersToAdd == null) return request;
            Request.Builder newRequest = request.newBuilder();
            for (Pair<String, String> keyAndValue : headersToAdd) {
                newRequest.addHeader(keyAndValue.getFirst(), keyAndValue.getSecond());
            }
            return newRequest.build();
        } catch (Throwable e) {
            // After any failure the original request is returned unchanged.
            IBGDiagnostics.reportNonFatal(e, "BelmetorAPMOkhttpInterceptor Error occurred while injecting \"BELMETOR-TRACE-ID\"");
        }
        return request;
    }


    private static NetworkLogRepository getNetworkLogRepository() {
        return NetworkLogDi.getRepository();
    }

    private boolean isIBGGraphQLRequest(Map<String, String> requestHeaders) {
        if (requestHeaders == null) {
            return false;
        }
        return requestHeaders.containsKey(IBG_GRAPH_QL_HEADER);
    }

    private boolean isGraphQlRequestsInterceptionEnabled() {
        return ApmNetworkInterceptorHelper.isGraphQlEnabled();
    }

    private boolean shouldProcessGraphQLRequest(boolean isGraphQLNetworkLog) {
        return isGraphQLNetworkLog && isGraphQlRequestsInterceptionEnabled();
    }


    private boolean isApolloGraphQLRequest(
        Map<String, String> requestHeaders,
        NetworkLogEntry networkEntryID) {
        if (requestHeaders != null && requestHeaders.containsKey(APOLLO_GRAPH_QL_HEADER_QUERY_NAME_KEY))
            return true;

        // The body exists only after handleRequestBody; placeholder texts such as "multipart body
        // was omitted" are not JSON, so they end in the JSONException branch.
        String requestBody = networkEntryID != null ? networkEntryID.getRequestBody() : null;

        if (requestBody == null || requestBody.isEmpty()) return false;

        try {
            JSONObject json = new JSONObject(requestBody);
            JSONObject extensions = json.optJSONObject(APOLLO_GRAPH_QL_BODY_EXTENSIONS_KEY);
            if (extensions == null) return false;
            JSONObject clientLibrary = extensions.optJSONObject(APOLLO_GRAPH_QL_BODY_CLIENT_LIBRARY_KEY);
            if (clientLibrary == null) return false;

            // The match ignores case and looks for a substring, so a name such as "Apollo-Kotlin"
            // matches; a missing name gives "" and does not match.
            return clientLibrary.optString(APOLLO_GRAPH_QL_BODY_CLIENT_NAME_KEY)
                    .toLowerCase(Locale.US)
                    .contains("apollo");

        } catch (JSONException e) {
            BelmetorSDKLogger.e(TAG, "Request body is not a valid JSON", e);
        }
        return false;
    }


    private void updateNetworkLog(
        NetworkLogEntry networkEntryID,
        boolean shouldProcessGraphQL,
        boolean isIBGGraphQlLog,
        Response response) {
        networkEntryID.setEndNanoTime(System.nanoTime());
        networkEntryID.setResponseCode(response.code());
        // A positive status clears any error message set earlier on this entry.
        if (response.code() > 0) {
            networkEntryID.setErrorMessage(null);
        }

        Map<String, String> responseHeaders = getResponseHeaders(response);
        networkEntryID.setResponseHeaders(
                ObjectMapper.toJson(responseHeaders).toString());
        networkEntryID.setResponseContentType(responseHeaders.get(CONTENT_TYPE));
        String contentLength = responseHeaders.get(CONTENT_LENGTH);
        if (contentLength != null) {
            // The header length is recorded first; for GraphQL logs it is later replaced by the
            // count of bytes actually buffered.
            networkEntryID.setResponseBodySize(Long.parseLong(contentLength));
        }
        handleGraphQlResponseBody(networkEntryID, shouldProcessGraphQL, isIBGGraphQlLog, response);

    }

    private void handleGraphQlResponseBody(
        NetworkLogEntry networkEntryID,
        boolean shouldProcessGraphQL,
        boolean isIBGGraphQLLog,
        Response response) {
        try {
            if (isIBGGraphQLLog && response.body() != null) {
                // An excluded URL gets a fixed placeholder instead of being read, so its response
                // body is never buffered.
                if (networkEntryID.getUrl() != null && ExternalNetworkInterceptionConfig.isUrlExcluded(networkEntryID.getUrl())) {
                    networkEntryID.setResponseBody("Response body omitted: URL matched streaming exclusion pattern");
                    return;
                }
                // ResponseBodyBuffer pulls up to Integer.MAX_VALUE bytes into the source's own
                // buffer and reads a clone of it, so the response returned to the caller is still
                // readable.
                ResponseBodyBuffer buffer = new ResponseBodyBuffer(response.body());
                networkEntryID.setResponseBodySize(buffer.getBodySize());
                String responseBody = buffer.readBodyText();
                networkEntryID.setResponseBody(responseBody);

                // A marker-flagged log stores the response body even when the GraphQL module is
                // off; only the error scan depends on the module.
                if (shouldProcessGraphQL) {
                    String errorMessage = getGraphQlServerSideErrorMessage(responseBody);
                    if (errorMessage != null) {
                        networkEntryID.setServerSideErrorMessage(errorMessage);
                    }
                }

            }
        } catch (OutOfMemoryError e) {
            InstabugCore.reportError(e, "Not enough memory for saving response");
            BelmetorSDKLogger.e(TAG, "Not enough memory for saving response", e);
        } catch (Exception e) {
            BelmetorSDKLogger.e(TAG, "Failed to get response body", e);
        }
    }

    private Map<String, String> getResponseHeaders(Response response) {
        Map<String, String> responseHeaders = new HashMap<>();

        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            // Names are lowercased, so repeated headers collapse to one key, and the last value
            // wins; two Set-Cookie headers keep only the second.
            responseHeaders.put(headers.name(i).toLowerCase(), headers.value(i));
        }

        return responseHeaders;
    }


    private Map<String, String> getRequestHeaders(Request request, RequestBody requestBody) throws IOException {
        Map<String, String> requestHeaders = new HashMap<>();
        // Content type and length from the body are stored first, so explicit headers with the
        // same lowercase name overwrite them.
        if (requestBody != null) {
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                requestHeaders.put(CONTENT_TYPE, contentType.toString());
            }
            // OkHttp reports -1 for an unknown length, so no content-length entry is made in that
            // case.
            if (requestBody.contentLength() != -1) {
                requestHeaders.put(CONTENT_LENGTH, String.valueOf(requestBody.contentLength()));
            }
        }
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            requestHeaders.put(headers.name(i).toLowerCase(), headers.value(i));
        }
        return requestHeaders;
    }

    private void handleRequestBody(NetworkLogEntry networkEntryID, Request request) {
        try {
            RequestBody requestBody = request.body();
            if (networkEntryID != null && requestBody != null) {
                // The recorded size can be -1 when the body length is unknown.
                networkEntryID.setRequestBodySize(requestBody.contentLength());
                networkEntryID.setRequestBody(bodyToString(requestBody));
                return;
            }
        } catch (Exception exception) {
            BelmetorSDKLogger.e(TAG, "Failed to handle Request body", exception);
        }
    }

    private static boolean isOkHttpVersionSupported(Chain chain) {
        try {
            // If the running OkHttp Chain has no call() method, this invocation throws and is
            // caught below; because intercept probes on every request, the message is logged each
            // time.
            chain.call();
            return true;
        } catch (Throwable ignored) {
            APMLogger.e("OkHttp requests won't be captured because the OkHttp version you are using isn't supported by Belmetor." +
                    " Please upgrade to OkHttp V3.14.0 or above.");
        }
        return false;
    }

    private void reportException(Throwable exception) {
        try {
            IBGDiagnostics.reportNonFatal(exception,
                    "Exception while trying to intercept an OkHttp request");
            BelmetorSDKLogger.e(TAG, "Exception while trying to intercept an OkHttp request", exception);
        } catch (Exception e) {
            // Reporting itself can fail, so that failure is only printed and never escapes the
            // interceptor.
            e.printStackTrace();
        }
    }

    private static String bodyToString(RequestBody request) {
        try {

            MediaType contentType = request.contentType();
            // A null content type is passed as an empty string so the multipart check still runs.
            if (BodyBufferHelper.isMultipartType(contentType != null ? contentType.toString() : "")) {
                return "multipart body was omitted";
            }
            if (!BodyBufferHelper.isBodySizeAllowed(request.contentLength())) {
                return "Body omitted due to its large size > 1MB";
            }
            final Buffer buffer = new Buffer();
            // The body is serialized into a separate buffer, and that copy is what gets stored as
            // text.
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            BelmetorSDKLogger.e(TAG, "Failed to read request body", e);
            // When the read fails, the stored request body is null.
            return null;
        }
    }



    private String getApolloQueryName(
            Map<String, String> requestHeaders,
            NetworkLogEntry networkEntryID) {
        if (requestHeaders != null) {
            String header = requestHeaders.get(APOLLO_GRAPH_QL_HEADER_QUERY_NAME_KEY);
            if (header != null)
                return header;
        }

        // The entry is not null-checked here; the only caller checks it first.
        String bodyString = networkEntryID.getRequestBody();
        if (bodyString == null || bodyString.isEmpty())
            return null;

        try {
            JSONObject requestBody = new JSONObject(bodyString);
            String queryName = requestBody.optString(APOLLO_GRAPH_QL_BODY_QUERY_NAME_KEY);

            // optString returns "" for a missing key, and mapping that to null lets the marker
            // name stay in place.
            if (queryName.isEmpty()) return null;

            return queryName;
        } catch (JSONException e) {
            BelmetorSDKLogger.e(TAG, "Request body is not a valid JSON", e);
        }
        return null;
    }

    private String getIbgQueryName(
            Map<String, String> requestHeaders) {
        if (requestHeaders == null) {
            return null;
        }
        return requestHeaders.get(IBG_GRAPH_QL_HEADER);
    }

    // returns errorMessage, if there is server side error in responseBody
    private String getGraphQlServerSideErrorMessage(String body) {
        if (body == null) return null;

        try {
            JSONObject json = new JSONObject(body);

            JSONArray errors = json.optJSONArray(APOLLO_GRAPH_QL_ERROR_KEY);
            // Only a non-empty "errors" array counts; the returned value is the fixed
            // GRAPH_QL_SERVER_SIDE_ERROR constant, not the server's error text, and a non-JSON
            // body yields null.
            if (errors == null || errors.length() == 0) return null;

            return GRAPH_QL_SERVER_SIDE_ERROR;

        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * This method changes the caller's map in place and returns a rebuilt request, so callers must
     * use the returned request for the removal to take effect.
     */
    Request removeIBGGraphQlHeaderIfPresent(Map<String, String> requestHeaders, Request request) {
        if (requestHeaders != null && requestHeaders.containsKey(IBG_GRAPH_QL_HEADER)) {
            requestHeaders.remove(IBG_GRAPH_QL_HEADER);
            return request.newBuilder().removeHeader(IBG_GRAPH_QL_HEADER).build();
        }

        return request;
    }

}
