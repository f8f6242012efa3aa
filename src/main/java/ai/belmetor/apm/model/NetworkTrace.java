/*
 * Holds one network request's details as values copied once from a NetworkTraceBuilder and never
 * changed afterwards. The package-private constructor reads the builder's package-private fields
 * directly, so code outside this package can get an instance only through the builder's build().
 * Setter calls on the builder after build() leave an already built trace unchanged. The getters
 * return the stored values as they are: the text fields and startTime may be null, while the
 * sizes, response code and duration are primitives.
 */
package ai.belmetor.apm.model;

import androidx.annotation.Nullable;

/**
 * A finished network request as handed to the app's {@code OnNetworkTraceListener}s: read only,
 * built with {@link NetworkTraceBuilder}.
 */
public final class NetworkTrace {

    @Nullable private final String carrier;
    @Nullable private final String errorMessage;
    @Nullable private final String method;
    @Nullable private final String radio;
    @Nullable private final String requestBody;
    private final long requestBodySize;
    @Nullable private final String requestContentType;
    @Nullable private final String requestHeaders;
    @Nullable private final String responseBody;
    private final long responseBodySize;
    @Nullable private final String responseContentType;
    @Nullable private final String responseHeaders;
    /**
     * This is 0 when the builder never set a code, so a 0 here can mean the code was never set.
     */
    private final int responseCode;
    /**
     * Boxed, so an unset start time reads as null, while the sizes, response code and duration
     * fall back to 0.
     */
    @Nullable private final Long startTime;
    @Nullable private final String url;
    private final long totalDuration;

    /**
     * Copies each builder field once; String and Long values cannot change, so nothing done to the
     * builder later reaches this trace.
     */
    NetworkTrace(NetworkTraceBuilder builder) {
        this.carrier = builder.carrier;
        this.errorMessage = builder.errorMessage;
        this.method = builder.method;
        this.radio = builder.radio;
        this.requestBody = builder.requestBody;
        this.requestBodySize = builder.requestBodySize;
        this.requestContentType = builder.requestContentType;
        this.requestHeaders = builder.requestHeaders;
        this.responseBody = builder.responseBody;
        this.responseBodySize = builder.responseBodySize;
        this.responseContentType = builder.responseContentType;
        this.responseHeaders = builder.responseHeaders;
        this.responseCode = builder.responseCode;
        this.startTime = builder.startTime;
        this.url = builder.url;
        this.totalDuration = builder.totalDuration;
    }

    @Nullable
    public String getCarrier() {
        return carrier;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public String getMethod() {
        return method;
    }

    @Nullable
    public String getRadio() {
        return radio;
    }

    @Nullable
    public String getRequestBody() {
        return requestBody;
    }

    public long getRequestBodySize() {
        return requestBodySize;
    }

    @Nullable
    public String getRequestContentType() {
        return requestContentType;
    }

    @Nullable
    public String getRequestHeaders() {
        return requestHeaders;
    }

    @Nullable
    public String getResponseBody() {
        return responseBody;
    }

    public long getResponseBodySize() {
        return responseBodySize;
    }

    @Nullable
    public String getResponseContentType() {
        return responseContentType;
    }

    @Nullable
    public String getResponseHeaders() {
        return responseHeaders;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Callers must check for null before using this as a long, because unboxing a null Long throws
     * NullPointerException.
     */
    @Nullable
    public Long getStartTime() {
        return startTime;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public long getTotalDuration() {
        return totalDuration;
    }
}
