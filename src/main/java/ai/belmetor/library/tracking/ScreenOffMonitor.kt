package ai.belmetor.library.tracking

/**
 * Runs a task when the device screen turns off.
 */
interface ScreenOffMonitor {
    fun startMonitoring(task: ScreenOffTask)
    fun stopMonitoring()
}

fun interface ScreenOffTask {
    fun onScreenOff()
}
