/*
 * Records a Flutter view through EventHandlerBase and talks to the Flutter side through a
 * FlutterBridge that holds the messenger and handler. Events posted by the Flutter view are
 * replayed on the event flow by EmbeddedEventHandler. Release stops recording, cancels this
 * recorder's child coroutines and resets the event processor. It then sends a stop command, resets
 * the messenger's message handler with null, and finally drops the bridge's handler and messenger.
 */
package session.replay

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class FlutterViewRecorder private constructor(
    val viewId: Int,
    adapter: StoreEventAdapter,
    logger: ForwardingLogger?,
    mainDispatcher: CoroutineDispatcher,
    workerDispatcher: CoroutineDispatcher,
) : EventHandlerBase(viewId, adapter, logger, mainDispatcher, workerDispatcher) {
    internal val channel: FlutterBridge = FlutterBridge(this, mainDispatcher)

    /**
     * True only while a messenger is attached; release nulls it, so recording reads as disabled
     * afterwards.
     */
    override val isEnabled: Boolean
        get() = channel.messenger != null

    override val key: String
        get() = "FlutterView"

    /**
     * Takes a fresh ID from NodeIdGenerator and uses the Main dispatcher for UI work and Default
     * for worker tasks.
     */
    constructor(
        adapter: StoreEventAdapter,
        logger: ForwardingLogger?,
    ) : this(
        viewId = NodeIdGenerator.nextId(),
        adapter = adapter,
        logger = logger,
        mainDispatcher = Dispatchers.Main,
        workerDispatcher = Dispatchers.Default,
    )

    /** Replays an event the Flutter view posted. */
    fun handleEmbeddedViewEvent(eventJson: String) {
        launch(eventFlow) { EmbeddedEventHandler(this@FlutterViewRecorder, eventJson).handle() }
    }

    override fun release() {
        started = false
        coroutineContext.cancelChildren()
        eventProcessor.reset()
        logger?.debug(FlutterViewClearLog(this))

        val clearCommand =
            CommandJson.buildCommand("stop", null, null)
        channel.sendMessage(clearCommand)

        // The messenger is captured before it is nulled below, so the handler reset still reaches
        // it. The launch runs on the bridge's scope rather than this recorder's, whose children
        // were just cancelled.
        channel.messenger?.let { messenger ->
            channel.scope.launch(channel.mainDispatcher) {
                flutterMessageHandlerCoroutine(messenger, null)
            }
        }
        // Cleared last, so isEnabled is false once release returns.
        channel.handler = null
        channel.messenger = null
    }
}
