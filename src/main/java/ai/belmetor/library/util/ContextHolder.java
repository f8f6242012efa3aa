/*
 * Holds an Android Context passed in at construction.
 */
package ai.belmetor.library.util;

import android.content.Context;

public class ContextHolder {
    private final Context context;

    public ContextHolder(final Context context) {
        this.context = context;
    }
}
