/*
 * Applies a map of mode numbers. The default implementation ignores it.
 */
package ai.belmetor.library.visualusersteps

interface ReproRuntimeConfigurationsHandler {
    fun handle(modesMap: Map<Int, Int>) {}
}
