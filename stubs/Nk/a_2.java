// Stand-in for Zendesk's ErrorResponse (com.zendesk:core), under the short name the code imports.
package Nk;

public class a_2 {
    private final int status;
    private final String reason;

    public a_2(int status, String reason) {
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
