// Stand-in for Braze's deep-link handler interface (com.braze:android-sdk-base).
package com.braze

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.braze.enums.Channel
import com.braze.ui.actions.NewsfeedAction
import com.braze.ui.actions.UriAction

interface IBrazeDeeplinkHandler {
    /**
     * Braze's enum has more purposes; only the action-view one exists here.
     */
    enum class IntentFlagPurpose {
        URI_ACTION_OPEN_WITH_ACTION_VIEW
    }

    fun createUriActionFromUri(uri: Uri, extras: Bundle?, openInWebView: Boolean, channel: Channel): UriAction?

    fun createUriActionFromUrlString(url: String, extras: Bundle?, openInWebView: Boolean, channel: Channel): UriAction?

    fun getIntentFlags(intentFlagPurpose: IntentFlagPurpose): Int

    fun gotoNewsFeed(context: Context, newsfeedAction: NewsfeedAction)

    fun gotoUri(context: Context, uriAction: UriAction)
}
