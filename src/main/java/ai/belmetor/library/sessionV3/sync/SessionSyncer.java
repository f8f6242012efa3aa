/*
 * Declares uploading sessions from an untyped iterable and batching an untyped session list.
 */
package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.model.v3Session.SessionBatch;

import java.util.List;

public interface SessionSyncer {
    void uploadSessions(Iterable sessionList);

    SessionBatch batchSessions(List sessionList);
}
