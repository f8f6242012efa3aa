package ai.belmetor.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The host application's details as its package declares them.
 */
public class InstabugAppData {
    private final Context context;

    public InstabugAppData(Context context) {
        this.context = context;
    }

    /**
     * The application's label; empty when it has none.
     */
    public String getAppName() {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
