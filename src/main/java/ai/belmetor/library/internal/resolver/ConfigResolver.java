package ai.belmetor.library.internal.resolver;

import ai.belmetor.library.model.Configuration;
import ai.belmetor.library.model.LoggingConfig;

/**
 * Holds the configurations the SDK received for its disk logs; null until one is set.
 */
public class ConfigResolver {
    private static ConfigResolver instance;
    private volatile Configuration configuration;
    private volatile LoggingConfig loggingConfig;

    public static synchronized ConfigResolver getInstance() {
        if (instance == null) {
            instance = new ConfigResolver();
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public LoggingConfig getLoggingConfig() {
        return loggingConfig;
    }

    public void setLoggingConfig(LoggingConfig loggingConfig) {
        this.loggingConfig = loggingConfig;
    }
}
