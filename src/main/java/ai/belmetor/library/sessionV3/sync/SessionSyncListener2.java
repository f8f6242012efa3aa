/*
 * Declares one callback that receives a session batching filter to apply.
 */
package ai.belmetor.library.sessionV3.sync;

public interface SessionSyncListener2 {
    void applyFilter(SessionBatchingFilter filter);
}
