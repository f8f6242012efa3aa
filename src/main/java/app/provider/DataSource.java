package app.provider;

import data.DataOptions;

/**
 * Supplies DataOptions instances.
 */
public interface DataSource {
    /**
     * Provides a new instance of DataOptions.
     */
    DataOptions get();
}
