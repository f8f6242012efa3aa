package com.mellador.activity

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.mellador.data.BranchDeepLinkHandler
import com.mellador.data.DeepLinkModule
import org.json.JSONObject

/**
 * The deep-link session of the link MainActivity is opened with: the link in the `branch` extra that
 * BranchDeepLinkHandler sets, else the intent's data URI. The result goes to DeepLinkModule.initSessionResult and
 * the local broadcast DeepLinkModule listens for tells it so.
 */
internal object DeepLinkSession {

    /**
     * A new intent to the running activity opens a session only when it asks for one with
     * `branch_force_new_session`.
     */
    fun open(context: Context, intent: Intent, isNewIntent: Boolean) {
        val link = intent.getStringExtra("branch") ?: intent.dataString ?: return
        if (isNewIntent && !intent.getBooleanExtra("branch_force_new_session", false)) return
        DeepLinkModule.initSessionResult = sessionResult(link)
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(DeepLinkModule.NATIVE_INIT_SESSION_FINISHED_EVENT))
    }

    /** {params, error, uri}: a link on an app host is a clicked link whose query parameters are its data. */
    private fun sessionResult(link: String): JSONObject {
        val params = JSONObject()
        if (BranchDeepLinkHandler.isBranchLink(link)) {
            val uri = Uri.parse(link)
            for (name in uri.queryParameterNames) params.put(name, uri.getQueryParameter(name))
            params.put("+clicked_branch_link", true)
            params.put("~referring_link", link)
        } else {
            params.put("+clicked_branch_link", false)
            params.put("+non_branch_link", link)
        }
        return JSONObject().put("params", params).put("error", JSONObject.NULL).put("uri", link)
    }
}
