// Stand-in for Google Play services Tasks: OnCompleteListener under its short name.
package Fd;

import com.google.android.gms.tasks.OnCompleteListener;

public interface f<TResult> extends OnCompleteListener<TResult> {}
