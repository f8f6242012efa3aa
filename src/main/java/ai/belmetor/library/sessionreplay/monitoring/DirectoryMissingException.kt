/*
 * Exception for an absent directory, with the message "<directoryName> Doesn't exist."
 */
package ai.belmetor.library.sessionreplay.monitoring

internal class DirectoryMissingException(directoryName: String) : Exception("$directoryName Doesn't exist.")
