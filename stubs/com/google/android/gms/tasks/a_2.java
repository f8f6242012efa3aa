// Stand-in for Google Play services Tasks: TaskCompletionSource under its short name.
package com.google.android.gms.tasks;

public class a_2<TResult> extends TaskCompletionSource<TResult> {
    /** setResult. */
    public void c(TResult result) {
        setResult(result);
    }

    /** setException. */
    public void d(Exception e) {
        setException(e);
    }

    /** trySetResult. */
    public boolean e(TResult result) {
        return trySetResult(result);
    }
}
