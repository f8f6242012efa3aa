package app.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import storage.DataStorage;

/**
 * Factory for DataBlockStorage instances provided by ProviderModule.
 */
public abstract class HandlerFactory implements Factory {
    /**
     * Creates a new DataBlockStorage.
     */
    public static DataBlockStorage create(DataSource dataProvider, DataStorage dataStorage) {
        // The module's result is null-checked before the cast, so a null DataBlockStorage throws
        // here rather than reaching callers.
        return (DataBlockStorage) Preconditions.checkNotNullFromProvides(
                ProviderModule.INSTANCE.provideDataBlockStorage(dataProvider, dataStorage));
    }
}
