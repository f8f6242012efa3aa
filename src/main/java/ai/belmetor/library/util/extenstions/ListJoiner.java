package ai.belmetor.library.util.extenstions;

import Al.v;

import java.util.List;

public abstract class ListJoiner {
    public static final String joinList(List list) {
        String joined;
        // A null list yields an empty string, never null.
        if (list != null) {
            joined = v.A0(list, ", ", null, null, 0, null, null, 62, null);
        } else {
            joined = null;
        }

        return joined != null ? joined : "";
    }
}
