// Stand-in for Play Integrity (StandardIntegrityException under its short name).
package ie;

public class b_2 extends Exception {
    private final int errorCode;

    public b_2(int errorCode, String message) {
        super(errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    /** getErrorCode(). */
    public int e() {
        return errorCode;
    }
}
