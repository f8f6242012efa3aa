package ai.belmetor.commons.utils

import ai.belmetor.anr.di.AnrLocator
import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.library.IssueType
import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider

/**
 * The repro configurations that apply to an incident of [issueType].
 */
internal fun getReproConfigurationsProvider(issueType: Int): ReproConfigurationsProvider =
    when (issueType) {
        IssueType.Fatal -> CrashLocator.getReproConfigurationsProvider()
        IssueType.ANR -> AnrLocator.getReproConfigurationsProvider()
        else -> CommonsLocator.getConfigurationsProvider()
    }

/**
 * The repro mode a state records: 2 with screenshots, 1 with steps only, 0 with neither.
 */
internal fun getReproConfigurationsValue(provider: ReproConfigurationsProvider): Int =
    when {
        provider.isReproScreenshotsEnabled -> 2
        provider.isReproStepsEnabled -> 1
        else -> 0
    }
