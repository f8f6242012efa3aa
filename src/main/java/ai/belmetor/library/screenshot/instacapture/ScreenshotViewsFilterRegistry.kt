package ai.belmetor.library.screenshot.instacapture

/**
 * Internal implementation of [ViewsFilterRegistry] for managing and providing
 * access to [ViewsFilter]s applied during screenshot capture.
 *
 * This registry holds the set of active view filters, which can be configured
 * based on predefined [ScreenCapturePrivacyMode] types. By default, it uses
 * [DefaultViewsFilter] unless explicitly reconfigured.
 */
internal object ScreenshotViewsFilterRegistry : ViewsFilterRegistry {

    /**
     * The list of view filters used during screenshot processing.
     * Defaults to a list containing [DefaultViewsFilter].
     */
    override var filters: List<ViewsFilter> = listOf(DefaultViewsFilter)

    /**
     * Updates the active view filters based on the provided [ScreenCapturePrivacyMode] types.
     *
     * If all provided types are zero (e.g., no specific modes), it clears filters and defaults to an empty list.
     * Otherwise, it maps each type to a corresponding [ViewsFilter] (via id) and updates [filters].
     *
     * @param types Variable number of [ScreenCapturePrivacyMode] constants defining which filters to apply.
     */
    override fun setFilterTypes(vararg types: @ScreenCapturePrivacyMode Int) {
        // Duplicate types collapse into a single entry.
        val typesSet = types.toSet()

        // An empty call or all-zero types leave no filters, so nothing is masked. Otherwise, for
        // example, setFilterTypes(0, 2) drops the 0 and maps 2 to id 4. Ids for which
        // Factory.create returns null are dropped as well.
        filters = typesSet.takeUnless(::containsOnlyZeros)?.mapNotNull(::mapTypeToFilterId)
            ?.mapNotNull(ViewsFilter.Factory::create)
            ?: emptyList()
    }

    /**
     * Maps a [ScreenCapturePrivacyMode] type to its corresponding
     * [ViewsTypeFilter] id.
     */
    private fun mapTypeToFilterId(@ScreenCapturePrivacyMode type: Int): Int? {
        // Only types 1 to 4 map to an id; every other type is dropped.
        return when (type) {
            1 -> 3
            2 -> 4
            3 -> 5
            4 -> 6
            else -> null
        }
    }

    /**
     * Checks if all elements in the given collection are zero.
     * Used to determine when to reset filters to a default state.
     */
    private fun containsOnlyZeros(collection: Collection<Int>): Boolean {
        // Returns true for an empty collection.
        return collection.all { it == 0 }
    }
}
