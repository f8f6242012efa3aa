/*
 * Runs the session replay user evaluator. The first run after a cold launch is delayed on the pool
 * by delayInMillis, which is 2000 ms by default. Any run while no cold launch is pending calls it
 * at once on the caller's thread.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.util.threading.postDelayed

internal class DelayedSessionReplayStarter(
    private val sessionReplayUserEvaluator: Action,
    private val coldLaunchProvider: SessionReplayConfigurations,
    private val poolProvider: PoolProvider,
    private val delayInMillis: Long = 2000L,
) : Action {
    override fun run() {
        if (coldLaunchProvider.isColdLaunchPending) {
            poolProvider.postDelayed(delayInMillis) {
                sessionReplayUserEvaluator.run()
            }
            // The flag is cleared as soon as the task is posted, so a second run before the delay
            // ends calls the evaluator immediately.
            coldLaunchProvider.setColdLaunchPending(false)
        } else {
            sessionReplayUserEvaluator.run()
        }
    }
}
