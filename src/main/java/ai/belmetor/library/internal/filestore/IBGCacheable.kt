package ai.belmetor.library.internal.filestore

import org.json.JSONObject

/**
 * Something that is stored in a file as JSON.
 */
internal interface IBGCacheable {
    fun toJson(): JSONObject?
}
