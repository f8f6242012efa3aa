// Stand-in for Braze's link action (com.braze:android-sdk-ui).
package com.braze.ui.actions

import android.net.Uri
import android.os.Bundle
import com.braze.enums.Channel

class UriAction(val uri: Uri, val extras: Bundle?, val useWebView: Boolean, val channel: Channel)
