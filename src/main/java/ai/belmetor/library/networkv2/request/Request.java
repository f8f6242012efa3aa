/*
 * Holds one backend call as immutable data that the network manager reads when sending: URL or
 * endpoint, method, type, parameters, headers, token provider and files. A Builder collects the
 * values, replacing an earlier parameter or header that has the same key, and build copies its
 * lists into unmodifiable ones. builder() goes the other way, returning a Builder preloaded with
 * this request's values so a changed copy can be built without touching the original.
 */
package ai.belmetor.library.networkv2.request;

import ai.belmetor.library.internal.servicelocator.Provider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One call to the SDK backend: where it goes, how, with which parameters and headers. Immutable;
 * {@link #builder()} gives a builder holding a copy.
 */
public class Request {

    /**
     * The outcome of a request: one of the two is called once.
     */
    public interface Callbacks<T, K> {
        void onSucceeded(T response);

        void onFailed(K error);

        /**
         * Called instead of the two when the device is offline; by default nothing happens.
         */
        default void onDisconnected() {
        }
    }

    private final String endpoint;
    private final String url;
    private final String method;
    private final int type;
    private final List<RequestParameter> parameters;
    private final List<RequestParameter> headers;
    private final boolean hasUuid;
    private final Provider<String> tokenProvider;
    private final FileToUpload fileToUpload;
    private final File fileToDownload;
    private final boolean disableDefaultParameters;

    private Request(Builder builder) {
        endpoint = builder.endpoint;
        url = builder.url;
        method = builder.method;
        type = builder.type;
        // The lists are copied, so changing the Builder after build leaves this request as it was;
        // the parameter objects themselves are shared.
        parameters = Collections.unmodifiableList(new ArrayList<>(builder.parameters));
        headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        hasUuid = builder.hasUuid;
        tokenProvider = builder.tokenProvider;
        fileToUpload = builder.fileToUpload;
        fileToDownload = builder.fileToDownload;
        disableDefaultParameters = builder.disableDefaultParameters;
    }

    /**
     * The full URL: the one set with {@link Builder#url}, else the endpoint on the backend's base
     * URL. Query parameters are not part of it.
     */
    public String getRequestUrl() {
        // An explicit url wins; with neither url nor endpoint the result is the base URL alone,
        // e.g. endpoint /sessions/:session_id/replay/logs gives BASE_URL followed by that path.
        // BASE_URL is read on each call.
        return url != null ? url : Constants.getBASE_URL() + (endpoint != null ? endpoint : "");
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getMethod() {
        return method;
    }

    public int getType() {
        return type;
    }

    public List<RequestParameter> getParameters() {
        return parameters;
    }

    public List<RequestParameter> getHeaders() {
        return headers;
    }

    public boolean hasUuid() {
        return hasUuid;
    }

    /**
     * The token the request is sent with: the provider's, else null (the network manager then uses
     * the SDK's app token).
     */
    public String getToken() {
        // The provider is invoked on each call, so two calls can give different tokens.
        return tokenProvider != null ? tokenProvider.invoke() : null;
    }

    public FileToUpload getFileToUpload() {
        return fileToUpload;
    }

    public File getFileToDownload() {
        return fileToDownload;
    }

    public boolean isDefaultParametersDisabled() {
        return disableDefaultParameters;
    }

    /**
     * The copy starts with the same values, so a request rebuilt from it unchanged matches this
     * one.
     */
    public Builder builder() {
        Builder builder = new Builder()
                .endpoint(endpoint)
                .url(url)
                .method(method)
                .type(type)
                .hasUuid(hasUuid)
                .tokenProvider(tokenProvider)
                .fileToUpload(fileToUpload)
                .fileToDownload(fileToDownload)
                .disableDefaultParameters(disableDefaultParameters);
        // Added directly instead of through addParameter and addHeader; these lists already hold
        // each key once, so nothing needs replacing.
        builder.parameters.addAll(parameters);
        builder.headers.addAll(headers);
        return builder;
    }

    @Override
    public String toString() {
        return "Request(" + method + " " + getRequestUrl() + ", parameters: " + parameters.size()
                + ", headers: " + headers.size() + ")";
    }

    public static class Builder {
        private String endpoint;
        private String url;
        /**
         * Defaults: GET, type 1, hasUuid true and default parameters on.
         */
        private String method = "GET";
        private int type = 1;
        private final List<RequestParameter> parameters = new ArrayList<>();
        private final List<RequestParameter> headers = new ArrayList<>();
        private boolean hasUuid = true;
        private Provider<String> tokenProvider;
        private FileToUpload fileToUpload;
        private File fileToDownload;
        private boolean disableDefaultParameters;

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        /**
         * A parameter with the same key replaces the earlier one.
         */
        public Builder addParameter(RequestParameter parameter) {
            // Removing first keeps each key once and moves a replaced key to the end, e.g. adding
            // a, b and then a again leaves the order b, a.
            removeKey(parameters, parameter.getKey());
            parameters.add(parameter);
            return this;
        }

        /**
         * A header with the same name replaces the earlier one.
         */
        public Builder addHeader(RequestParameter header) {
            removeKey(headers, header.getKey());
            headers.add(header);
            return this;
        }

        public Builder hasUuid(boolean hasUuid) {
            this.hasUuid = hasUuid;
            return this;
        }

        public Builder tokenProvider(Provider<String> tokenProvider) {
            this.tokenProvider = tokenProvider;
            return this;
        }

        public Builder fileToUpload(FileToUpload fileToUpload) {
            this.fileToUpload = fileToUpload;
            return this;
        }

        public Builder fileToDownload(File fileToDownload) {
            this.fileToDownload = fileToDownload;
            return this;
        }

        public Builder disableDefaultParameters(boolean disable) {
            this.disableDefaultParameters = disable;
            return this;
        }

        public Request build() {
            return new Request(this);
        }

        /**
         * Walks backwards so that removing an entry does not shift the entries still to be
         * checked; every entry's key must be non-null.
         */
        private static void removeKey(List<RequestParameter> list, String key) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getKey().equals(key)) list.remove(i);
            }
        }
    }
}
