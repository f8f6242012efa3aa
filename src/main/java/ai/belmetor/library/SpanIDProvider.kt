/*
 * Contract for supplying a span id string.
 */
package ai.belmetor.library

internal interface SpanIDProvider {
    fun getSpanId(): String
}
