package ai.belmetor.bug.invocation.invocationdialog;

import java.util.ArrayList;

/** In-memory store for the prompt option tree, holding a live reference to the original tree. */
public final class PromptOptionsStore {

    /**
     * volatile so a tree set on one thread is seen by readers on others. The list is stored as
     * given, so later edits to it show in every resolve.
     */
    private static volatile ArrayList<PromptOption> options;

    public static final PromptOptionsStore INSTANCE = new PromptOptionsStore();

    private PromptOptionsStore() {
    }

    public static final void setOptions(ArrayList<PromptOption> options) {
        PromptOptionsStore.options = options;
    }

    /**
     * Resolves the currently-displayed list by walking {@code path} from the root.
     * When {@code path} is null or empty, returns the root tree itself.
     * Returns null on any invalid index or missing children.
     */
    public static final ArrayList<PromptOption> resolveOptionsPath(int[] path) {
        // Read once into a local, so a clear() during the walk doesn't switch trees halfway.
        ArrayList<PromptOption> current = options;
        if (current == null) {
            return null;
        }
        // Path {2, 0} returns the children of root item 2's first child. Path {5} on a three-item
        // root returns null.
        if (path != null && path.length != 0) {
            for (int idx : path) {
                if (idx < 0 || idx >= current.size()) {
                    return null;
                }
                PromptOption option = current.get(idx);
                current = option != null ? option.getChildren() : null;
                if (current == null) {
                    return null;
                }
            }
        }
        return current;
    }

    /**
     * After this, resolveOptionsPath returns null for every path, including the root.
     */
    public static final void clear() {
        options = null;
    }

    public static final ArrayList<PromptOption> getOptions() {
        return options;
    }
}
