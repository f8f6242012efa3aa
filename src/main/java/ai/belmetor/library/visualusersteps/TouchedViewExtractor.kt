package ai.belmetor.library.visualusersteps

import android.view.View

/**
 * A hook that may describe a touched view better than the SDK does; null leaves it to the SDK.
 */
fun interface TouchedViewExtractor {
    fun extract(view: View): TouchedView?
}
