package app.events2;

/**
 * Three outcomes of an operation: success, error or stopped.
 */
public enum OperationResult {
    SUCCESS,
    ERROR,
    STOPPED
}
