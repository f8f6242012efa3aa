// Stand-in for androidx.fragment's FragmentManager (AAR only): runs the
// transactions of an activity (or of a parent fragment, for its child manager) on the main looper, brings each
// fragment to its host's state, puts its view in its container, keeps the back stack and fires the registered
// FragmentLifecycleCallbacks (recursive ones also for the fragments of child managers).
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentManager {
    private final FragmentActivity activity;
    private final Fragment parent;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private final ArrayList<Fragment> active = new ArrayList<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private final List<Registration> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable execPending = this::execPendingActions;
    private int state = Fragment.INITIALIZING;
    private int nextBackStackId;
    private boolean stateSaved;
    private boolean destroyed;

    /** The manager of an activity (parent null) or the child manager of a fragment (activity null). */
    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    FragmentActivity getActivity() {
        return parent != null ? parent.getActivity() : activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Pops the top back stack entry once the transactions committed before it have run. */
    public void popBackStack() {
        enqueue(this::popTop);
    }

    /** Runs what is pending, then pops the top back stack entry; false when the back stack was empty. */
    public boolean popBackStackImmediate() {
        // Unlike androidx, which throws IllegalStateException once state is saved, neither this
        // nor popBackStack checks isStateSaved, so a pop runs even after onSaveInstanceState.
        execPendingActions();
        return popTop();
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) return added.get(i);
        }
        for (int i = active.size() - 1; i >= 0; i--) {
            if (active.get(i).containerId == id) return active.get(i);
        }
        return null;
    }

    public boolean isStateSaved() {
        return stateSaved || (parent != null && parent.fragmentManager != null && parent.fragmentManager.isStateSaved());
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb, boolean recursive) {
        callbacks.add(new Registration(cb, recursive));
    }

    public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) {
        for (Registration registration : callbacks) {
            if (registration.callbacks == cb) {
                callbacks.remove(registration);
                return;
            }
        }
    }

    /** Queues the transaction; its back stack id, or -1 when it does not go on the back stack. */
    int enqueue(FragmentTransaction transaction) {
        if (isStateSaved()) throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        if (destroyed) throw new IllegalStateException("FragmentManager has been destroyed");
        enqueue(() -> execute(transaction));
        return transaction.addToBackStack ? nextBackStackId++ : -1;
    }

    private void enqueue(Runnable action) {
        pending.add(action);
        if (pending.size() == 1) mainHandler.post(execPending);
    }

    private void execPendingActions() {
        mainHandler.removeCallbacks(execPending);
        while (!pending.isEmpty()) pending.remove(0).run();
    }

    /** Runs the transaction's operations now, keeping it on the back stack when it asked to be. */
    void execute(FragmentTransaction transaction) {
        if (destroyed) return;
        transaction.executed.clear();
        for (FragmentTransaction.Op op : transaction.ops) {
            if (op.command == FragmentTransaction.Op.REPLACE) {
                for (Fragment old : new ArrayList<>(added)) {
                    if (old.containerId == op.containerId && old != op.fragment) {
                        removeFragment(old, op.exitAnim, transaction.addToBackStack);
                        transaction.executed.add(new FragmentTransaction.Op(FragmentTransaction.Op.REMOVE, old.containerId, old, null));
                    }
                }
            }
            if (op.command == FragmentTransaction.Op.REMOVE) {
                removeFragment(op.fragment, op.exitAnim, transaction.addToBackStack);
            } else {
                addFragment(op.fragment, op.containerId, op.tag, op.enterAnim);
            }
            transaction.executed.add(op);
        }
        if (transaction.addToBackStack) backStack.add(transaction);
    }

    private boolean popTop() {
        if (backStack.isEmpty()) return false;
        FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
        for (int i = transaction.executed.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = transaction.executed.get(i);
            if (op.command == FragmentTransaction.Op.REMOVE) {
                addFragment(op.fragment, op.containerId, op.fragment.tag, 0);
            } else {
                removeFragment(op.fragment, 0, false);
            }
        }
        return true;
    }

    private void addFragment(Fragment f, int containerId, String tag, int enterAnim) {
        f.containerId = containerId;
        if (tag != null) f.tag = tag;
        if (!active.contains(f)) active.add(f);
        if (!added.contains(f)) added.add(f);
        f.added = true;
        f.removing = false;
        f.fragmentManager = this;
        f.nextAnim = enterAnim;
        moveToState(f);
    }

    /** A fragment kept by the back stack goes down to created (no view); any other one is destroyed and detached. */
    private void removeFragment(Fragment f, int exitAnim, boolean keep) {
        added.remove(f);
        if (!keep) active.remove(f);
        f.added = false;
        f.removing = true;
        f.nextAnim = exitAnim;
        moveToState(f);
    }

    void dispatchState(int newState) {
        if (newState == Fragment.INITIALIZING) destroyed = true;
        if (newState > state) stateSaved = false;
        state = newState;
        for (Fragment f : new ArrayList<>(active)) moveToState(f);
        if (destroyed) active.clear();
    }

    void saveState() {
        stateSaved = true;
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.state >= Fragment.CREATED) {
                if (f.hasMenu) {
                    // Unlike androidx, menu visibility is not checked: any added fragment at
                    // CREATED or later with hasMenu is asked for its menu.
                    f.onCreateOptionsMenu(menu, inflater);
                    show = true;
                }
                show |= f.getChildFragmentManager().dispatchCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    private int targetState(Fragment f) {
        if (f.added) return state;
        return active.contains(f) ? Math.min(state, Fragment.CREATED) : Fragment.INITIALIZING;
    }

    private void moveToState(Fragment f) {
        int target = targetState(f);
        while (f.state < target) up(f);
        while (f.state > target) down(f);
    }

    private void up(Fragment f) {
        FragmentManager child = f.getChildFragmentManager();
        switch (f.state) {
            case Fragment.INITIALIZING: {
                Context context = getActivity();
                f.fragmentManager = this;
                child.destroyed = false;
                f.onAttach(context);
                f.state = Fragment.ATTACHED;
                dispatch(f, false, cb -> cb.onFragmentAttached(this, f, context));
                break;
            }
            case Fragment.ATTACHED:
                // Saved state is always null here, for onCreate and onViewCreated alike, unlike
                // androidx, which passes the restored bundle after the activity is recreated.
                f.onCreate(null);
                f.state = Fragment.CREATED;
                child.dispatchState(Fragment.CREATED);
                break;
            case Fragment.CREATED: {
                ViewGroup container = f.containerId == 0 ? null : findContainer(f);
                View view = f.performCreateView(container);
                f.container = container;
                f.view = view;
                f.state = Fragment.VIEW_CREATED;
                if (view != null) {
                    if (container != null && view.getParent() == null) {
                        container.addView(view);
                        if (f.nextAnim != 0) view.startAnimation(AnimationUtils.loadAnimation(container.getContext(), f.nextAnim));
                    }
                    f.onViewCreated(view, null);
                    child.dispatchState(Fragment.VIEW_CREATED);
                    dispatch(f, false, cb -> cb.onFragmentViewCreated(this, f, view, null));
                } else {
                    child.dispatchState(Fragment.VIEW_CREATED);
                }
                f.nextAnim = 0;
                break;
            }
            case Fragment.VIEW_CREATED:
                f.performStart();
                f.state = Fragment.STARTED;
                child.dispatchState(Fragment.STARTED);
                dispatch(f, false, cb -> cb.onFragmentStarted(this, f));
                break;
            case Fragment.STARTED:
                f.onResume();
                f.state = Fragment.RESUMED;
                child.dispatchState(Fragment.RESUMED);
                dispatch(f, false, cb -> cb.onFragmentResumed(this, f));
                break;
            default:
                throw new IllegalStateException("Unknown fragment state " + f.state);
        }
    }

    private void down(Fragment f) {
        FragmentManager child = f.getChildFragmentManager();
        switch (f.state) {
            case Fragment.RESUMED:
                child.dispatchState(Fragment.STARTED);
                f.onPause();
                f.state = Fragment.STARTED;
                dispatch(f, false, cb -> cb.onFragmentPaused(this, f));
                break;
            case Fragment.STARTED:
                child.dispatchState(Fragment.VIEW_CREATED);
                f.performStop();
                f.state = Fragment.VIEW_CREATED;
                dispatch(f, false, cb -> cb.onFragmentStopped(this, f));
                break;
            case Fragment.VIEW_CREATED:
                child.dispatchState(Fragment.CREATED);
                f.performDestroyView();
                removeView(f);
                f.state = Fragment.CREATED;
                break;
            case Fragment.CREATED:
                child.dispatchState(Fragment.INITIALIZING);
                f.onDestroy();
                f.state = Fragment.ATTACHED;
                break;
            case Fragment.ATTACHED:
                f.onDetach();
                f.state = Fragment.INITIALIZING;
                dispatch(f, false, cb -> cb.onFragmentDetached(this, f));
                if (destroyed || !active.contains(f)) f.fragmentManager = null;
                break;
            default:
                throw new IllegalStateException("Unknown fragment state " + f.state);
        }
    }

    private ViewGroup findContainer(Fragment f) {
        View root = parent != null ? parent.getView() : null;
        View container = parent != null ? (root == null ? null : root.findViewById(f.containerId)) : activity.findViewById(f.containerId);
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.containerId) + " for fragment " + f);
        }
        return (ViewGroup) container;
    }

    /** Takes the view out of its container, letting an exit animation finish on it first. */
    private void removeView(Fragment f) {
        View view = f.view;
        ViewGroup container = f.container;
        if (view != null && container != null && view.getParent() == container) {
            if (f.nextAnim != 0) {
                Animation animation = AnimationUtils.loadAnimation(container.getContext(), f.nextAnim);
                container.startViewTransition(view);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {}

                    @Override
                    public void onAnimationEnd(Animation a) {
                        container.post(() -> container.endViewTransition(view));
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {}
                });
                view.startAnimation(animation);
            }
            container.removeView(view);
        }
        f.nextAnim = 0;
        f.view = null;
        f.container = null;
    }

    /** Parents' recursive callbacks hear of a child manager's fragment first, then this manager's own. */
    private void dispatch(Fragment f, boolean onlyRecursive, Event event) {
        if (parent != null && parent.fragmentManager != null) parent.fragmentManager.dispatch(f, true, event);
        for (Registration registration : callbacks) {
            if (!onlyRecursive || registration.recursive) event.on(registration.callbacks);
        }
    }

    private interface Event {
        void on(FragmentLifecycleCallbacks cb);
    }

    private static final class Registration {
        final FragmentLifecycleCallbacks callbacks;
        final boolean recursive;

        Registration(FragmentLifecycleCallbacks callbacks, boolean recursive) {
            this.callbacks = callbacks;
            this.recursive = recursive;
        }
    }

    /**
     * Only seven callbacks exist in this stub. Androidx also has ones such as onFragmentCreated,
     * onFragmentViewDestroyed and onFragmentDestroyed, and none of them are fired here.
     */
    public abstract static class FragmentLifecycleCallbacks {
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {}

        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {}

        public void onFragmentStarted(FragmentManager fm, Fragment f) {}

        public void onFragmentResumed(FragmentManager fm, Fragment f) {}

        public void onFragmentPaused(FragmentManager fm, Fragment f) {}

        public void onFragmentStopped(FragmentManager fm, Fragment f) {}

        public void onFragmentDetached(FragmentManager fm, Fragment f) {}
    }
}
