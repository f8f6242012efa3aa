package ai.belmetor.library.internal.orchestrator

/**
 * A unit of work the SDK runs on its own, such as uploading the push token or applying a
 * retention policy.
 */
interface Action {
    fun run()
}
