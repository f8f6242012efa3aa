/*
 * Joins list items with a comma and a space, and returns an empty string for a null list.
 */
package ai.belmetor.library.util.extenstions;

import java.util.List;

public abstract class ListJoiner {
    public static final String joinList(List list) {
        String joined;
        if (list != null) {
            joined = android.text.TextUtils.join(", ", list);
        } else {
            joined = null;
        }

        return joined != null ? joined : "";
    }
}
