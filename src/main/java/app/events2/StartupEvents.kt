package app.events2

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import java.util.Locale
import java.util.TimeZone

/* The events sent once when the SDK starts. */

/** When the process started and when the SDK did, both on the uptime clock. */
class StartupEvent private constructor() : BaseEvent(EventType.STARTUP) {
    override suspend fun addFields(context: Context) {
        properties.put("processStartMillis", Process.getStartUptimeMillis())
        properties.put("sdkStartMillis", SystemClock.uptimeMillis())
    }

    companion object {
        @JvmStatic
        fun create() = StartupEvent()
    }
}

/** The app that was launched and its version. */
class LaunchEvent : BaseEvent(EventType.LAUNCH) {
    override suspend fun addFields(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        properties.put("packageName", context.packageName)
        properties.put("versionName", info.versionName)
        properties.put("firstInstallTime", info.firstInstallTime)
    }
}

/** The moment the SDK was initialised. */
class InitEvent : BaseEvent(EventType.INIT) {
    override suspend fun addFields(context: Context) {
        properties.put("initTime", timestamp)
    }
}

/** The user's locale and time zone. */
class ContextEvent : BaseEvent(EventType.CONTEXT) {
    override suspend fun addFields(context: Context) {
        properties.put("locale", Locale.getDefault().toLanguageTag())
        properties.put("timeZone", TimeZone.getDefault().id)
    }
}

/** The device and platform the app runs on. */
class EnvironmentEvent : BaseEvent(EventType.ENVIRONMENT) {
    override suspend fun addFields(context: Context) {
        properties.put("manufacturer", Build.MANUFACTURER)
        properties.put("model", Build.MODEL)
        properties.put("sdkInt", Build.VERSION.SDK_INT)
    }
}

/** Developer settings that bear on the device's trust. */
class SettingsEvent : BaseEvent(EventType.SETTINGS) {
    override suspend fun addFields(context: Context) {
        val resolver = context.contentResolver
        properties.put("adbEnabled", Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) == 1)
        properties.put("developerOptions", Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1)
    }
}

/** Whether the device is short of memory. */
class StatusEvent : BaseEvent(EventType.STATUS) {
    override suspend fun addFields(context: Context) {
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memory)
        properties.put("lowMemory", memory.lowMemory)
        properties.put("availMem", memory.availMem)
    }
}

/** The process's user and uid. */
class ProfileEvent : BaseEvent(EventType.PROFILE) {
    override suspend fun addFields(context: Context) {
        properties.put("uid", Process.myUid())
        properties.put("userHandle", Process.myUserHandle().toString())
    }
}

/** Whether the app's process is in the foreground. */
class StateEvent : BaseEvent(EventType.STATE) {
    override suspend fun addFields(context: Context) {
        val state = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(state)
        properties.put("importance", state.importance)
    }
}

/** Uptime and elapsed time since boot. */
class SnapshotEvent : BaseEvent(EventType.SNAPSHOT) {
    override suspend fun addFields(context: Context) {
        properties.put("uptimeMillis", SystemClock.uptimeMillis())
        properties.put("elapsedRealtime", SystemClock.elapsedRealtime())
    }
}
