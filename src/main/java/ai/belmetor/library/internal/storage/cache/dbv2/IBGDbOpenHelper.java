/*
 * SQLiteOpenHelper calls these callbacks on open after comparing the file's stored version with
 * DATABASE_VERSION, and each one hands the work to MigrationRunner.
 */
package ai.belmetor.library.internal.storage.cache.dbv2;

import ai.belmetor.library.internal.storage.cache.dbv2.migration.MigrationRunner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's main database: creates its schema on first use and migrates older versions.
 */
public class IBGDbOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "instabug.db";
    /**
     * Raising this makes the next open call onUpgrade with the file's old version.
     */
    public static final int DATABASE_VERSION = 18;

    public IBGDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MigrationRunner.createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only oldVersion is passed on; the target is always DATABASE_VERSION.
        MigrationRunner.migrate(db, oldVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overridden because SQLiteOpenHelper's default onDowngrade throws, which would stop a
        // file written with a higher version from opening.
        MigrationRunner.resetDatabase(db);
    }
}
