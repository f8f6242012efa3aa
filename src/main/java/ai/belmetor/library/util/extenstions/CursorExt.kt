/*
 * Lets callers read Cursor columns by name. The index comes from getColumnIndexOrThrow, so an
 * unknown column name throws IllegalArgumentException instead of giving -1.
 */
package ai.belmetor.library.util.extenstions

import android.database.Cursor

internal fun Cursor.getString(key: String): String = getString(getColumnIndexOrThrow(key))

/**
 * Same lookup as getString; the nullable return type lets callers accept a SQL NULL.
 */
internal fun Cursor.getNullableString(key: String): String? = getString(getColumnIndexOrThrow(key))

internal fun Cursor.getLong(key: String): Long = getLong(getColumnIndexOrThrow(key))

internal fun Cursor.getInt(key: String): Int = getInt(getColumnIndexOrThrow(key))

internal fun Cursor.getBoolean(key: String): Boolean = getInt(getColumnIndexOrThrow(key)).toBool()

internal fun Cursor.getBoolean(columnIndex: Int): Boolean = getInt(columnIndex).toBool()
