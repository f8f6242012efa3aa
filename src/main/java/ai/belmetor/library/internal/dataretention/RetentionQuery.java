/*
 * Abstract source of retention rows: a table name plus the key and timestamp pairs read from it.
 * QueryFactory builds a query that rereads the table on every getRows call. It reads one string
 * column and one long column from all rows and wraps each row as a ColumnCondition of two
 * ColumnValues.
 */
package ai.belmetor.library.internal.dataretention;

import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class RetentionQuery {

  public abstract String getTableName();

  public abstract List getRows();

  public static class QueryFactory {

    public RetentionQuery createQuery(
        final String tableName, final String stringColumn, final String longColumn) {
      return new RetentionQuery() {

        @Override
        public List getRows() {
          // Every call runs a fresh database query, so results reflect the table at that moment.
          return queryRows(tableName, stringColumn, longColumn);
        }

        @Override
        public String getTableName() {
          return tableName;
        }
      };
    }

    /**
     * Any failure is logged and the rows gathered so far, possibly none, are returned; the cursor
     * and the database are closed in finally.
     */
    private List queryRows(String tableName, String stringColumn, String longColumn) {
      SQLiteDatabaseWrapper db = DatabaseManager.getInstance().openDatabase();

      String[] columns =
          new String[] {
            stringColumn, longColumn,
          };
      List rows = new ArrayList();
      Cursor cursor = null;

      try {
        // No selection or ordering is given, so every row of the table is read in database order.
        cursor = db.query(tableName, columns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
          // getColumnIndex returns -1 for a missing column, and the read that follows throws; the
          // catch block logs it.
          int stringIndex = cursor.getColumnIndex(stringColumn);
          int longIndex = cursor.getColumnIndex(longColumn);

          while (cursor.moveToNext()) {
            String columnValue = cursor.getString(stringIndex);
            // The timestamp column is read as a long, which deleteRow later casts back to Long.
            long countValue = cursor.getLong(longIndex);
            // Store the string and long values pair
            ColumnValue value1 = new ColumnValue(stringColumn, columnValue);
            ColumnValue value2 = new ColumnValue(longColumn, countValue);
            rows.add(new ColumnCondition(value1, value2));
          }
        }

      } catch (Exception e) {
        BelmetorSDKLogger.e("BELMETOR-Core", "DB query failed: ", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        db.close();
      }

      return rows;
    }
  }
}
