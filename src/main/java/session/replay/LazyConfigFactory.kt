/*
 * Builds a new SemanticsTreeBuilder on each call from the settings' logger and caches;
 * weakViewMap.value is read at that call.
 */
package session.replay

internal class LazyConfigFactory(
    private val settings: ReplaySettings,
) : () -> SemanticsTreeBuilder {
    override fun invoke(): SemanticsTreeBuilder {
        return SemanticsTreeBuilder(
            logger = settings.logger,
            viewIdCache = settings.viewCache,
            weakViewCache = settings.weakViewMap.value,
        )
    }
}
