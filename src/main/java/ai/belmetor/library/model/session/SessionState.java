package ai.belmetor.library.model.session;

/**
 * A session starting or finishing.
 */
public enum SessionState {
    START,
    FINISH
}
