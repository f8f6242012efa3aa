package ai.belmetor.library.internal.storage.cache.db.contract.apm;

/**
 * The APM custom spans table of the SDK database.
 */
public final class ApmCustomSpansEntry {
    public static final String TABLE_NAME = "apm_custom_spans";
    public static final String DELETE_ALL = "DELETE FROM " + TABLE_NAME;

    private ApmCustomSpansEntry() {
    }
}
