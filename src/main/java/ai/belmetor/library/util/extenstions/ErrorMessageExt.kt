@file:JvmName("ErrorMessageExt")

package ai.belmetor.library.util.extenstions

/**
 * The receiver is the message that leads; see [constructErrorMessage].
 */
fun String?.constructErrorMessage(e: Throwable): String = constructErrorMessage(this, e)
