package ai.belmetor.library.sessionV3.cache

import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.internal.storage.cache.dbv2.asArgs
import ai.belmetor.library.internal.storage.cache.dbv2.joinToArgs

/**
 * Use to create query where statement to select based on session_serial.
 */
internal object SessionSerialWhere {

    /**
     * Construct a where query to select based on a specific sessions serial column.
     *
     * @param sessionsSerials sessions Serials to be selected.
     * @return Where query with corresponding arguments.
     */
    fun sessionSerialWhere(
        sessionsSerials: List<Long>
    ): Pair<String, List<IBGWhereArg>> {
        return buildSessionSerialWhere(
            sessionsSerials,
        )
    }

    private fun buildSessionSerialWhere(
        sessionsSerials: List<Long>,
    ): Pair<String, List<IBGWhereArg>> {
        // The serials are not written into the SQL text. They are passed as the argument list
        // below.
        val query = StringBuilder()
            .append("session_serial")
            .append(" IN ")
            .append(sessionsSerials.joinToArgs())
            .toString()

        // Arguments keep the order of sessionsSerials; for example, [3, 7] gives "3" and "7".
        return query to sessionsSerials.map {
            it.toString()
        }.asArgs()
    }

}
