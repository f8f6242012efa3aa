package ai.belmetor.library.internal.dataretention.core;

/**
 * The kinds of data a files retention applies to.
 */
public enum DataCategory {
    LOGS
}
