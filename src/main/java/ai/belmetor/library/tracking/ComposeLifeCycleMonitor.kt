/*
 * Declares callbacks for Compose screens: entering composition may return a node or null, and a
 * node is then passed to the exit and owner lifecycle calls.
 */
package ai.belmetor.library.tracking

import android.view.View

/**
 * Receives the lifecycle of the app's Compose screens.
 */
internal interface ComposeLifeCycleMonitor {
    fun onEnteringComposition(activityId: Int, id: Int, screenName: String, view: View?): ComposeNode?
    fun onExitingComposition(node: ComposeNode)
    fun onOwnerStarted(node: ComposeNode)
    fun onOwnerResumed(node: ComposeNode)
    fun onOwnerPaused(node: ComposeNode)
    fun onOwnerStopped(node: ComposeNode)
}
