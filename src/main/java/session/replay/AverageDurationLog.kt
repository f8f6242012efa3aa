/*
 * Formats a log line that reports NodeCounter.ratio divided by NodeCounter.count as the average
 * snapshot duration.
 */
package session.replay

internal object AverageDurationLog :
    () -> String {
        override fun invoke(): String {
            return "===== Average snapshot duration: ${NodeCounter.ratio / NodeCounter.count}ms ====="
        }
    }
