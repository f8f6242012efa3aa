package app.state

import kotlin.random.Random

object Sampler {
  /** A uniform sample in [0, 1). */
  @JvmStatic
  fun next(): Double = Random.nextDouble()
}
