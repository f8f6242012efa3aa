/*
 * Supplies a random positive int as a Number.
 */
package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.internal.servicelocator.Provider
import kotlin.random.Random

/**
 * A random positive int.
 */
internal class RandomIntProvider : Provider<Number> {
    /**
     * The upper bound is exclusive, so values run from 1 to Int.MAX_VALUE - 1.
     */
    override fun invoke(): Number = Random.nextInt(1, Int.MAX_VALUE)
}
