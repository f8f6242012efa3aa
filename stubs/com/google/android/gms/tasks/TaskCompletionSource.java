// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.TaskCompletionSource): completes the task it owns once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final SourceTask<TResult> task = new SourceTask<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!trySetResult(result)) throw new IllegalStateException("Task is already complete");
    }

    public boolean trySetResult(TResult result) {
        return task.complete(result, null);
    }

    public void setException(Exception e) {
        if (!trySetException(e)) throw new IllegalStateException("Task is already complete");
    }

    public boolean trySetException(Exception e) {
        // Unlike the real one, this does not reject a null exception, so the task completes as a
        // success with a null result.
        return task.complete(null, e);
    }

    private static final class SourceTask<T> extends Task<T> {
        private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
        private boolean complete;
        private T result;
        private Exception exception;

        boolean complete(T value, Exception error) {
            List<OnCompleteListener<T>> pending;
            synchronized (this) {
                if (complete) return false;
                complete = true;
                result = value;
                exception = error;
                pending = new ArrayList<>(listeners);
                listeners.clear();
            }
            // Listeners run synchronously on the completing thread, while the real Task posts
            // listeners added without an executor to the main thread.
            for (OnCompleteListener<T> listener : pending) listener.onComplete(this);
            return true;
        }

        @Override
        public synchronized boolean isComplete() {
            return complete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized T getResult() {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            if (exception != null) throw new RuntimeExecutionException(exception);
            return result;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            synchronized (this) {
                if (!complete) {
                    listeners.add(listener);
                    return this;
                }
            }
            // Likewise, if the task is already complete, the listener runs at once on the adding
            // thread.
            listener.onComplete(this);
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            return addOnCompleteListener(task -> {
                if (task.isSuccessful()) listener.onSuccess(task.getResult());
            });
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            return addOnCompleteListener(task -> {
                if (!task.isSuccessful()) listener.onFailure(task.getException());
            });
        }
    }
}
