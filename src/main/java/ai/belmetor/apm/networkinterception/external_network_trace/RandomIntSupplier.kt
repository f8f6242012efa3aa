package ai.belmetor.apm.networkinterception.external_network_trace

import ai.belmetor.apm.di.DependencyProvider
import kotlin.random.Random

/** A random positive int, used as the trace's pid. */
internal class RandomIntSupplier : DependencyProvider<Number> {
    override fun invoke(): Number = Random.nextInt(1, Int.MAX_VALUE)
}
