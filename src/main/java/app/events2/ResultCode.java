package app.events2;

/**
 * Two results, each tied to a fixed integer code: 4 and 9.
 */
public enum ResultCode {
    SUCCEEDED(4),
    FAILED(9);

    public final int code;

    private ResultCode(int code) {
        this.code = code;
    }
}
