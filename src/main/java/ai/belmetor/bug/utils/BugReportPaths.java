/*
 * Builds the folder path for one report under the internal directory. It returns null when the
 * identifier or the context is null.
 */
package ai.belmetor.bug.utils;

import ai.belmetor.library.internal.storage.DiskUtils;

import android.content.Context;

public final class BugReportPaths {
    public static final BugReportPaths instance = new BugReportPaths();

    private BugReportPaths() {
    }

    public static final String getBugReportDirectory(Context context, String identifier) {
        if (identifier == null) {
            return null;
        }

        if (context == null) {
            return null;
        }

        // For example, identifier "42" gives the internal directory's absolute path followed by
        // "/bug_reporting/Bug_42/", always ending in a slash.
        return DiskUtils.getInstabugInternalDirectory(context).getAbsolutePath()
                + "/bug_reporting/Bug_" + identifier + "/";
    }
}
