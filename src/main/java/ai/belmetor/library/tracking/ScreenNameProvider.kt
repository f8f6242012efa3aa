package ai.belmetor.library.tracking

/**
 * Names the screen the user is on, from the tree of screens.
 */
internal interface ScreenNameProvider {
    fun screenName(screensRoot: NodeContainer): String
}

internal typealias ActiveScreenEvaluator = ScreenNameProvider
