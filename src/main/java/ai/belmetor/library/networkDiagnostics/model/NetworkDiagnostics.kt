/*
 * Holds success and failure counts with a date that defaults to Clock.now().
 */
package ai.belmetor.library.networkDiagnostics.model

import ai.belmetor.library.util.Clock
import java.util.Date

data class NetworkDiagnostics(
    val date: Date = Clock.now(),
    val successCount: Int = 0,
    val failCount: Int = 0
)
