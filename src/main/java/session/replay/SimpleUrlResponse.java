package session.replay;

public final class SimpleUrlResponse {
    public int code;

    public String body;

    public int attempts;

    // A response with the given body and code; the uploader's own refusals use codes below 100,
    // so they never count as a successful upload.
    public SimpleUrlResponse(String str, int code) {
        this.code = code;
        this.body = str;
        // attempts starts at 0 whatever the mask, and toString leaves it out.
        this.attempts = 0;
    }

    // No response yet: code -1 and no body.
    public SimpleUrlResponse() {
        this(null, -1);
    }

    @Override
    public final String toString() {
        return "SimpleUrlResponse(code=" + this.code + ", body=" + this.body + ')';
    }
}
