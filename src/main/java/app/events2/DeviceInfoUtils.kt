package app.events2

import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.UserManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object DeviceInfoUtils {
    /** The device in one line: manufacturer, model and Android release. */
    @JvmStatic
    fun getDeviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}"

    /** The package that provides WebView, or null when none is set. */
    @JvmStatic
    fun webViewPackage(): String? = runCatching { WebView.getCurrentWebViewPackage()?.packageName }.getOrNull()

    /** The identifiers of the installed system image. */
    @JvmStatic
    fun romBuildInfo(): JSONObject = JSONObject()
        .put("display", Build.DISPLAY)
        .put("fingerprint", Build.FINGERPRINT)
        .put("incremental", Build.VERSION.INCREMENTAL)
        .put("tags", Build.TAGS)
        .put("type", Build.TYPE)
        .put("host", Build.HOST)

    /** The system's first locale as a language tag, e.g. "en-US". */
    @JvmStatic
    fun locale(): String = Resources.getSystem().configuration.locales[0].toLanguageTag()

    /** The app's first locale as a language tag. */
    @JvmStatic
    fun getAppLocale(context: Context): String = context.resources.configuration.locales[0].toLanguageTag()

    /** Whether the system declares features outside the platform's own "android." names. */
    @JvmStatic
    fun hasManufacturerFeatures(context: Context): Boolean = runCatching {
        context.packageManager.systemAvailableFeatures.any { it.name != null && !it.name.startsWith("android.") }
    }.getOrDefault(false)

    /** The OpenGL ES version the device supports, e.g. "3.2". */
    @JvmStatic
    fun glVersion(context: Context): String? =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.deviceConfigurationInfo?.glEsVersion

    /** The user profiles on the device and whether the app runs as the system user. */
    @JvmStatic
    fun getUsersInfo(context: Context): JSONObject {
        val users = context.getSystemService(Context.USER_SERVICE) as UserManager
        return JSONObject()
            .put("profiles", users.userProfiles.size)
            .put("isSystemUser", users.isSystemUser)
    }

    /** The UI mode type (normal, desk, car, television, appliance, watch, vr); null when undefined. */
    @JvmStatic
    fun getUiMode(context: Context): String? =
        when ((context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType) {
            Configuration.UI_MODE_TYPE_NORMAL -> "normal"
            Configuration.UI_MODE_TYPE_DESK -> "desk"
            Configuration.UI_MODE_TYPE_CAR -> "car"
            Configuration.UI_MODE_TYPE_TELEVISION -> "television"
            Configuration.UI_MODE_TYPE_APPLIANCE -> "appliance"
            Configuration.UI_MODE_TYPE_WATCH -> "watch"
            Configuration.UI_MODE_TYPE_VR_HEADSET -> "vr"
            else -> null
        }

    /** Every display other than the built-in one: id, name and size in pixels. */
    @JvmStatic
    fun getSecondaryDisplays(context: Context): JSONArray {
        val displays = JSONArray()
        val manager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        manager.displays.filter { it.displayId != Display.DEFAULT_DISPLAY }.forEach {
            val metrics = DisplayMetrics()
            it.getRealMetrics(metrics)
            displays.put(
                JSONObject().put("id", it.displayId).put("name", it.name)
                    .put("width", metrics.widthPixels).put("height", metrics.heightPixels)
            )
        }
        return displays
    }

    /** The full size of the built-in display, system bars included; null when unreadable. */
    @JvmStatic
    fun getRealDisplayMetrics(context: Context): DisplayMetrics? = runCatching {
        val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
        DisplayMetrics().also { display.getRealMetrics(it) }
    }.getOrNull()

    /** The metrics of the app's resources; null when unreadable. */
    @JvmStatic
    fun displayMetrics(context: Context): DisplayMetrics? = runCatching { context.resources.displayMetrics }.getOrNull()

    /** The kernel's version line from /proc/version, else the os.version property. */
    @JvmStatic
    fun getKernelInfo(): String? =
        runCatching { File("/proc/version").readText().trim() }.getOrNull() ?: System.getProperty("os.version")

    /** The language tags of every enabled keyboard subtype, comma separated. */
    @JvmStatic
    fun getEnabledKeyboardLanguages(context: Context): String {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return ""
        return manager.enabledInputMethodList
            .flatMap { manager.getEnabledInputMethodSubtypeList(it, true) }
            .map { it.languageTag }
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString(",")
    }

    /** The entries of /proc/cpuinfo named by keys, each with its last value. */
    @JvmStatic
    fun getCpuInfo(keys: List<String>): JSONObject {
        val info = JSONObject()
        File("/proc/cpuinfo").readLines().forEach { line ->
            val name = line.substringBefore(':').trim()
            if (line.contains(':') && name in keys) {
                info.put(name, line.substringAfter(':').trim())
            }
        }
        return info
    }

    /** The process environment; null when it is empty. */
    @JvmStatic
    fun environ(): JSONObject? = System.getenv().takeIf { it.isNotEmpty() }?.let { JSONObject(it as Map<*, *>) }

    /** The name the user gave the device, else its model. */
    @JvmStatic
    fun deviceName(context: Context): String? =
        runCatching { Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME) }.getOrNull()
            ?: Build.MODEL

    /** PERMISSION_GRANTED (0) when the app holds permission. */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int = context.checkCallingOrSelfPermission(permission)

    /** Whether the app may ask to install packages from unknown sources. */
    @JvmStatic
    fun canInstallUnknownApps(context: Context): Boolean = context.packageManager.canRequestPackageInstalls()
}
