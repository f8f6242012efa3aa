// Stand-in for androidx.lifecycle's LifecycleOwner (AAR only).
package androidx.lifecycle;

public interface LifecycleOwner {
  Lifecycle getLifecycle();
}
