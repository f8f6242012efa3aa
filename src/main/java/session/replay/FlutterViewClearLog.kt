package session.replay

/**
 * Lazily builds a log message naming the viewId of the Flutter view data being cleared.
 */
internal class FlutterViewClearLog(
    private val viewData: FlutterViewRecorder,
) : Function0<String> {
    override fun invoke(): String =
        "[FlutterView] Clearing FlutterViewData with iFrameNodeId: ${viewData.viewId}"
}
