// Stand-in for Zendesk's ErrorResponse (com.zendesk:core).
package com.zendesk.service;

public class ErrorResponse {
    private final int status;
    private final String reason;

    public ErrorResponse(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
