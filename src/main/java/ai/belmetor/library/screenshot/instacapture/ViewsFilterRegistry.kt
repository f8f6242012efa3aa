package ai.belmetor.library.screenshot.instacapture

/**
 * Holds the masking filters the host chose.
 */
internal interface ViewsFilterRegistry {
    var filters: List<ViewsFilter>

    fun setFilterTypes(vararg types: @ScreenCapturePrivacyMode Int)
}

internal typealias UserMaskingFilterProvider = ViewsFilterRegistry
