package ai.belmetor.library.visualusersteps

/**
 *  Forwards evaluation to all underlying proxies and is authorized only if all of them are authorized
 */
internal class CompositeReproCapturingProxy(
    private val proxiesList: List<ReproCapturingProxy>
) : ReproCapturingProxy {

    override fun evaluate(configProvider: ReproConfigurationsProvider) {
        proxiesList.forEach {
            it.evaluate(configProvider)
        }
    }

    override fun isAuthorized(): Boolean {
        // Once one proxy is unauthorized, && skips the remaining isAuthorized calls. An empty list
        // counts as authorized.
        return proxiesList.fold(true) { acc, it ->
            acc && it.isAuthorized()
        }
    }
}
