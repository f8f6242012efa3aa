package ai.belmetor.commons

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Records the detectors that captured an incident in this process, e.g. "Crash".
 */
class DetectorsListenersRegistry {
    private val detectors = CopyOnWriteArraySet<String>()

    fun register(detector: String) {
        detectors.add(detector)
    }

    fun isRegistered(detector: String): Boolean = detector in detectors
}
