/*
 * Returns the window type taken from the root view's layout parameters.
 */
package ai.belmetor.library.instacapture.screenshot

internal fun RootViewInfo.getWindowType(): Int {
    return layoutParams.type
}
