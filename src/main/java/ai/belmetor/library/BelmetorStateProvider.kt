package ai.belmetor.library

/**
 * Holds the SDK's current state; it is DISABLED until the SDK is built.
 */
class BelmetorStateProvider private constructor() {
    @Volatile
    var state: BelmetorState = BelmetorState.DISABLED

    companion object {
        @JvmStatic
        val instance: BelmetorStateProvider by lazy { BelmetorStateProvider() }
    }
}
