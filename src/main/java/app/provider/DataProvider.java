package app.provider;

import data.DataOptions;

/**
 * DataSource that supplies DataOptions created with their default settings.
 */
public final class DataProvider implements DataSource {

    /**
     * Provides a new instance of DataOptions.
     */
    @Override
    public DataOptions get() {
        // The bit value 1 asks create$default for the first parameter's default, so the null
        // passed there is not used.
        return DataOptions.Companion.create$default(DataOptions.Companion, null, 1, null);
    }
}
