/*
 * Collects a network request's values through chained setters and turns them into a NetworkTrace.
 * Each setter stores its argument as given and returns this same builder, so calls can be chained
 * in any order. build() passes the builder to NetworkTrace's constructor, which copies the current
 * values. The builder stays usable afterwards: it can be changed and built again, and each build()
 * gives a separate trace.
 */
package ai.belmetor.apm.model;

import androidx.annotation.Nullable;

/**
 * Builds a {@link NetworkTrace}; unset fields stay null, or 0 for numbers.
 */
public class NetworkTraceBuilder {

    /**
     * These fields are package-private so that NetworkTrace's constructor can read them without
     * getters. No setter checks its value, so nulls, negative sizes or negative durations pass
     * through to the trace as given.
     */
    @Nullable String carrier;
    @Nullable String errorMessage;
    @Nullable String method;
    @Nullable String radio;
    @Nullable String requestBody;
    long requestBodySize;
    @Nullable String requestContentType;
    @Nullable String requestHeaders;
    @Nullable String responseBody;
    long responseBodySize;
    @Nullable String responseContentType;
    @Nullable String responseHeaders;
    int responseCode;
    /**
     * Unlike the primitive fields, this is a Long, so an unset start time reaches the trace as
     * null rather than 0.
     */
    @Nullable Long startTime;
    @Nullable String url;
    long totalDuration;

    /**
     * Setters overwrite the field, so when the same setter is called twice the last value wins.
     */
    public NetworkTraceBuilder carrier(@Nullable String carrier) {
        this.carrier = carrier;
        return this;
    }

    public NetworkTraceBuilder errorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public NetworkTraceBuilder method(@Nullable String method) {
        this.method = method;
        return this;
    }

    public NetworkTraceBuilder radio(@Nullable String radio) {
        this.radio = radio;
        return this;
    }

    public NetworkTraceBuilder requestBody(@Nullable String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public NetworkTraceBuilder requestBodySize(long requestBodySize) {
        this.requestBodySize = requestBodySize;
        return this;
    }

    public NetworkTraceBuilder requestContentType(@Nullable String requestContentType) {
        this.requestContentType = requestContentType;
        return this;
    }

    public NetworkTraceBuilder requestHeaders(@Nullable String requestHeaders) {
        this.requestHeaders = requestHeaders;
        return this;
    }

    public NetworkTraceBuilder responseBody(@Nullable String responseBody) {
        this.responseBody = responseBody;
        return this;
    }

    public NetworkTraceBuilder responseBodySize(long responseBodySize) {
        this.responseBodySize = responseBodySize;
        return this;
    }

    public NetworkTraceBuilder responseContentType(@Nullable String responseContentType) {
        this.responseContentType = responseContentType;
        return this;
    }

    public NetworkTraceBuilder responseHeaders(@Nullable String responseHeaders) {
        this.responseHeaders = responseHeaders;
        return this;
    }

    public NetworkTraceBuilder responseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    /**
     * Passing null here clears a start time that was set earlier.
     */
    public NetworkTraceBuilder startTime(@Nullable Long startTime) {
        this.startTime = startTime;
        return this;
    }

    public NetworkTraceBuilder url(@Nullable String url) {
        this.url = url;
        return this;
    }

    public NetworkTraceBuilder totalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
        return this;
    }

    /**
     * Each call makes a new trace from the current values. For example, responseCode(200),
     * build(), responseCode(500), build() gives two traces, with codes 200 and 500.
     */
    public NetworkTrace build() {
        return new NetworkTrace(this);
    }
}
