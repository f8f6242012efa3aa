// Stand-in for Braze's default deep-link handler (com.braze:android-sdk-ui), with the app-wide handler Braze opens links through.
package com.braze.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.braze.IBrazeDeeplinkHandler
import com.braze.enums.Channel
import com.braze.ui.actions.NewsfeedAction
import com.braze.ui.actions.UriAction

open class BrazeDeeplinkHandler : IBrazeDeeplinkHandler {

    override fun createUriActionFromUri(
        uri: Uri,
        extras: Bundle?,
        openInWebView: Boolean,
        channel: Channel
    ): UriAction? = UriAction(uri, extras, openInWebView, channel)

    override fun createUriActionFromUrlString(
        url: String,
        extras: Bundle?,
        openInWebView: Boolean,
        channel: Channel
    ): UriAction? =
        if (url.isBlank()) null else createUriActionFromUri(Uri.parse(url), extras, openInWebView, channel)

    override fun getIntentFlags(intentFlagPurpose: IBrazeDeeplinkHandler.IntentFlagPurpose): Int =
        Intent.FLAG_ACTIVITY_NEW_TASK

    /** The news feed is a Braze screen the app does not hold; the request is only logged. */
    override fun gotoNewsFeed(context: Context, newsfeedAction: NewsfeedAction) {
        Log.i(TAG, "News feed requested from ${newsfeedAction.channel}")
    }

    /** Opens the link with an ACTION_VIEW intent, as Braze does for links it does not hand to a web view. */
    override fun gotoUri(context: Context, uriAction: UriAction) {
        val intent = Intent(Intent.ACTION_VIEW, uriAction.uri)
            .addFlags(getIntentFlags(IBrazeDeeplinkHandler.IntentFlagPurpose.URI_ACTION_OPEN_WITH_ACTION_VIEW))
        uriAction.extras?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }

    companion object {
        private const val TAG = "BrazeDeeplinkHandler"
        private var handler: IBrazeDeeplinkHandler? = null

        /** The handler Braze opens links through: the one the app set, else the default. */
        @JvmStatic
        fun getInstance(): IBrazeDeeplinkHandler = handler ?: BrazeDeeplinkHandler()

        @JvmStatic
        fun setBrazeDeeplinkHandler(brazeDeeplinkHandler: IBrazeDeeplinkHandler?) {
            handler = brazeDeeplinkHandler
        }
    }
}
