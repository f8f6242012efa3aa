package ai.belmetor.apm.util.logging

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.internal.utils.stability.handler.penalty.PenaltyHandler

/**
 * Logs a failure the exception handler caught as an SDK error.
 */
class InternalLoggerPenalty(private val logger: InternalLogger) : PenaltyHandler {
    override fun handle(throwable: Throwable) {
        logger.logSdkException(throwable.message ?: throwable.javaClass.name, throwable)
    }
}
