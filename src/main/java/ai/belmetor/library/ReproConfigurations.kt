package ai.belmetor.library

/**
 * A container class used to pass configurations of the invoking bugs that the developers want to
 * disable or enable all the way. By default all modes are set to be enabled.
 */
class ReproConfigurations private constructor(private val internalModesMap: MutableMap<Int, Int>) {

    /**
     * Amend the repro steps mode for a given issue type
     * @param type Issue type
     * @param mode repro steps mode
     */
    fun amendIssueMode(@IssueType type: Int, @ReproMode mode: Int){
        // Changes this instance's map in place. Types that match no key are ignored.
        ModeRules.applyMode(internalModesMap, type, mode)
    }

    /**
     * **Repro steps mode** for a given issue mapped by their object parsed as integers.
     *
     * @return a copy of the modes map
     */
    fun getModesMap() : Map<Int, Int> = internalModesMap.toMap()

    /**
     * Builder class for [ReproConfigurations].
     */
    class Builder {
        // Starts from a copy of the defaults, so every known issue type has an entry before any
        // setIssueMode call.
        private val modesMap = ModeRules.defaultModes.toMutableMap()

        /**
         * Sets the repro steps mode of a given [IssueType.Bug].
         *
         * @param type Bug type
         * @param mode repro steps mode
         * @see IssueType
         *
         * @see ReproMode
         * @return A [Builder] instance.
         */
        fun setIssueMode(@IssueType type: Int, @ReproMode mode: Int) = apply {
                ModeRules.applyMode(modesMap, type, mode)
        }

        /**
         * @return [ReproConfigurations] instance.
         */
        fun build() = ReproConfigurations(modesMap)
    }

    /**
     * Each call makes a new mutable copy, so amending one instance never changes defaultModes or
     * any other instance.
     */
    object DefaultConfigurations {
        @JvmStatic
        fun createDefault(): ReproConfigurations =
            ReproConfigurations(ModeRules.defaultModes.toMutableMap())
    }

    internal object ModeRules {
        @JvmStatic
        val defaultModes: Map<Int, Int> = mapOf(
            IssueType.Bug to ReproMode.EnableWithScreenshots,
            IssueType.SessionReplay to ReproMode.EnableWithScreenshots,
            IssueType.Fatal to ReproMode.EnableWithNoScreenshots,
            IssueType.NonFatal to ReproMode.EnableWithNoScreenshots,
            IssueType.ANR to ReproMode.EnableWithNoScreenshots,
            IssueType.AppHang to ReproMode.EnableWithNoScreenshots,
            IssueType.ForceRestart to ReproMode.EnableWithNoScreenshots
        )

        private val crashModes: Set<Int> by lazy {
            setOf(
                IssueType.Fatal,
                IssueType.NonFatal,
                IssueType.ANR,
                IssueType.AppHang,
                IssueType.ForceRestart
            )
        }

        private val allModes: Set<Int> by lazy {
            setOf(
                IssueType.Bug,
                IssueType.SessionReplay,
                IssueType.Fatal,
                IssueType.NonFatal,
                IssueType.ANR,
                IssueType.AppHang,
                IssueType.ForceRestart
            )
        }

        fun applyMode(
            modesMap: MutableMap<Int, Int>,
            @IssueType type: Int,
            @ReproMode mode: Int
        ) {

            // Only keys already in the map are written, so a type that matches none of them
            // changes nothing. Example: All with Disable sets all seven entries to 0.
            val list = type.getIncompatibleModes()
                .filter { modesMap.containsKey(it) }

            val createdMap = list.associateWith { mode }
            modesMap.putAll(createdMap)
        }

        /**
         * Matches whole values, not bits. AllCrashes (126) or Crash (2) means the five crash
         * types. Bug or Fatal (9) matches no key and is a no-op.
         */
        private fun Int.getIncompatibleModes(): Set<Int> = when (this) {
            IssueType.AllCrashes, IssueType.Crash -> crashModes
            IssueType.All -> allModes
            else -> setOf(this)
        }
    }
}
