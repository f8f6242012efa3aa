package app.events2

/**
 * A part of the SDK that the client starts once it is set up.
 */
interface NsdPlugin {
    fun start()
}
