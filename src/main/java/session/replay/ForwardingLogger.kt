/*
 * Wraps an optional Logger. The plain methods forward straight to the delegate, while the
 * lambda-taking methods first check isLoggable and only then build the message. With no delegate,
 * nothing is logged and no provider runs. Constructing an instance also installs it as
 * NodeCounter's shared logger.
 */
package session.replay

import logging.Logger

class ForwardingLogger(private val delegate: Logger?) : Logger {

    init {
        // Each new instance replaces NodeCounter.logger, so NodeCounter uses the most recently
        // constructed ForwardingLogger.
        NodeCounter.logger = this
    }

    override val logMode: Logger.LogMode
        get() = delegate?.logMode ?: Logger.LogMode.INFO

    override fun info(message: String) {
        delegate?.info(message)
    }

    override fun warn(message: String) {
        delegate?.warn(message)
    }

    override fun error(message: String) {
        delegate?.error(message)
    }

    override fun debug(message: String) {
        delegate?.debug(message)
    }

    // The message is only built when the level is enabled.
    fun debugLazy(messageProvider: () -> String) {
        if (delegate != null && isLoggable(Logger.LogMode.DEBUG)) {
            val message = messageProvider()
            delegate.debug(message)
        }
    }

    fun infoLazy(messageProvider: () -> String) {
        if (delegate != null && isLoggable(Logger.LogMode.INFO)) {
            val message = messageProvider()
            delegate.info(message)
        }
    }

    fun errorLazy(messageProvider: () -> String) {
        if (delegate != null && isLoggable(Logger.LogMode.ERROR)) {
            val message = messageProvider()
            delegate.error(message)
        }
    }

    // Logs the message followed by the throwable's stack trace.
    fun errorLazyWithThrowable(
        throwable: Throwable,
        messageProvider: () -> String,
    ) {
        if (delegate != null && isLoggable(Logger.LogMode.ERROR)) {
            val message = messageProvider()
            delegate.error(message)
            // The stack trace is sent as a second, separate error call, after the message.
            delegate.error(throwable.stackTraceToString())
        }
    }

    fun warnLazy(messageProvider: () -> String) {
        if (delegate != null && isLoggable(Logger.LogMode.WARN)) {
            val message = messageProvider()
            delegate.warn(message)
        }
    }

    /** The logger messages go to; null when logging is off. */
    val logger: Logger?
        get() = delegate

    /**
     * These overloads let callers pass a provider lambda under the plain names, and each forwards
     * to the matching lazy method.
     */
    fun debug(messageProvider: () -> String) = debugLazy(messageProvider)

    fun info(messageProvider: () -> String) = infoLazy(messageProvider)

    fun warn(messageProvider: () -> String) = warnLazy(messageProvider)

    fun error(messageProvider: () -> String) = errorLazy(messageProvider)

    fun error(
        throwable: Throwable,
        messageProvider: () -> String,
    ) = errorLazyWithThrowable(throwable, messageProvider)

    fun isLoggable(logMode: Logger.LogMode): Boolean {
        // A level is enabled when the delegate's own mode compares at or below the requested mode
        // under LogMode's ordering. A null delegate gives false.
        return delegate?.let { it.logMode <= logMode } ?: false
    }
}
