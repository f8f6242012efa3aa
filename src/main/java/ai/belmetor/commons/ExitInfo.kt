package ai.belmetor.commons

import ai.belmetor.anr.model.AnrMetadata
import ai.belmetor.commons.utils.getHistoricalExitReasons
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.InputStream

/**
 * One record of why a process of this app ended (API 30+ exit records).
 *
 * @property processName the process the record is about; ANR incidents keep it as their process name.
 */
internal data class ExitInfo(
    val timestamp: Long,
    val reason: Int,
    val importance: Int,
    val description: String?,
    val processName: String?,
    val isMainProcess: Boolean,
    private val traceOpener: () -> InputStream?,
) {
    val metadata: AnrMetadata
        get() = AnrMetadata(
            sessionId = processName.orEmpty(),
            description = description,
            reproScreenshotsDir = null,
            isBackground = !ExitInfoFilter.isForeground(this),
        )

    /**
     * Opens the record's trace (the ANR thread dump); null when the system kept none.
     */
    fun stream(): InputStream? = traceOpener()

    override fun toString(): String =
        "ExitInfo(timestamp=$timestamp, reason=$reason, importance=$importance, description=$description)"
}

internal val ExitInfo.isAnr: Boolean
    get() = reason == ApplicationExitInfo.REASON_ANR

internal val ExitInfo.isValid: Boolean
    get() = ExitInfoFilter.isValid(this)

internal object ExitInfoFilter {
    /**
     * Only records of the app's main process with a time count.
     */
    fun isValid(info: ExitInfo): Boolean = info.isMainProcess && info.timestamp > 0

    fun isForeground(info: ExitInfo): Boolean =
        info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND

    /**
     * Hands the record's trace to [onTrace]; false when the record has no trace.
     */
    fun matchesTrace(info: ExitInfo, onTrace: (InputStream) -> Unit): Boolean =
        info.stream()?.use { stream ->
            onTrace(stream)
            true
        } ?: false
}

/**
 * @property exitInfos the records after the asked time, oldest first.
 */
internal class ExitInfoResult(val exitInfos: List<ExitInfo>) {
    val exitInfoList: List<ExitInfo>
        get() = exitInfos
}

internal interface ExitInfoExtractor {
    /**
     * The [count] latest records, newest first.
     */
    fun extract(ctx: Context, count: Int): List<ExitInfo>?

    /**
     * The records after [since] (epoch millis), oldest first.
     */
    fun extract(ctx: Context, since: Long): ExitInfoResult = extractSince(ctx, since)

    fun extractSince(ctx: Context, since: Long): ExitInfoResult
}

/**
 * Reads the platform's historical exit reasons; before Android R there are none.
 */
internal class DefaultExitInfoExtractor : ExitInfoExtractor {
    override fun extract(ctx: Context, count: Int): List<ExitInfo>? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) read(ctx).take(count) else null

    override fun extractSince(ctx: Context, since: Long): ExitInfoResult =
        ExitInfoResult(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                read(ctx).filter { it.timestamp > since }.sortedBy { it.timestamp }
            } else {
                emptyList()
            }
        )

    @RequiresApi(Build.VERSION_CODES.R)
    private fun read(ctx: Context): List<ExitInfo> =
        ctx.getHistoricalExitReasons().map { info ->
            ExitInfo(
                timestamp = info.timestamp,
                reason = info.reason,
                importance = info.importance,
                description = info.description,
                processName = info.processName,
                isMainProcess = info.processName == ctx.packageName,
                traceOpener = { info.traceInputStream },
            )
        }
}
