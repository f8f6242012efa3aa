/*
 * Reads and writes the value stored under the key user_id, with both methods synchronized on the
 * instance. Errors are logged under databaseName instead of thrown. databaseName must therefore be
 * assigned before any failure, or the logging call itself throws.
 */
package app.state

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

// The user id is kept as a single row of the key-value table
internal class UserIdStore(dbHelper: UidDatabaseHelper) {
	lateinit var databaseName: String
	/**
	 * The database is opened at construction, so creating the store may create or upgrade the
	 * file.
	 */
	private val database: SQLiteDatabase = dbHelper.writableDatabase


	@Synchronized
	fun getUserId(): String? {
		var res: String? = null
		var cursor: Cursor? = null
		try {
			cursor = database.query("ftr_key_value", arrayOf("_value"), "_key =?", arrayOf("user_id"), null, null, null)
			// With no stored row, moveToFirst is false and null is returned.
			if (cursor != null && cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndexOrThrow("_value"))
			}
		} catch (x: Exception) {
			Log2.d(databaseName, x.message, x, true)
		} finally {
			cursor?.close()
		}
		return res
	}

	@Synchronized
	fun setUserId(value: String) {
		try {
			val values = ContentValues()
			values.put("_key", "user_id")
			values.put("_value", value)
			database.beginTransaction()
			// The UNIQUE key makes this insert throw once an id exists, so later calls are only
			// logged and the first value stays.
			database.insertOrThrow("ftr_key_value", null, values)
			database.setTransactionSuccessful()
		} catch (x: Exception) {
			Log2.d(databaseName, x.message, x, true)
		} finally {
			database.endTransaction()
		}
	}
}
