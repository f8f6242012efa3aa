package ai.belmetor.apm.configuration

/**
 * A feature's configuration handler: takes its part of the features response, or goes back to
 * its defaults.
 */
interface ConfigurationProvider<T> {
    fun parse(parsableObject: T)

    fun reset()
}
