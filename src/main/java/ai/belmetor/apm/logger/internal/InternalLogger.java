/*
 * Writes every message under the APM tag through the SDK logger. Every method ends in one of five
 * calls: error, error with a throwable, warning, info or debug. Each remaining method is another
 * name that forwards to one of them.
 */
package ai.belmetor.apm.logger.internal;

import ai.belmetor.apm.configuration.ApmConfigurationProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The APM's logger: messages for the app developer and for the SDK itself, all under the APM tag.
 */
public class InternalLogger {

    private static final String TAG = "BELMETOR-APM";

    @Nullable
    private final ApmConfigurationProvider configurationProvider;

    public InternalLogger(@Nullable ApmConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    public void logError(@NonNull String message) {
        BelmetorSDKLogger.e(TAG, message);
    }

    /**
     * The throwable may be null; it is passed on to the SDK logger as given.
     */
    public void logError(@NonNull String message, @Nullable Throwable throwable) {
        BelmetorSDKLogger.e(TAG, message, throwable);
    }

    public void logWarning(@NonNull String message) {
        BelmetorSDKLogger.w(TAG, message);
    }

    public void logInfo(@NonNull String message) {
        BelmetorSDKLogger.i(TAG, message);
    }

    public void logDebug(@NonNull String message) {
        BelmetorSDKLogger.d(TAG, message);
    }

    /**
     * Calls with no level are logged at debug level.
     */
    public void log(@NonNull String message) {
        logDebug(message);
    }

    /**
     * These one-letter names match the Android Log level methods and forward to the named methods
     * above.
     */
    public void e(@NonNull String message) {
        logError(message);
    }

    public void w(@NonNull String message) {
        logWarning(message);
    }

    public void d(@NonNull String message) {
        logDebug(message);
    }

    public void i(@NonNull String message) {
        logInfo(message);
    }

    public void error(@NonNull String message) {
        logError(message);
    }

    public void error(@NonNull String message, @Nullable Throwable throwable) {
        logError(message, throwable);
    }

    public void warn(@NonNull String message) {
        logWarning(message);
    }

    public void warning(@NonNull String message) {
        logWarning(message);
    }

    public void info(@NonNull String message) {
        logInfo(message);
    }

    /**
     * SDK errors go to the same error call as the app developer's errors.
     */
    public void logSdkError(@NonNull String message) {
        logError(message);
    }

    /**
     * Behaves the same as the two-argument error call.
     */
    public void logSdkException(@NonNull String message, @Nullable Throwable throwable) {
        logError(message, throwable);
    }
}
