/*
 * Sync state: ready to send, not available, or synced.
 */
package ai.belmetor.survey.common.models;

public enum SyncStatus {
    READY_TO_SEND,
    NOT_AVAILABLE,
    SYNCED
}
