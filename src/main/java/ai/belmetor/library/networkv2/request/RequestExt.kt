/*
 * Request helpers that choose the app token a builder supplies and stamp bug-report requests with
 * the current UTC time.
 */
package ai.belmetor.library.networkv2.request

import ai.belmetor.library.model.State
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tokenmapping.TokenMappingServiceLocator
import ai.belmetor.library.util.InstabugDateFormatter

private const val KEY_DELAY_REPORTED_AT = "connection_delay_reported_at"

fun Request.Builder.getTokenFromState(state: State?): Request.Builder {

  // Precedence: the state's own token first. If a state exists without a token, the settings token
  // is used. With no state at all, the token mapping configs decide.
  val appToken = when {
    state != null && state.appToken != null -> {
      state.appToken
    }

    state != null && state.appToken == null -> {
      SettingsManager.getInstance().appToken
    }

    else -> {
      // no state available, fall back to the token mapping configs
      TokenMappingServiceLocator.getTokenMappingConfigs().getAvailableAppToken()
    }

  }


  // The token is resolved now, so the provider hands back this fixed value later rather than
  // re-reading state.
  tokenProvider {
    appToken
  }

  return this
}

fun Request.isReportBugRequest(): Boolean = endpoint == "/bugs"

/**
 * Only the "/bugs" endpoint is rebuilt with the timestamp parameter; any other request is returned
 * as is.
 */
fun Request.updateDelayedReportedAt(): Request {
  return if (isReportBugRequest()) {
    builder().addParameter(RequestParameter(KEY_DELAY_REPORTED_AT,
      InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds())).build()
  } else {
    this
  }

}
