/*
 * Mutable record of four strings around a code fixed at construction.
 */
package app.events2;

public final class RequestRecord {
    public String body;
    public String message;
    public String name;
    public String ownerPackageName;
    public final int code;

    public RequestRecord(int code) {
        this.code = code;
    }
}
