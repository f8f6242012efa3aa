package ai.belmetor.library.instacapture.exception;

/**
 * The screen could not be captured.
 */
public class ScreenCapturingFailedException extends Exception {
    public ScreenCapturingFailedException(String message) {
        super(message);
    }
}
