/*
 * Shares one constant pair made of a null first value and an empty list.
 */
package session.replay;

public abstract class EmptyStateHolder {
    public static final kotlin.Pair emptyState = new kotlin.Pair(null, kotlin.collections.CollectionsKt.emptyList());
}
