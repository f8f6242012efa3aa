/*
 * Exception for an absent file, with the message "<fileName> Doesn't exist."
 */
package ai.belmetor.library.sessionreplay.monitoring

internal class FileMissingException(fileName: String) : Exception("$fileName Doesn't exist.")
