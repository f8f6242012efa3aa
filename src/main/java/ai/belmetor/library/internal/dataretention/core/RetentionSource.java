package ai.belmetor.library.internal.dataretention.core;

/**
 * A source of data that a {@link ai.belmetor.library.internal.dataretention.DataRetentionPolicy} covers.
 */
public interface RetentionSource {
}
