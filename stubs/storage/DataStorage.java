// Stand-in for the data storage of the library that app.provider wires (not served as a jar).
package storage;

import clock.TimeProvider;
import network.ApiClient;
import repository.CacheClient;
import repository.ConfigRepository;

public class DataStorage {
    public DataStorage(ConfigRepository configRepository, CacheClient cacheClient, ApiClient apiClient, TimeProvider timeProvider) {
    }
}
