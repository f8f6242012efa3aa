package ai.belmetor.library.sanitize;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.ArrayList;
import java.util.List;

/**
 * A sanitizer that cycles through a list of other sanitizers until exhausted or one of them fails
 * to sanitize a text leading to the whole sanitization to fail
 *
 * @param <T> type paramter inherited from base Sanitizer interface
 */
public final class CompositeSanitizer<T> implements Sanitizer<T> {

    /**
     * Sanitizers run in the order they were added.
     */
    private final List<Sanitizer<T>> sanitizers = new ArrayList<>();

    public final void addSanitizer(Sanitizer<T> sanitizer) {
        // Null sanitizers are ignored, so the loop never needs a null check.
        if (sanitizer != null) {
            sanitizers.add(sanitizer);
        }
    }

    @Override
    public T sanitize(T value) {
        T result = null;
        Throwable e = null;
        try {
            T temp = value;
            for (Sanitizer<T> sanitizer : sanitizers
            ) {
                // A null value stops the chain and later sanitizers are skipped. A null input
                // reaches no sanitizer at all.
                T t = temp;
                temp = (t == null ? null : sanitizer.sanitize(t));
                if (temp == null) break;
            }
            result = temp;
        } catch (Throwable t) {
            // Any Throwable from a sanitizer is caught here, so sanitize itself does not throw.
            // The error is reported and logged below.
            e = t;
        }
        if (e != null) {
            String errorMessage = GenericExtKt.constructErrorMessage(null, e);
            InstabugCore.reportError(e, errorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, e);
        }
        return result;
    }
}
