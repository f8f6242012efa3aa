/*
 * Assigns the device a performance class (0 LOW, 1 AVERAGE, 2 HIGH, -1 undefined) while the
 * DEVICE_PERFORMANCE_CLASS feature is enabled, and sets the SDK zoom to that class's trimming
 * percentage. applyFeaturesResponse takes the server's diagnostics settings, stores per-class
 * lists of device-model hashes and the low and average limits, then classifies;
 * checkDevicePerformance repeats this from the stored values. A matching override list wins over
 * measuring with DeviceClassifier. When the feature is off, both entry points wipe this state and
 * restore zoom 1.
 */
package ai.belmetor.library.performanceclassification

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.percentagefeatures.PercentageFeatureManager
import ai.belmetor.library.settings.SdkSettings
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.settings.SettingsPreferences
import ai.belmetor.library.util.BelmetorSDKLogger

import java.util.LinkedHashSet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This class is responsible for classifying devices in different categories (low, average, and high)
 * and saving the resulting class in sharedPreferences.
 */
internal object DevicePerformanceManager : DevicePerformanceFeature {

    /**
     * Applies the stored class first, then lets a matching override or a fresh measurement replace
     * it; with no application context and no override, the last stored class stays. Trimming is
     * applied last so it uses the final class.
     */
    override fun checkDevicePerformance() {
        if (!SettingsManager.getInstance().isFeatureEnabled("DEVICE_PERFORMANCE_CLASS", false)) {
            resetDevicePerformanceClass()
            return
        }
        // -1 means never classified or reset, so nothing is reapplied.
        if (storedDevicePerformanceClass > -1) {
            applyDevicePerformanceClass(storedDevicePerformanceClass)
        }
        // if the current class isn't overridden, we finalize with classifying the device.
        if (!applyDetectedClass()) {
            Belmetor.getApplicationContext()?.let {
                val classifier = DeviceClassifier(it)
                applyDevicePerformanceClass(classifier.computePerformanceClass())
            }
        }
        // Uses the limits saved by the last applyFeaturesResponse, or 1f if none arrived; e.g.
        // class 0 with a low limit of 0.3 sets zoom 0.3.
        applyTrimmingPercentage(
            storedDevicePerformanceClass,
            lowTrimmingPercentage,
            averageTrimmingPercentage,
        )
    }
    /**
     * Keeps SettingsManager and the persisted value in step on every class change.
     */
    private fun applyDevicePerformanceClass(value: Int) {
        SettingsManager.getInstance().setDevicePerformanceClass(value)
        storedDevicePerformanceClass = value
    }
    private fun applyTrimmingPercentage(performanceClass: Int, low: Float, average: Float) {
        val percentage = selectTrimmingPercentage(performanceClass, low, average)

        SdkSettings.getInstance().setZoom(percentage)
        logClassification(
            storedDevicePerformanceClass,
            percentage,
        )
    }
    /**
     * HIGH and undefined (-1) both get 1f, meaning no trimming.
     */
    private fun selectTrimmingPercentage(
        performanceClass: Int,
        low: Float,
        average: Float,
    ): Float = when (performanceClass) {
        0 -> low
        1 -> average
        else -> 1f
    }
    private fun detectStoredPerformanceClass(): Int {
        // Lists are checked from LOW up, so a hash found in several lists resolves to the lowest
        // class; with no context or no match the result is -1.
        Belmetor.getApplicationContext()?.let { context ->
            val deviceClassifier = DeviceClassifier(context)

            // we check all cases for this types of devices
            if (deviceClassifier.matchesDevices(loadDevicesOverrideList("ibg_low_devices_performance_class"))) {
                return 0
            } else if (deviceClassifier.matchesDevices(
                    loadDevicesOverrideList("ibg_average_devices_performance_class"),
                )
            ) {
                return 1
            } else if (deviceClassifier.matchesDevices(
                    loadDevicesOverrideList("ibg_high_devices_performance_class"),
                )
            ) {
                return 2
            }
        }
        // Undefined performance class
        return -1
    }
    /**
     * Clears override lists and limits too, so re-enabling the feature starts from the next server
     * response and a fresh measurement.
     */
    private fun resetDevicePerformanceClass() {
        applyDevicePerformanceClass(-1)
        SettingsPreferences.getInstance()?.remove("ibg_device_performance_class_value")
        clearDevicesPerformanceClasses()
        clearTrimmingPercentages()
        SettingsPreferences.getInstance()?.setFeatureDisabled("DEVICE_PERFORMANCE_CLASS")
    }

    fun clearDevicesPerformanceClasses() {
        SettingsPreferences.getInstance()?.remove("ibg_low_devices_performance_class")
        SettingsPreferences.getInstance()?.remove("ibg_average_devices_performance_class")
        SettingsPreferences.getInstance()?.remove("ibg_high_devices_performance_class")
    }
    private fun clearTrimmingPercentages() {
        SettingsPreferences.getInstance()?.remove("ibg_low_trimming_percentage")
        SettingsPreferences.getInstance()?.remove("ibg_average_trimming_percentage")
        // Reset to default (1 = 100%)
        SdkSettings.getInstance().setZoom(1f)
    }

