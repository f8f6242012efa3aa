package ai.belmetor.terminations.configuration

internal interface ConfigurationProvider {
    /**
     * How long after a session's exit (ms) a termination is still counted.
     */
    val terminationThreshold: Long
}
