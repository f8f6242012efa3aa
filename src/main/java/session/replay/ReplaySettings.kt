package session.replay

/**
 * The recorder's capture settings, from which [RecordingConfigFactory] builds each
 * [ViewHierarchyBuilder].
 */
internal class ReplaySettings(
    val logger: ForwardingLogger,
    val viewCache: ViewSnapshotter,
    val webViewManager: WebViewManager,
    val flutterViewManager: ReplayEventProcessor,
    val webViewCaptureEnabled: Boolean,
)
