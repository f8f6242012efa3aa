/*
 * Builds one JSON object of device, app, locale, display, storage and system details. It starts a
 * separate async task in the given scope for each collector, and every task writes into the same
 * properties object taken from the owner. It then waits for every task before returning that
 * object. Most collectors are suspend block objects that receive the owner, the shared JSON and
 * often the context. A few inline blocks check the owner's filter config before putting their
 * field. Tasks may run concurrently, so the order of the list does not fix the order in which
 * fields are written.
 */
package app.events2

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.json.JSONObject

/**
 * Holds the context and the owning event, whose properties object and filter config the collectors
 * read and fill.
 */
internal class DataCollectionRunner(private val context: Context, private val owner: DeviceInfoEvent) {
    /**
     * Returns the very JSONObject held in owner.properties, filled in place.
     */
    suspend fun collect(scope: CoroutineScope):JSONObject {
       val json=owner.properties
        // The element type is Deferred<Any?> because the blocks return differing result types;
        // those results are discarded and only completion matters.
        val list = mutableListOf<Deferred<Any?>>()
        list.add(scope.async(block = DeviceUidCollector(owner, json, context)))
        list.add(scope.async(block = DeviceUidCollector2(owner, json, context)))
        list.add(scope.async(block = InstallationIdCollector(context, owner, json)))
        list.add(scope.async(block = DeviceUidEnricher(context, json)))
        list.add(scope.async(block = DeviceRiskInfoCollector(json)))
        list.add(scope.async(block = DrmEnginesCollector(owner, json, context)))
        list.add(scope.async(block = AppVersionCollector(owner, json, context)))
        list.add(scope.async(block = SdkVersionEnricher(owner, json)))
        list.add(scope.async(block = AppInfoCollector(context, owner, json)))
        list.add(scope.async(block = LocaleAppender(owner, json)))
        list.add(scope.async(block = LocaleInfoCollector(owner, json, context)))
        list.add(scope.async(block = ReplayConstants(context, owner)))
        list.add(scope.async(block = CurrencyEnricher(context, owner, json)))
        list.add(scope.async(block = DeviceTypeCollector(owner, json)))
        list.add(scope.async(block = DeviceNameEnricher(context, owner, json)))
        list.add(scope.async(block = DeviceUptimeCollector(owner, json)))
        list.add(scope.async {
            if (owner.filterConfig.value.isEnabled("deviceSleepTime")) {
                // elapsedRealtime counts deep sleep and uptimeMillis does not, so their difference
                // is the milliseconds spent asleep since boot. For example, 5,000,000 minus
                // 3,200,000 is stored as the string "1800000".
                json.put("deviceSleepTime", "${SystemClock.elapsedRealtime() - SystemClock.uptimeMillis()}")
            }
        })
        list.add(scope.async(block = DeviceFirstBootCollector(owner, json)))
        list.add(scope.async(block = DeviceBootCountCollector(context, owner, json)))
        list.add(scope.async(block = LocalTimeCollector(owner, json)))
        list.add(scope.async(block = LocalTimeEnricher(owner, json)))
        list.add(scope.async(block = TimeZoneCollector(owner, json)))
        list.add(scope.async(block = DisplayResolutionCollector(owner, json, context)))
        list.add(scope.async(block = DisplayResolutionCollector2(owner, json, context)))
        list.add(scope.async(block = DisplaySizeAppender(owner, json, context)))
        list.add(scope.async(block = UiModeCollector(owner, context, json)))
        list.add(scope.async(block = StorageCapacityCollector(owner, json)))
        list.add(scope.async(block = StorageCapacityCollector2(owner, json)))
        list.add(scope.async(block = ExternalStorageCollector(owner, context, json)))
        list.add(scope.async {
            // This block checks membership of enabledFields directly rather than calling isEnabled
            // like the deviceSleepTime and osBuild blocks.
            if (owner.filterConfig.value.enabledFields.contains("availableSystemCapacity")) {
                // Stores the available capacity of the partition holding the system root
                // directory, converted to a string.
                json.put("availableSystemCapacity", DeviceInfoReader.availableCapacity(Environment.getRootDirectory().path).toString())
            }
        })
        list.add(scope.async(block = SecurityInfoCollector(owner, json)))
        list.add(scope.async(block = MemoryCapacityEnricher(context, owner, json)))
        list.add(scope.async(block = CpuCountCollector(owner, json)))
        list.add(scope.async(block = GpuInfoCollector(owner, json)))
        list.add(scope.async(block = GlVersionCollector(owner, json, context)))
        // addSecondaryDisplays is a plain suspend function rather than a block object, so it is
        // wrapped in a lambda here.
        list.add(scope.async { addSecondaryDisplays(context, owner, json) })
        list.add(scope.async(block = OsVersionCollector(owner, json)))
        list.add(scope.async {
            if (owner.filterConfig.value.isEnabled("osBuild")) {
                json.put("osBuild", Build.ID)
            }
        })
        list.add(scope.async(block = KernelArchCollector(owner, json)))
        list.add(scope.async(block = PlatformInfoCollector(owner, json)))
        list.add(scope.async(block = DefaultBrowserCollector(owner, json)))
        list.add(scope.async(block = WebViewPackageEnricher(owner, json)))
        list.add(scope.async(block = RomBuildInfoCollector(owner, json)))
        list.add(scope.async(block = KernelInfoCollector(owner, json)))
        list.add(scope.async(block = EnvironAppender(json)))
        list.add(scope.async(block = SimulatorInfoCollector(owner, json)))
        list.add(scope.async(block = ScreenInfoCollector(context, owner, json)))
        list.add(scope.async(block = BatteryInfoCollector(owner, json, context)))
        list.add(scope.async(block = FirstRunCollector(owner, json, context)))
        list.add(scope.async(block = UnknownAppsInstallCollector(owner, json, context)))
        list.add(scope.async(block = WallpaperCollector(context, owner, json)))
        list.add(scope.async(block = UsersInfoCollector(owner, json, context)))
        list.add(scope.async(block = AccountsCollector(context, owner, json)))
        list.add(scope.async(block = ApplicationsInfoCollector(context, json)))
        list.add(scope.async(block = SystemFeaturesCollector(context, json)))
        list.add(scope.async(block = ManufacturerFeatureEnricher(context, owner, json)))
        list.add(scope.async(block = KeyboardLanguagesCollector(owner, context, json)))
        list.add(scope.async(block = DeviceSettingsAppender(context, json)))
        list.add(scope.async(block = SystemPropsCollector(json)))
        // Suspends until every task completes; if any task fails, awaitAll throws that failure and
        // the JSON is not returned.
        list.awaitAll()
        return json
    }
}
