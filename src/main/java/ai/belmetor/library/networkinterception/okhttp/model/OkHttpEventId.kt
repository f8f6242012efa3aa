/*
 * Defines the int identifiers stored in OkHttpEvent.id, one for each listed EventListener
 * callback, plus an IntDef annotation that lets lint restrict annotated ints to these nineteen
 * values.
 */
package ai.belmetor.library.networkinterception.okhttp.model

import androidx.annotation.IntDef

/**
 * Constants for the okhttp [EventListener][okhttp3.EventListener]
 * callbacks.
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(
    OkHttpEventId.DNS_START,
    OkHttpEventId.DNS_END,
    OkHttpEventId.CONNECT_START,
    OkHttpEventId.SECURE_CONNECT_START,
    OkHttpEventId.SECURE_CONNECT_END,
    OkHttpEventId.CONNECT_END,
    OkHttpEventId.CONNECT_FAILED,
    OkHttpEventId.REQUEST_HEADERS_START,
    OkHttpEventId.REQUEST_HEADERS_END,
    OkHttpEventId.REQUEST_BODY_START,
    OkHttpEventId.REQUEST_BODY_END,
    OkHttpEventId.REQUEST_FAILED,
    OkHttpEventId.RESPONSE_HEADERS_START,
    OkHttpEventId.RESPONSE_HEADERS_END,
    OkHttpEventId.RESPONSE_BODY_START,
    OkHttpEventId.RESPONSE_BODY_END,
    OkHttpEventId.RESPONSE_FAILED,
    OkHttpEventId.CALL_FAILED,
    OkHttpEventId.CALL_END
)
/**
 * With SOURCE retention the annotation is not kept in compiled classes, so nothing checks the
 * value at runtime; OkHttpEvent.id is a plain Int there.
 */
annotation class OkHttpEventId {
    companion object {
        /**
         * Values run from 0 to 18 with no gaps; a new id needs its own unused value and must also
         * be added to the IntDef list above, or lint rejects it at annotated sites.
         */
        const val DNS_START = 0

        const val DNS_END = 1

        const val CONNECT_START = 2

        const val SECURE_CONNECT_START = 3

        const val SECURE_CONNECT_END = 4

        const val CONNECT_END = 5

        const val CONNECT_FAILED = 6

        const val REQUEST_HEADERS_START = 7

        const val REQUEST_HEADERS_END = 8

        const val REQUEST_BODY_START = 9

        const val REQUEST_BODY_END = 10

        const val REQUEST_FAILED = 11

        const val RESPONSE_HEADERS_START = 12

        const val RESPONSE_HEADERS_END = 13

        const val RESPONSE_BODY_START = 14

        const val RESPONSE_BODY_END = 15

        const val RESPONSE_FAILED = 16

        const val CALL_FAILED = 17

        const val CALL_END = 18
    }
}
