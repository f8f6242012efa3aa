package ai.belmetor.crash.models

/**
 * The constructor is private, so instances come only from Builder.
 */
class BelmetorNonFatalException private constructor(
    val throwable: Throwable,
    val userAttributes: Map<String, String>,
    val fingerprint: String?,
    val level: Level,
) {

    /**
     * Severities run 0 to 3 in ascending order and must stay unique for parse to map each value
     * back to one level.
     */
    enum class Level(val severity: Int) {
        INFO(0),
        WARNING(1),
        ERROR(2),
        CRITICAL(3),
        ;

        companion object {
            /**
             * Parses an integer severity value into the corresponding Level enum constant.
             *
             * @param severity The integer severity value to parse.
             * @return The corresponding Level enum constant, or null if no match is found.
             */
            @JvmStatic
            fun parse(severity: Int): Level? {
                // Any value outside 0 to 3, such as 4 or -1, gives null.
                return values().find { it.severity == severity }
            }
        }
    }

    /**
     * Builder class for creating instances of BelmetorNonFatalException.
     * @property throwable The throwable object associated with the exception.
     */
    class Builder(private val throwable: Throwable) {
        /**
         * Without setter calls, build gives no fingerprint, empty attributes and ERROR level.
         */
        private var fingerprint: String? = null
        private var userAttributes: Map<String, String> = emptyMap()
        private var level: Level = Level.ERROR

        /**
         * Sets the fingerprint for the exception.
         *
         * @param fingerprint The fingerprint string to set.
         * @return The Builder instance.
         */
        fun setFingerprint(fingerprint: String): Builder {
            this.fingerprint = fingerprint
            return this
        }

        /**
         * Sets the user attributes for the exception.
         *
         * @param userAttributes The map containing user attributes.
         * @return The Builder instance.
         */
        fun setUserAttributes(userAttributes: Map<String, String>): Builder {
            this.userAttributes = userAttributes
            return this
        }

        /**
         * Sets the level of severity for the exception.
         *
         * @param level The level of severity to set.
         * @return The Builder instance.
         */
        fun setLevel(level: Level): Builder {
            this.level = level
            return this
        }

        /**
         * Builds and returns the BelmetorNonFatalException instance.
         *
         * @return The created BelmetorNonFatalException.
         */
        fun build(): BelmetorNonFatalException {
            // Each call makes a new instance from the builder's current state, so one builder can
            // produce several.
            return BelmetorNonFatalException(
                throwable = throwable,
                fingerprint = fingerprint,
                userAttributes = userAttributes,
                level = level,
            )
        }
    }
}
