/*
 * Accepts a screen-loading cache entry only when its stages map holds every one of the six listed
 * metric keys with a value above zero.
 */
package ai.belmetor.apm.screenloading.validator

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import ai.belmetor.apm.sanitization.ItemValidator

internal class ScreenLoadingMusValidator : ItemValidator<ScreenLoadingCacheEntry> {
    private val metricKeys: Array<String> = arrayOf("ac_on_c_mus", "ac_on_st_mus", "ac_on_r_mus", "ac_on_c_mus_st","ac_on_st_mus_st", "ac_on_r_mus_st")
    override fun validate(item: ScreenLoadingCacheEntry): Boolean {
        // A null or empty stages map rejects the entry. Otherwise one missing key, or one key
        // mapped to 0, rejects it even if the other five are positive.
        val keys = if (item.stages.isNullOrEmpty()) null else metricKeys
        if (keys != null) {
            val keySequence = keys.asSequence()
            val durations = keySequence.map { key ->
                item.stages?.get(key)
            }
            for (duration in durations) {
                if (duration == null || duration <= 0L)
                    return false
            }
            return true
        }
        return false
    }
}
