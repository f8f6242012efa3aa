/*
 * Runtime exception wrapping a failed network request's cause with an optional message.
 */
package ai.belmetor.library.networkv2.execptions

internal class NetworkRequestException(throwable: Throwable, message: String?) :
    RuntimeException(message, throwable)
