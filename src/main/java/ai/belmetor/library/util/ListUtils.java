package ai.belmetor.library.util;

import androidx.annotation.Nullable;

import java.util.List;

public class ListUtils {

    /**
     * The element at the index, or null for a null list or an index out of its range.
     */
    @Nullable
    public static <T> T safeGet(@Nullable List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
