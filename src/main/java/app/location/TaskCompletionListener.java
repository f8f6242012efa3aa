package app.location;

import com.google.android.gms.tasks.Task;

public final class TaskCompletionListener implements Fd.f {
        public final com.google.android.gms.tasks.a_2 taskSource;

        public TaskCompletionListener(com.google.android.gms.tasks.a_2 taskSource) { this.taskSource = taskSource; }

        @Override
        public final void onComplete( Task task) {
            com.google.android.gms.tasks.a_2 taskompletionSource = this.taskSource;
            // Only failures are forwarded. A successful task leaves taskSource untouched.
            if (!task.isSuccessful()) {
                Exception exception = task.getException();
                // Throws NullPointerException if a failed task reports no exception.
                exception.getClass();
                taskompletionSource.d(exception);
            }
        }
    }
