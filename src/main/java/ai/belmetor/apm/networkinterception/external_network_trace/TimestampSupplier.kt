package ai.belmetor.apm.networkinterception.external_network_trace

import ai.belmetor.apm.di.DependencyProvider

/** The current time in seconds since the epoch. */
internal class TimestampSupplier : DependencyProvider<Number> {
    override fun invoke(): Number = System.currentTimeMillis() / 1000
}
