/*
 * Acts as the Braze deep link handler and passes every call straight to Braze's default handler,
 * except gotoUri. When a URI's host matches one of the allowed domains, gotoUri opens MainActivity
 * itself and puts the URL in intent extras. Other URIs keep Braze's default behavior. isBranchLink
 * sits in the companion object so it can be called without a handler instance.
 */
package com.mellador.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.braze.IBrazeDeeplinkHandler
import com.braze.enums.Channel
import com.braze.ui.BrazeDeeplinkHandler
import com.braze.ui.actions.NewsfeedAction
import com.braze.ui.actions.UriAction
import com.mellador.activity.MainActivity

class BranchDeepLinkHandler : IBrazeDeeplinkHandler {

  /**
   * Delegate that receives every call this class does not intercept.
   */
  private val brazeHandler = BrazeDeeplinkHandler()

  override fun createUriActionFromUri(
    uri: Uri,
    extras: Bundle?,
    openInWebView: Boolean,
    channel: Channel
  ): UriAction? {
    return brazeHandler.createUriActionFromUri(uri, extras, openInWebView, channel)
  }

  override fun createUriActionFromUrlString(
    url: String,
    extras: Bundle?,
    openInWebView: Boolean,
    channel: Channel
  ): UriAction? {
    return brazeHandler.createUriActionFromUrlString(url, extras, openInWebView, channel)
  }

  override fun getIntentFlags(intentFlagPurpose: IBrazeDeeplinkHandler.IntentFlagPurpose): Int {
    return brazeHandler.getIntentFlags(intentFlagPurpose)
  }

  override fun gotoNewsFeed(
    context: Context,
    newsfeedAction: NewsfeedAction
  ) {
    brazeHandler.gotoNewsFeed(context, newsfeedAction)
  }

  override fun gotoUri(
    context: Context,
    uriAction: UriAction
  ) {
    val url = uriAction.uri.toString()
    Log.d("BranchBrazeDeeplink", "gotoUri called with url: $url, isBranch: ${isBranchLink(url)}, channel: ${uriAction.channel}")

    if (isBranchLink(url)) {
      val intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(url),
        context,
        MainActivity::class.java
      )
      // The URL travels twice: as the intent's data URI and in the "branch" extra. A second extra
      // asks for a new session instead of reusing an existing one.
      intent.putExtra("branch", url)
      intent.putExtra("branch_force_new_session", true)
      // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already at the top of the task
      // instead of stacking a new one. NEW_TASK is needed because the given context may not be an
      // Activity.
      intent.addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_NEW_TASK
      )
      Log.d("BranchBrazeDeeplink", "Start MainActivity with Branch link: $url")
      context.startActivity(intent)
      // Returning here keeps Braze's default handler from also opening the same link.
      return
    }

    brazeHandler.gotoUri(context, uriAction)
  }

  companion object {
    private val allowedDomains = setOf(
      "app-qa.example",
      "app-uat.example",
      "app.example",
      "app.link"
    )

    // True when the URL's host is one of the allowed domains or a subdomain of one
    fun isBranchLink(url: String?): Boolean {
      if (url.isNullOrBlank()) return false
      return try {
        val uri = Uri.parse(url)
        // A URL without a host returns false. For example, host "x.app.link" ends with ".app.link"
        // and matches, while "evilapp.link" fails because the suffix check includes the leading
        // dot.
        val host = uri.host?.lowercase() ?: return false
        allowedDomains.any { allowed ->
          host == allowed || host.endsWith(".$allowed")
        }
      } catch (e: Exception) {
        Log.w("BranchBrazeDeeplink", "Invalid URL: $url, error: ${e.message}")
        false
      }
    }
  }
}
