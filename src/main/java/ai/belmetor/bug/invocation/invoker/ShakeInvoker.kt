package ai.belmetor.bug.invocation.invoker

import ai.belmetor.bug.invocation.InvocationListener
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.library.util.BelmetorSDKLogger
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.sqrt

/**
 * Invokes the SDK when the device is shaken: while it runs it follows the accelerometer, and a
 * reading of at least SHAKE_THRESHOLD times gravity invokes, once for the readings of one shake; it
 * listens only while an app screen is in front.
 */
internal class ShakeInvoker(
    private val context: Context,
    private val listener: InvocationListener,
) : GestureInvoker<Any>, SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var lastShake = -SHAKE_GAP_MS

    override val isInitialized: Boolean
        get() = sensorManager != null

    @Synchronized
    override fun start() {
        sensorManager = context.getSystemService(SensorManager::class.java)
        activate()
    }

    /** Listens to the accelerometer again, as when an app screen comes back to the front. */
    @Synchronized
    override fun activate() {
        sensorManager?.let {
            it.unregisterListener(this)
            it.registerListener(this, it.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
        }
    }

    /** Stops listening while no app screen is in front (the SDK's own screens, the app left). */
    @Synchronized
    override fun deactivate() {
        sensorManager?.unregisterListener(this)
    }

    @Synchronized
    override fun stop() {
        deactivate()
        sensorManager = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        if (sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD * SensorManager.GRAVITY_EARTH) return
        val now = SystemClock.elapsedRealtime()
        if (now - lastShake < SHAKE_GAP_MS) return
        lastShake = now
        BelmetorSDKLogger.d("BELMETOR-Core", "Device shaken, invoking SDK")
        InvocationManager.getInstance().setLastUsedInvoker(this)
        listener.onInvocationRequested()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private companion object {
        /** The acceleration of a shake, in multiples of gravity (a device at rest reads 1). */
        const val SHAKE_THRESHOLD = 2.5f

        /** Readings this close after an invoking one belong to the same shake. */
        const val SHAKE_GAP_MS = 1_000L
    }
}
