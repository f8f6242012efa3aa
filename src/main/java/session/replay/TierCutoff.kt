package session.replay

/**
 * Internal tier definition.
 *
 * @param minRamBytes minimum RAM to qualify
 * @param minCores    minimum cores to qualify
 * @param minFreqMHz  minimum clock to qualify
 */
internal data class TierCutoff(
    val minRamBytes: Long,
    val minCores: Int,
    val minFreqMHz: Int?,
)
