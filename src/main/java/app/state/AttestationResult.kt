package app.state

import kotlinx.coroutines.flow.Flow

/**
 * A value that can be read now or followed as a flow of its non-null values.
 */
interface AttestationResult {
  val value: Any?

  fun asFlow(): Flow<Any>
}
