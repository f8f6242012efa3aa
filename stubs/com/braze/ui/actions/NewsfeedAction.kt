// Stand-in for Braze's news-feed action (com.braze:android-sdk-ui).
package com.braze.ui.actions

import android.os.Bundle
import com.braze.enums.Channel

class NewsfeedAction(val extras: Bundle?, val channel: Channel)
