package app.state

import android.content.Context

/**
 * The hardware identifiers a mobile UID can be derived from; each is null when unavailable.
 */
interface MobileIdSource {
  fun imei(context: Context): String?

  fun meid(context: Context): String?

  fun serial(context: Context): String?
}
