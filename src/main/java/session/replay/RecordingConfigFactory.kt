/*
 * Builds a new ViewHierarchyBuilder on each call from the settings' logger, view cache, web and
 * Flutter view managers, and web view capture flag.
 */
package session.replay

internal class RecordingConfigFactory(
    private val settings: ReplaySettings,
) : () -> ViewHierarchyBuilder {
    override fun invoke(): ViewHierarchyBuilder {
        return ViewHierarchyBuilder(
            logger = settings.logger,
            viewCache = settings.viewCache,
            webViewManager = settings.webViewManager,
            flutterViewManager = settings.flutterViewManager,
            webViewCaptureEnabled = settings.webViewCaptureEnabled
        )
    }
}
