package app.events2;

/**
 * A system service the SDK needs is missing.
 */
public final class MissingDependencyException extends Exception {
    public MissingDependencyException(String name) {
        super(name + " is missing");
    }
}
