/*
 * Static Dagger factory helper that passes its four dependencies to
 * ProviderModule.provideDataStorage. It casts the result to DataStorage, and
 * Preconditions.checkNotNullFromProvides throws if the provider returned null.
 */
package app.provider;

import clock.TimeProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import network.ApiClient;
import repository.CacheClient;
import repository.ConfigRepository;
import storage.DataStorage;

/**
 * Factory for DataStorage instances provided by ProviderModule.
 */
public abstract class ServiceFactory implements Factory {
    /**
     * Creates a new DataStorage.
     */
    public static DataStorage create(
            ConfigRepository configRepository,
            CacheClient cacheClient,
            ApiClient httpClient,
            TimeProvider timeProvider
    ) {
        // The arguments are passed straight through in the same order. Nothing is cached here, so
        // each call invokes the module method again.
        return (DataStorage) Preconditions.checkNotNullFromProvides(ProviderModule.INSTANCE.provideDataStorage(
                configRepository,
                cacheClient,
                httpClient,
                timeProvider
        ));
    }
}
