/*
 * Joins the spans cache directory contract with watcher registration and consent.
 */
package ai.belmetor.library

internal interface WatchableSpansCacheDirectory : SpansCacheDirectory, WatchableCacheDirectory
