/*
 * Converts a trace's elapsed microseconds to whole seconds, truncating, so 2,999,999 µs gives 2.
 */
package ai.belmetor.apm.uitrace.util

import ai.belmetor.apm.cache.model.TraceCacheModel
import java.util.concurrent.TimeUnit

internal val TraceCacheModel.durationInSeconds
    get() = TimeUnit.MICROSECONDS.toSeconds(elapsedTimeMicro)
