/*
 * Supplies the v3 session layer with app, device, user and state values, each read on demand from
 * the SDK settings, the entered user identity, the application context and Android system
 * services. Two values live in core preferences and so outlive the process: the generated user
 * uuid and the id of the first session seen. The lead or stitched choice rests on an in-memory
 * flag, so it depends on the order of starts within one process. When no application context is
 * available, the values that need one fall back to false or null.
 */
package ai.belmetor.library.sessionV3.providers

import ai.belmetor.library.Belmetor
import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.model.UserAttributes
import ai.belmetor.library.model.v3Session.SessionEventResult
import ai.belmetor.library.model.v3Session.StartTime
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.user.UserIdentity
import ai.belmetor.library.util.DeviceStateProvider
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import org.json.JSONArray
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

/**
 * The app, user and state data of the v3 sessions, read from the SDK's settings and the device.
 * The first foreground session of a process leads; the later ones are stitched onto it.
 */
internal object SessionDataProviderImpl : SessionDataProvider {
    /** The user's id: the identified user's, else a random one made on first use. */
    var userUuid: String by corePref("ib_v3_user_uuid", "")
    /**
     * Empty until isFirstSession records the first session id it sees; after that the stored id
     * never changes.
     */
    private var firstSessionId: String by corePref("ib_v3_first_session_id", "")

    /**
     * Held in memory only, so every new process starts with no lead session.
     */
    @Volatile
    private var foregroundSessionStarted = false

    private val context: Context? get() = Belmetor.getApplicationContext()

    /**
     * Background starts are checked first and never set the flag. For example, background,
     * foreground, foreground gives BACKGROUND_SESSION, SESSION_LEAD, SESSION_STITCHED.
     */
    override fun createSessionEvent(startTime: StartTime): SessionEventResult = when {
        startTime.isBackground() -> SessionEventResult.BACKGROUND_SESSION
        foregroundSessionStarted -> SessionEventResult.SESSION_STITCHED
        else -> SessionEventResult.SESSION_LEAD.also { foregroundSessionStarted = true }
    }

    override fun isSessionRunning(): Boolean = BelmetorSdk.getInstance().runningSession != null

    /**
     * The upper bound is exclusive, so the id ranges from 0 to Int.MAX_VALUE - 1 and is never
     * negative.
     */
    override fun getRandomID(): Int = Random.nextInt(0, Int.MAX_VALUE)

    override fun getBuildNumber(): String? = SettingsManager.getInstance().currentSDKVersion

    override fun getAppToken(): String? = SettingsManager.getInstance().appToken

    override fun getAppVersion(): String = DeviceStateProvider.getAppVersion(context)

    override fun getOs(): String = "OS Level ${Build.VERSION.SDK_INT}"

    override fun getLocale(): String = Locale.getDefault().toString()

    /**
     * Reads the FLAG_DEBUGGABLE bit of the application's flags; with no context the answer is
     * false.
     */
    override fun isDebuggable(): Boolean =
        context?.let { it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 } ?: false

    override fun getDeviceModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * Width by height in pixels from the display metrics, such as "1080x2400"; null when there is
     * no context.
     */
    override fun getScreenSize(): String? = context?.let {
        val metrics = DeviceStateProvider.getDisplayMetrics(it)
        "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    override fun serializeAttributes(userAttributes: UserAttributes): String = userAttributes.toJson()

    override fun serializeUserList(list: List<String>): String = JSONArray(list).toString()

    override fun getUser(): UserIdentity {
        // The uuid is generated once, stored through the preference, and reused by every later
        // call.
        if (userUuid.isEmpty()) userUuid = UUID.randomUUID().toString()
        return UserIdentity(userUuid, InstabugCore.getEnteredUsername(), InstabugCore.getEnteredEmail())
    }

    override fun getUserAttributes(): UserAttributes = UserAttributes()

    override fun getUserEvents(): List<String> = emptyList()

    /**
     * Only an entered email counts; a non-null, non-empty email means logged in, and the username
     * plays no part.
     */
    override fun isUserLoggedIn(): Boolean = !InstabugCore.getEnteredEmail().isNullOrEmpty()

    override fun getUserCount(): Int = if (isUserLoggedIn()) 1 else 0

    override fun isAppInForeground(): Boolean = !AppForegroundChecker.isAppInBackground()

    override fun isOnline(): Boolean = isNetworkAvailable()

    override fun isDebugMode(): Boolean = isDebuggable()

    /**
     * The first session ever started on this install stays the first one.
     */
    override fun isFirstSession(): Boolean {
        // With no current session id, nothing is stored and the answer is false.
        val sessionId = getSessionId() ?: return false
        // The first id recorded wins. If "a" is stored, a later call with "b" returns false, while
        // a call with "a" still returns true.
        if (firstSessionId.isEmpty()) firstSessionId = sessionId
        return firstSessionId == sessionId
    }

    override fun isNetworkAvailable(): Boolean {
        // A missing context, service, active network or capability set each makes the answer
        // false.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false
        return manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }

    /**
     * While a session is being opened, the manager reports the starting id, so values read during
     * creation already see the new session's id.
     */
    override fun getSessionId(): String? = SessionV3Manager.currentSessionId()
}
