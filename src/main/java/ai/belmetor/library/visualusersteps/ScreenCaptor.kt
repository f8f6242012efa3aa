package ai.belmetor.library.visualusersteps

/**
 * Captures the current screen again as a new step group (a manual screenshot).
 */
interface ScreenCaptor {
    fun duplicateCurrentParent()
}
