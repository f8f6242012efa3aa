package ai.belmetor.apm.cache.handler.uitrace;

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry;

import androidx.annotation.Nullable;

/**
 * The stored screen loadings (table apm_ui_loading), each tied to its UI trace.
 */
public interface UiLoadingCacheHandler {

    /**
     * @return the row id, or -1 when the loading could not be stored
     */
    long insert(ScreenLoadingCacheEntry entry, long uiTraceId);

    /** The loading stored for that UI trace, null when none. */
    @Nullable
    ScreenLoadingCacheEntry get(long uiTraceId);

    void clearCache();
}
