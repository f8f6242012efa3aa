package ai.belmetor.library.internal.storage.cache.dbv2

/**
 * Queries [table]; [where] holds the selection and its arguments.
 */
internal fun IBGDbManager.kQuery(
    table: String,
    columns: Array<String>? = null,
    where: Pair<String, List<IBGWhereArg?>>? = null,
    groupBy: String? = null,
    having: String? = null,
    orderBy: String? = null,
    limit: String? = null,
): IBGCursor? = query(table, columns, where?.first, where?.second, groupBy, having, orderBy, limit)

internal fun IBGDbManager.kDelete(
    table: String,
    where: String? = null,
    whereArgs: List<IBGWhereArg>? = null,
): Int = delete(table, where, whereArgs)

/**
 * The values as where arguments of encrypted columns.
 */
internal fun List<String>.asArgs(): List<IBGWhereArg> = map { IBGWhereArg(it, true) }

/**
 * One placeholder per element, as the list of an IN clause: "(?, ?, ?)".
 */
internal fun List<*>.joinToArgs(): String = joinToString(separator = ", ", prefix = "(", postfix = ")") { "?" }
