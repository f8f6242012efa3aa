/*
 * Extensions on a nullable State that shape a report. They build and read a repro configuration
 * map keyed by issue type, add hub data and screenshot analytics, and turn user attributes into a
 * string map. Each function does nothing or returns null when the receiver is null.
 * generateReproConfigsMap fills the map that dropReproStepsIfNeeded and getScreenshotsDir read, so
 * it must run before them or they find no entry.
 */
@file:JvmName("StateExtKt")

package ai.belmetor.commons.utils

import ai.belmetor.commons.caching.getOldSpanDir
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.library.SpansCacheDirectory
import ai.belmetor.library.datahub.HubReportModifier
import ai.belmetor.library.internal.filestore.MatchingIDSpanSelector
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.model.State
import ai.belmetor.library.util.extenstions.toMap
import java.io.File
import java.util.HashMap
import java.util.concurrent.ExecutionException
import org.json.JSONObject

/**
 * Clears the visual user steps only when the stored value for the issue type is exactly 0; a
 * missing key leaves them untouched.
 */
fun State?.dropReproStepsIfNeeded(issueType: Int) =
    this?.reproConfigurationsMap?.get(issueType)?.takeIf {
        it == 0
    }?.let {
        visualUserSteps = null
    }

fun State?.generateReproConfigsMap() {
    val newReproConfigurationsMap = HashMap<Int, Int>()
    // Issue types that carry repro configurations
    listOf(
        8,
        16,
        64,
    ).forEach { issueType ->
        val reproConfiguration = getReproConfigurationsProvider(issueType)
        newReproConfigurationsMap[issueType] =
            getReproConfigurationsValue(reproConfiguration)
    }
    // Replaces the whole map rather than merging it, so any entries for other issue types are
    // dropped.
    this?.reproConfigurationsMap = newReproConfigurationsMap
}

@Throws(InterruptedException::class, ExecutionException::class)
internal fun State?.getScreenshotsDir(
    reproScreenshotsDir: SpansCacheDirectory,
    issueType: Int,
): File? =
    this?.reproConfigurationsMap?.get(issueType)?.takeIf {
        // For example, a stored value of 2 returns the directory, while 0, 1 or a missing key
        // gives null.
        it > 1
    }?.let {
        reproScreenshotsDir.getOldSpanDir(this)
    }

internal fun State?.modifyWithHubData() {
    if (this == null) return

    appLaunchId?.let { launchId ->
        HubReportModifier.Builder()
            .buildWithDefaultStores()
            .apply {
                prepare(
                    this@modifyWithHubData,
                    MatchingIDSpanSelector(launchId),
                )
            }.finish()
    }
}

/**
 * Any failure while parsing the attributes yields null instead of throwing; null values are
 * dropped and the rest are stringified.
 */
internal fun State?.toUserAttributesMap(): Map<String, String>? =
    runCatching {
        this?.userAttributes?.let {
            JSONObject(it).toMap()
        }?.filterValues { it != null }
            ?.mapValues { it.value.toString() }
    }.getOrNull()

fun State?.updateScreenShotAnalytics() {
    this?.apply {
        val screenShotAnalyticsMapper =
            CoreServiceLocator.screenShotAnalyticsMapper
                .map(CommonsLocator.getCrashReportingProductAnalyticsCollector().getAnalytics())
                .toString()
        setScreenShotAnalytics(screenShotAnalyticsMapper)
    }
}
