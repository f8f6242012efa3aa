package session.replay

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class FlutterViewRecorder private constructor(
    override val viewId: Int,
    adapter: StoreEventAdapter,
    logger: ForwardingLogger?,
    mainDispatcher: CoroutineDispatcher,
    workerDispatcher: CoroutineDispatcher,
) : EventHandlerBase(viewId, adapter, logger, mainDispatcher, workerDispatcher) {
    internal val channel: FlutterBridge = FlutterBridge(this, mainDispatcher)

    /**
     * True only while a messenger is attached; initialize nulls it, so recording reads as disabled
     * afterwards.
     */
    override val isEnabled: Boolean
        get() = channel.messenger != null

    override val key: String
        get() = "FlutterView"

    /**
     * A fresh view id, with Main as the main dispatcher and Default as the worker dispatcher.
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

    override fun initialize() {
        started = false
        // Cancels running work and resets the transformer before Flutter is told to stop.
        context.cancel()
        RRwebEventTransformer.reset(eventProcessor)
        logger?.debug(FlutterViewClearLog(this))

        val clearCommand =
            CommandJson.buildCommand("stop", null, null)
        // Sent while messenger is still set; the fields are nulled only at the end.
        channel.sendMessage(clearCommand)

        // The messenger is captured here, so nulling channel.messenger below does not affect the
        // launched coroutine.
        channel.messenger?.let { messenger ->
            channel.scope.launch(
                channel.mainDispatcher,
                block = FlutterMessageHandlerCoroutine(
                    messenger,
                    null,
                ),
            )
        }
        // Cleared last, so isEnabled is false once initialize returns.
        channel.handler = null
        channel.messenger = null
    }
}