    @Throws(JSONException::class)
    override fun applyFeaturesResponse(featuresResponse: JSONObject) {
        val diagnosticsFeatures = featuresResponse.optJSONObject("diagnostics")
        val perfClassObj = diagnosticsFeatures?.optJSONObject("dv_perf")
        // A missing diagnostics or dv_perf object passes 0.0, while a dv_perf object without
        // dv_perf_class passes NaN, which optDouble returns for absent keys.
        PercentageFeatureManager.setPercentage(
            "DEVICE_PERFORMANCE_CLASS",
            perfClassObj?.optDouble("dv_perf_class") ?: 0.0,
        )
        if (!SettingsManager.getInstance().isFeatureEnabled("DEVICE_PERFORMANCE_CLASS", false)) {
            resetDevicePerformanceClass()
            return
        }
        val overridePerfObj = perfClassObj?.optJSONObject("dv_perf_class_override")
        // retrieving the server values for the device ids that match the class
        val lowDevicesArr = overridePerfObj?.optJSONArray("low_perf_device")
        // An absent array is saved as an empty set so an earlier override stops matching; the
        // average and high lists below work the same way.
        if (lowDevicesArr != null) {
            saveDevicesOverrideList(
                "ibg_low_devices_performance_class",
                parseDeviceIds(lowDevicesArr),
            )
        } else {
            // clear this value if it has previously been saved
            saveDevicesOverrideList("ibg_low_devices_performance_class", setOf())
        }
        val avgDevicesArr = overridePerfObj?.optJSONArray("average_perf_device")
        if (avgDevicesArr != null) {
            saveDevicesOverrideList(
                "ibg_average_devices_performance_class",
                parseDeviceIds(avgDevicesArr),
            )
        } else {
            // clear this value if it has previously been saved
            saveDevicesOverrideList("ibg_average_devices_performance_class", setOf())
        }
        val highDevicesArr = overridePerfObj?.optJSONArray("high_perf_device")
        if (highDevicesArr != null) {
            saveDevicesOverrideList(
                "ibg_high_devices_performance_class",
                parseDeviceIds(highDevicesArr),
            )
        } else {
            // clear this value if it has previously been saved
            saveDevicesOverrideList("ibg_high_devices_performance_class", setOf())
        }

        // Runs only after all three lists are saved, so detection sees this response's overrides.
        if (!applyDetectedClass()) {
            // classify the device when no override matches
            Belmetor.getApplicationContext()?.let {
                val classifier = DeviceClassifier(it)
                applyDevicePerformanceClass(classifier.computePerformanceClass())
            }
        }
        // Also applies the trimming percentage, so the zoom follows the class just set.
        parseTrimmingLimits(perfClassObj)
    }

    /**
     * Returns true only when the device hash is in a stored override list, applying and logging
     * that class as a side effect.
     */
    fun applyDetectedClass(): Boolean {
        val devicePerformance = detectStoredPerformanceClass()
        if (devicePerformance > -1) {
            applyDevicePerformanceClass(devicePerformance)
            logOverriddenClass(devicePerformance)
            return true
        }
        return false
    }
    private fun parseTrimmingLimits(limits: JSONObject?) {
        // On a non-null object optDouble yields NaN for a missing key, and NaN fails the range
        // check, so a missing limit becomes 1.0f; e.g. 0.5 stays 0.5f, while 0 or 1.5 become 1.0f.
        // With a null object both stored limits are kept.
        limits?.optDouble("dv_perf_class_low_limit")?.let {
            lowTrimmingPercentage = if (it > .0 && it <= 1.0) {
                it.toFloat()
            } else {
                1.0f
            }
        }

        limits?.optDouble("dv_perf_class_avg_limit")?.let {
            averageTrimmingPercentage = if (it > .0 && it <= 1.0) {
                it.toFloat()
            } else {
                1.0f
            }
        }

        // Apply the trimming percentage based on device class
        applyTrimmingPercentage(
            storedDevicePerformanceClass,
            lowTrimmingPercentage,
            averageTrimmingPercentage,
        )
    }
    private fun logOverriddenClass(value: Int) {
        BelmetorSDKLogger.v("BELMETOR-Core", "Device class value has been overridden, Device class: ${getDeviceClassName(value)}")
    }
    /**
     * Assigning to the corePref-delegated local persists the set under the given preference key.
     */
    fun saveDevicesOverrideList(
        performanceClass: String,
        devicesOverrideList: Set<Int>,
    ) {
        var presidedDevices by corePref(performanceClass, setOf<Int>())
        presidedDevices = devicesOverrideList
    }
    /**
     * Returns an empty set when the key has never been saved.
     */
    fun loadDevicesOverrideList(devicesClassKey: String): Set<Int> {
        val presidedDevices by corePref(devicesClassKey, setOf<Int>())
        return presidedDevices
    }
    @Throws(JSONException::class)
    fun parseDeviceIds(devices: JSONArray): Set<Int> {
        val set = LinkedHashSet<Int>()
        for (i in 0 until devices.length()) {
            set.add(devices.getInt(i))
        }

        return set
    }

    /**
     * The percentage is truncated, e.g. 0.333 logs as 33%.
     */
    private fun logClassification(performanceClass: Int, percentage: Float) {
        BelmetorSDKLogger.w(
            "BELMETOR-Core",
            "Device has been classified as ${getDeviceClassName(performanceClass)}, ${(percentage * 100).toInt()}% of logs are being saved.",
        )
    }
    private fun getDeviceClassName(value: Int) = when (value) {
        0 -> "LOW"
        1 -> "AVERAGE"
        2 -> "HIGH"
        else -> "UNDEFINED"
    }
    /**
     * Default 1f means no trimming until the server sends a valid limit.
     */
    private var lowTrimmingPercentage
        by corePref("ibg_low_trimming_percentage", 1f)

    private var averageTrimmingPercentage
        by corePref("ibg_average_trimming_percentage", 1f)

    /**
     * -1 means undefined; persisted so checkDevicePerformance can reapply it without a server
     * response.
     */
    private var storedDevicePerformanceClass
        by corePref("ibg_device_performance_class_value", -1)
}
