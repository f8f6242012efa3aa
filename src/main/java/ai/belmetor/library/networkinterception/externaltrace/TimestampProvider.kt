package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.internal.servicelocator.Provider

/**
 * The current time in epoch seconds.
 */
internal class TimestampProvider : Provider<Number> {
    override fun invoke(): Number = System.currentTimeMillis() / 1000
}
