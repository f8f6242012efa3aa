/*
 * Header helpers for a map whose keys are already lowercase. Every lookup is an exact get or
 * containsKey on a lowercase name, so callers first need toLowerCaseKeys, or headers such as
 * Content-Type are missed. Values are compared without regard to case, mostly by substring, so
 * parameters such as "application/json; charset=utf-8" still match. A missing header always reads
 * as false or null, never as an error.
 */
package ai.belmetor.library.networkinterception.util

private const val LC_MULTI_PART_PREFIX = "multipart"

private const val LC_PROTO_BUF_CONTENT_TYPE = "application/protobuf"

private const val LC_PROTO_BUF_X_CONTENT_TYPE = "application/x-protobuf"

private const val LC_JSON_CONTENT_TYPE = "application/json"

private const val LC_EVENT_STREAM_CONTENT_TYPE = "text/event-stream"

private const val LC_OCTET_STREAM_CONTENT_TYPE = "application/octet-stream"

private const val LC_IDENTITY_CONTENT_ENCODING = "identity"

private const val LC_GZIPPED_CONTENT_ENCODING = "gzip"

private const val LC_CONTENT_LENGTH_KEY = "content-length"

private const val LC_ACCEPT_RANGES_HEADER_KEY = "accept-ranges"

private const val LC_CONTENT_TYPE_KEY = "content-type"

private const val LC_CONTENT_ENCODING_HEADER_KEY = "content-encoding"

private const val LC_APOLLO_GQL_QUERY_HEADER_KEY = "x-apollo-operation-name"

internal fun Map<String, String>.lcApolloGQLQuery(): String? =
    get(LC_APOLLO_GQL_QUERY_HEADER_KEY)

internal fun Map<String, String>.lcContentEncoding(): String? =
    get(LC_CONTENT_ENCODING_HEADER_KEY)

/**
 * A value that is not numeric, such as "abc" or "", gives null rather than an exception.
 */
internal fun Map<String, String>.lcContentLength(): Long? =
    get(LC_CONTENT_LENGTH_KEY)?.toLongOrNull()

internal fun Map<String, String>.lcContentType(): String? = get(LC_CONTENT_TYPE_KEY)

internal fun Map<String, String>.lcHasAcceptRangesHeader(): Boolean =
    containsKey(LC_ACCEPT_RANGES_HEADER_KEY)

/**
 * Returns false when there is no encoding header or it says identity in any case, and true for
 * anything else, such as "br".
 */
internal fun Map<String, String>.lcIsContentEncoded(): Boolean =
    lcContentEncoding()?.let { encoding ->
        !encoding.equals(LC_IDENTITY_CONTENT_ENCODING, ignoreCase = true)
    } ?: false

/**
 * Indicates the response is of type SSE.
 */
internal fun Map<String, String>.lcIsEventStream(): Boolean =
    lcContentType()?.contains(LC_EVENT_STREAM_CONTENT_TYPE, ignoreCase = true) ?: false

/**
 * Indicates the response can be a file download
 */
internal fun Map<String, String>.lcIsFileDownload(): Boolean = lcIsOctetStream() || (
    lcHasAcceptRangesHeader() &&
        !lcIsJsonContentType()
    )

/**
 * This is an exact match, so a combined value like "gzip, deflate" returns false.
 */
internal fun Map<String, String>.lcIsGZipped(): Boolean =
    lcContentEncoding()?.equals(LC_GZIPPED_CONTENT_ENCODING, ignoreCase = true) ?: false

internal fun Map<String, String>.lcIsJsonContentType(): Boolean =
    lcContentType()?.contains(LC_JSON_CONTENT_TYPE, ignoreCase = true) ?: false

/**
 * Uses startsWith, so "multipart/form-data" matches but a value with leading whitespace does not.
 */
internal fun Map<String, String>.lcIsMultiPart(): Boolean =
    lcContentType()?.startsWith(LC_MULTI_PART_PREFIX, ignoreCase = true) ?: false

internal fun Map<String, String>.lcIsOctetStream(): Boolean =
    lcContentType()?.contains(LC_OCTET_STREAM_CONTENT_TYPE, ignoreCase = true) ?: false

/**
 * Accepts either protobuf media type; "application/x-protobuf" contains neither string as a
 * substring of the other, so both need checking.
 */
internal fun Map<String, String>.lcIsProtobuf(): Boolean = lcContentType()?.let { contentType ->
    contentType.contains(LC_PROTO_BUF_CONTENT_TYPE, ignoreCase = true) ||
        contentType.contains(LC_PROTO_BUF_X_CONTENT_TYPE, ignoreCase = true)
} ?: false

/**
 * If two keys differ only by case, such as Content-Type and content-type, associate keeps the one
 * iterated last.
 */
internal fun Map<String, String>.toLowerCaseKeys(): Map<String, String> = entries.associate {
    it.key.lowercase() to it.value
}
