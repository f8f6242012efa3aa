/*
 * Completion listener that forwards a failure of the observed task to its own task source; a
 * success does nothing, leaving that source incomplete.
 */
package app.location;

import com.google.android.gms.tasks.Task;

public final class TaskCompletionListener implements com.google.android.gms.tasks.OnCompleteListener {
        public final com.google.android.gms.tasks.TaskCompletionSource taskSource;

        public TaskCompletionListener(com.google.android.gms.tasks.TaskCompletionSource taskSource) { this.taskSource = taskSource; }

        @Override
        public final void onComplete( Task task) {
            com.google.android.gms.tasks.TaskCompletionSource taskompletionSource = this.taskSource;
            if (!task.isSuccessful()) {
                Exception exception = task.getException();
                // Throws NullPointerException if the failed task carries no exception, before
                // setException is reached.
                exception.getClass();
                taskompletionSource.setException(exception);
            }
        }
    }
