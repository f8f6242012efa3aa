package ai.belmetor.apm.cache.handler.fragments

/** The stored fragment spans. */
interface FragmentCacheHandler {
    /** Stores a span of this app launch; it joins a session through [attachToSession]. */
    fun insert(span: FragmentSpanCacheModel): Long

    /** Gives this app launch's spans without a session to the session; returns how many. */
    fun attachToSession(sessionId: String): Int

    fun getSessionSpans(sessionId: String): List<FragmentSpanCacheModel>

    /** Keeps the session's newest [limit] spans; returns how many were deleted. */
    fun trimSession(sessionId: String, limit: Int): Int

    fun clear()
}
