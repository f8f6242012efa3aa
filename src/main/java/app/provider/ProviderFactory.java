package app.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for DataSource instances provided by ProviderModule.
 */
public abstract class ProviderFactory implements Factory {
    /**
     * Creates a new DataSource instance.
     */
    public static DataSource create() {
        // A null from provideDataSource fails here with an exception instead of being returned.
        return (DataSource) Preconditions.checkNotNullFromProvides(ProviderModule.INSTANCE.provideDataSource());
    }
}
