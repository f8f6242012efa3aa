package ai.belmetor.library.internal.dataretention.core;

/**
 * The items a retention policy removes.
 */
public interface RetentionPlan {
}
