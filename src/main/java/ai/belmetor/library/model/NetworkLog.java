/*
 * Plain holder of one request's url and its request and response headers, each a JSON object
 * string; the getters and setters do no checks, and any field stays null until it is set.
 */
package ai.belmetor.library.model;

import androidx.annotation.Nullable;

/**
 * A network request the app made, as a report lists it; headers are JSON object strings.
 */
public class NetworkLog {

    @Nullable
    private String url;
    /**
     * Not parsed here; a string that is not a JSON object is kept as given.
     */
    @Nullable
    private String requestHeaders;
    @Nullable
    private String responseHeaders;

    @Nullable
    public String getUrl() {
        return url;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public String getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(@Nullable String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    @Nullable
    public String getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(@Nullable String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
