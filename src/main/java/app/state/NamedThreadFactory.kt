/*
 * Creates threads that all share the one fixed name given at construction.
 */
package app.state

import java.util.concurrent.ThreadFactory

class NamedThreadFactory(private val threadName: String) : ThreadFactory {
  override fun newThread(runnable: Runnable): Thread = Thread(runnable, threadName)
}
