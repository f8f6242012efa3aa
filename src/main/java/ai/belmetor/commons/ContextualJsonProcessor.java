package ai.belmetor.commons;

import ai.belmetor.commons.threading.CrashJsonSource;

import android.content.Context;

import org.json.JSONException;

/**
 * process may throw JSONException, so callers must handle parse failures.
 */
public interface ContextualJsonProcessor {
    /**
     * Process a {@link CrashJsonSource} using the given context.
     *
     * @param crashJsonSource the CrashJsonSource to process
     */
    void process(CrashJsonSource crashJsonSource, Context context) throws JSONException;
}
