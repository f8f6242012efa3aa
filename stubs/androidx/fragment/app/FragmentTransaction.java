// Stand-in for androidx.fragment's FragmentTransaction (AAR only):
// the operations one commit hands to its FragmentManager.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<>();
    /** The operations as they ran (a replace preceded by the removals it made), undone in reverse on pop. */
    final ArrayList<Op> executed = new ArrayList<>();
    boolean addToBackStack;
    private boolean committed;
    private int enterAnim;
    private int exitAnim;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(Op.ADD, containerViewId, fragment, null);
    }

    /** Adds a fragment with no container: a dialog fragment, whose view goes in its dialog. */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return op(Op.ADD, 0, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) throw new IllegalArgumentException("Must use non-zero containerViewId");
        return op(Op.REPLACE, containerViewId, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(Op.REMOVE, fragment.containerId, fragment, null);
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    /** Runs on the main looper, after the transactions committed before it. */
    public int commit() {
        if (committed) throw new IllegalStateException("commit already called");
        committed = true;
        return manager.enqueue(this);
    }

    /** Runs at once, as a pager adapter's update does. */
    void commitNow() {
        committed = true;
        manager.execute(this);
    }

    private FragmentTransaction op(int command, int containerViewId, Fragment fragment, String tag) {
        Op op = new Op(command, containerViewId, fragment, tag);
        op.enterAnim = enterAnim;
        op.exitAnim = exitAnim;
        ops.add(op);
        return this;
    }

    static final class Op {
        static final int ADD = 1;
        static final int REPLACE = 2;
        static final int REMOVE = 3;

        final int command;
        final int containerId;
        final Fragment fragment;
        final String tag;
        int enterAnim;
        int exitAnim;

        Op(int command, int containerId, Fragment fragment, String tag) {
            this.command = command;
            this.containerId = containerId;
            this.fragment = fragment;
            this.tag = tag;
        }
    }
}
