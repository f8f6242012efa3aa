/*
 * Produces termination snapshots: getSnapshot rebuilds the stored snapshot from JSON and extends
 * it with the current foreground state. Starting and shutting down only log.
 */
package ai.belmetor.terminations

import ai.belmetor.commons.logging.logVerbose
import ai.belmetor.commons.snapshot.CaptorConfigurations
import android.content.Context
import org.json.JSONObject

internal class PostAndroidRTerminationCaptor(
    configurations: CaptorConfigurations
) : TerminationCaptor(configurations) {
    override fun onStart() {
        logVerbose("Starting termination snapshot captor")
    }

    override fun onShutdown() {
        logVerbose("Shutting down termination snapshot captor")
    }

    /**
     * A null or unparsable json gives a null previous snapshot, so the factory starts a new
     * one-entry timeline.
     */
    override fun getSnapshot(
        ctx: Context,
        json: JSONObject?
    ): PostAndroidRTerminationSnapshot = PostAndroidRTerminationSnapshot
        .parse(json)
        .let { PostAndroidRTerminationSnapshot.Factory.create(ctx, it) }
}
