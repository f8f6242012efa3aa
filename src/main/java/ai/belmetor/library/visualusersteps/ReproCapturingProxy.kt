/*
 * Lets a component evaluate repro configurations and then report whether capturing is authorized.
 */
package ai.belmetor.library.visualusersteps

interface ReproCapturingProxy {
    fun evaluate(configProvider: ReproConfigurationsProvider)

    fun isAuthorized(): Boolean
}
