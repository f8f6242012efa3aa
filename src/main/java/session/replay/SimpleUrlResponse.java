package session.replay;

public final class SimpleUrlResponse {
    public int code;

    public String body;

    public int attempts;

    // Bit 0 of the mask selects the default code (-1), bit 1 a null body.
    public SimpleUrlResponse(String str, int mask) {
        // Example: mask 3 gives code -1 and a null body; mask 0 gives 200 and str.
        int i = (mask & 1) != 0 ? -1 : 200;
        String s = (mask & 2) != 0 ? null : str;
        this.code = i;
        this.body = s;
        // attempts starts at 0 whatever the mask, and toString leaves it out.
        this.attempts = 0;
    }

    @Override
    public final String toString() {
        return "SimpleUrlResponse(code=" + this.code + ", body=" + this.body + ')';
    }
}
