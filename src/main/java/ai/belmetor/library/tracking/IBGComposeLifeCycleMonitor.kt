/*
 * Tracks Compose screens inside the screen tree and records repro steps for their lifecycle. On
 * entering composition, a compose node is placed under the fragment screen whose view is the
 * nearest ancestor of the composing view, or else under the activity screen; on exit it is
 * detached and cleaned. Pause and resume deactivate and activate the node, and resume reports the
 * parent fragment's resumed step before the compose step. Every callback runs inside runCatching,
 * so a failure is reported and logged instead of reaching the caller.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.Feature
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.visualusersteps.ReproStepsCaptor
import android.view.View

internal class IBGComposeLifeCycleMonitor(
    private val root: NodeContainer,
    private val reproStepsCaptor: ReproStepsCaptor,
) : ComposeLifeCycleMonitor {

    private fun addStep(stepType: String, screenName: String) {
        // Steps are dropped while the REPRO_STEPS feature is not enabled, but node activation and
        // removal still happen.
        if (!isEnabled()) {
            return
        }

        // The screen name is passed as both the short name and the full name.
        reproStepsCaptor.addVisualUserStep(
            stepType,
            screenName,
            screenName,
            null,
        )
    }

    private fun extractViewParentIds(view: View?): IntArray {
        // hash codes of up to five ancestors of the view, -2 where there is none
        val parents = IntArray(5) { -2 }
        var current = view?.parent

        // When there is no parent at all, including for a null view, all five slots come back as
        // -2.
        current?.hashCode()?.let {
            parents[0] = it
        } ?: return parents

        for (i in 1 until 5) {
            // The loop stops at the top of the hierarchy. For a view with only two ancestors A and
            // B, the result is [hash A, hash B, -2, -2, -2].
            current = current?.parent ?: break
            current.hashCode().let {
                parents[i] = it
            }
        }

        return parents
    }

    private fun findParent(activityId: Int, view: View?): NodeContainer? {
        // Null when the activity has no screen under the root, so no compose node is created.
        val activityScreen = root.getNode(activityId) as? NodeContainer ?: return null

        val parentIds = extractViewParentIds(view)
        val parents: Array<NodeContainer?> = arrayOfNulls(5)
        // The collector puts the fragment screen whose view hash equals parentIds[i] into
        // parents[i].
        NodeContainer.NodeTraversal.traverse(
            activityScreen,
            FragmentNodeFilter.instance,
            ParentIdCollector(parentIds, parents),
        )
        // the fragment whose view is the nearest ancestor, else the activity screen
        val parent = parents
            .filterNotNull()
            .firstOrNull() ?: activityScreen

        return parent
    }

    /**
     * Returns the attached node, or null when no parent is found or when creating or attaching the
     * node fails.
     */
    override fun onEnteringComposition(activityId: Int, id: Int, screenName: String, view: View?): ComposeNode? {
        return runCatching {
            val parent = findParent(activityId, view)

            parent?.let {
                val child = ComposeNode.ComposeNodeFactory.create(id, screenName, it)

                // attach the node to its parent
                it.addChild(child)

                child
            }
        }
            .onFailure {
                val errorMsg = constructErrorMessage("Something went wrong while adding started compose screen", it)
                InstabugCore.reportError(it, errorMsg)
                BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
            }
            .getOrNull()
    }

    override fun onExitingComposition(node: ComposeNode) {
        runCatching {
            // remove the child from its parent
            node.parent?.removeChild(node.id)
            node.clean()
            addStep("COMPOSE_DISPOSED", node.simpleName)
        }.onFailure {
            val errorMsg = constructErrorMessage("Something went wrong while removing disposed compose screen", it)
            InstabugCore.reportError(it, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
        }
    }

    override fun onOwnerPaused(node: ComposeNode) {
        runCatching {
            node.deactivate()
            addStep("COMPOSE_PAUSED", node.simpleName)
        }.onFailure {
            val errorMsg = constructErrorMessage("Something went wrong while adding pausing compose screen", it)
            InstabugCore.reportError(it, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
        }
    }

    override fun onOwnerResumed(node: ComposeNode) {
        runCatching {

            node.activate()

            val parent = node.parent

            // add parent step if not reported before
            addParentResumeStep(parent)

            addStep("COMPOSE_RESUMED", node.simpleName)
        }.onFailure {
            val errorMsg = constructErrorMessage("Something went wrong while adding resuming compose screen", it)
            InstabugCore.reportError(it, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
        }
    }

    private fun addParentResumeStep(parent: NodeContainer?) {
        if (!isEnabled()) {
            return
        }

        // Only a fragment parent gets a step. Step 8 is the resumed step, and ReproStepsTracker
        // reports it only when the parent's recorded flag does not already include 8, so several
        // compose children resuming in a row yield a single parent step.
        when (parent) {
            is FragmentScreen -> {
                ReproStepsTracker.reportStep(
                    8,
                    parent,
                )
            }
            else -> Unit
        }
    }

    override fun onOwnerStarted(node: ComposeNode) {
        runCatching {
            addStep("COMPOSE_STARTED", node.simpleName)
        }.onFailure {
            val errorMsg = constructErrorMessage("Something went wrong while adding started compose screen", it)
            InstabugCore.reportError(it, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
        }
    }

    override fun onOwnerStopped(node: ComposeNode) {
        runCatching {
            addStep("COMPOSE_STOPPED", node.simpleName)
        }.onFailure {
            val errorMsg = constructErrorMessage("Something went wrong while adding started compose screen", it)
            InstabugCore.reportError(it, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
        }
    }

    /**
     * The state is read on every call, so a change to the feature takes effect at once.
     */
    private fun isEnabled(): Boolean = InstabugCore.getFeatureState("REPRO_STEPS") == Feature.State.ENABLED
}
