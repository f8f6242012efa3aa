package ai.belmetor.commons.metadata

import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.crash.models.CrashMetadata
import ai.belmetor.crash.models.CrashModel

/**
 * Makes the metadata handed to the host's "crash sent" callback.
 */
internal interface CrashMetadataSource {
    fun fromCrash(crash: CrashModel): CrashMetadata

    fun fromAnr(anr: AnrIncident): CrashMetadata
}
