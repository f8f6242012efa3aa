/*
 * Deletes expired rows from the local database for each retention rule. For every rule, it reads
 * the key and timestamp pairs from the rule's query. It then deletes each row older than the
 * category's maximum age, matching the row on both its key and its timestamp. scheduleCleanup runs
 * the same pass as a task on an IO pool.
 */
package ai.belmetor.library.internal.dataretention;

import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.Iterator;
import java.util.List;

public class RetentionCleaner {

    private final List rules;

    public void cleanAll() {
        for (RetentionRule rule : (List<RetentionRule>) this.rules) {
            this.cleanRule(rule);
        }

    }

    void cleanRule(RetentionRule rule) {
        RetentionQuery query = rule.getQuery();
        RetentionCategory policy = rule.getCategory();
        List exceptions = rule.getExclusions();
        // Only the category's maximum age is read for the deletion decision.
        this.cleanSource(query, policy.getMaxAgeMillis(), exceptions);
    }

    void cleanSource(final RetentionQuery query, final long maxAge, final List exceptions) {
        List rows = query.getRows();
        String table = query.getTableName();
        this.deleteExpired(table, rows, maxAge, exceptions);
    }

    /**
     * Rows are checked and deleted one at a time, each deletion opening its own database handle.
     */
    void deleteExpired(final String table, final List rows, final long maxAge, final List exceptions) {
        for (ColumnCondition row : (List<ColumnCondition>) rows) {
            if (this.isExpired(row, maxAge) && !this.hasExclusion(row, exceptions)) {
                this.deleteRow(table, row);
            }
        }

    }

    void deleteRow(final String table, final ColumnCondition row) {
        SQLiteDatabaseWrapper db = DatabaseManager.getInstance().openDatabase();
        String whereClause = row.getKey().getName() + " = ? AND " + row.getTimestamp().getName() + " = ?";
        // Both values are bound as SQL string arguments; the key must be a String and the
        // timestamp a Long, or the casts throw.
        String[] whereArgs = new String[]{(String) row.getKey().getValue(), ((Long) row.getTimestamp().getValue()).toString()};

        // The finally block ends the transaction and closes the database even if the delete
        // throws, and the exception still propagates.
        try {
            db.beginTransaction();
            db.delete(table, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    boolean isExpired(final ColumnCondition row, final long maxAge) {
        long value = (long) row.getTimestamp().getValue();
        // A timestamp of 0 is never expired; with maxAge 1000 and now 5000, timestamp 3500 is
        // expired (1500 > 1000) but 4200 is not (800).
        return value != 0L && System.currentTimeMillis() - (long) row.getTimestamp().getValue() > maxAge;
    }

    boolean hasExclusion(final ColumnCondition row, final List exclusions) {
        Iterator iterator = exclusions.iterator();
        // Returns false only for an empty list; a null first entry passes assertNull and reaches
        // throw null, which raises NullPointerException.
        if (iterator.hasNext()) {
            // any exclusion entry ends in an exception
            NullAssertions.assertNull(iterator.next());
            throw null;
        }
        return false;
    }

    public RetentionCleaner(final List rules) {
        this.rules = rules;
    }

    public void scheduleCleanup() {
        final RetentionCleaner cleaner = this;
        // Cleanup runs on an IO pool task, so callers are not blocked by the database work.
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                cleaner.cleanAll();
            }
        });
    }

}
