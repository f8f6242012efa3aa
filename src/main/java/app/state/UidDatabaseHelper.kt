/*
 * Opens ftr_uid.db through NoBackupContext, with one key-value table whose keys are unique. Any
 * version change drops that table and recreates it empty, discarding stored values.
 */
package app.state

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class UidDatabaseHelper(context: Context, version: Int):
	SQLiteOpenHelper(NoBackupContext(context), "ftr_uid.db", null, version) {

	override fun onCreate(database: SQLiteDatabase?) {
		database?.execSQL("CREATE TABLE IF NOT EXISTS ftr_key_value (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT NOT NULL UNIQUE, _value TEXT)")
	}

	override fun onUpgrade(database: SQLiteDatabase?, previousVersion: Int, newVersion: Int) {
		database?.execSQL("DROP TABLE IF EXISTS ftr_key_value")
		onCreate(database)
	}
}
