/*
 * Hands out one random UUID as the span id, created on first request and reused after that.
 */
package ai.belmetor.library

import java.util.UUID

internal object AppLaunchIDProvider : SpanIDProvider {
    private val launchSpanId: String by lazy {
        UUID.randomUUID().toString()
    }

    override fun getSpanId(): String {
        return launchSpanId
    }
}
