package app.state

/**
 * Receives the error of a job that failed.
 */
typealias CompletionHandler = (Throwable) -> Unit
