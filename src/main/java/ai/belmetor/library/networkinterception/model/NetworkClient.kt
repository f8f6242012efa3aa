/*
 * Integer constants that name the client a network log came from. SOURCE retention keeps the
 * annotation from being retained past source, so it only tags Int parameters such as clientId.
 */
package ai.belmetor.library.networkinterception.model

import kotlin.annotation.AnnotationRetention.SOURCE

@Retention(SOURCE)
annotation class NetworkClient {

    companion object {
        const val OKHTTP = 0
        const val OkHTTP_GQL = 1
        const val URL_CONNECTION = 2
        const val GRPC = 3
        const val CP = 4
        const val CP_GQL = 5
        const val CP_GRPC = 6
        const val MANUAL = 7
        const val WEB_VIEW = 8
        const val WEB_VIEW_GQL = 9
    }
}
